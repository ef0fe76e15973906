/*
 * Robolectric tests that drive MainActivity through its launch, its splash view, its handling of
 * the back key, and the file chooser its WebView opens for the page's file input. Helpers start
 * the activity from the launch intent, find its WebView, play the chooser dialog and a pick, and
 * check the request code of the next activity started for a result. Each test follows a dialog
 * item through the intent it starts and that intent's result, back to the page's callback. The
 * camera path is tested with the permission granted up front, granted on request, and refused.
 */
package com.almevan.retrosquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * This is the asset URL the activity must load at start, and it is replayed to the client's
	 * page callbacks.
	 */
	static final String PAGE = "file:///android_asset/www/index.html";

	// Starts MainActivity as a launcher does, from the package's launch intent.
	static MainActivity launch(boolean inBackground)
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// With true, the activity is expected to move its task to the back, which the first test
		// checks.
		intent.putExtra("cdvStartInBackground", inBackground);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static WebView webView(MainActivity activity)
	{
		// Every helper finds the WebView by id 100, so the activity must give its WebView that id.
		return activity.findViewById(100);
	}

	@Test
	public void launchShowsSplashOverPageUntilLoadedAndSwallowsBack()
	{
		MainActivity activity = launch(false);
		WebView web = webView(activity);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		ViewGroup content = (ViewGroup) web.getParent();
		// Being the last child, the splash is drawn over the WebView.
		assertSame(activity.splashImage, content.getChildAt(content.getChildCount() - 1));
		assertEquals(R.drawable.splash_bg, shadowOf(activity.splashImage.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
		// Robolectric's web view calls no client itself: play a page load as a WebView does.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, PAGE, null);
		client.onPageFinished(web, PAGE);
		assertEquals(View.GONE, activity.splashImage.getVisibility());

		// Returning true means the activity consumed the back press, so after the key goes up the
		// activity is still not finishing.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		assertTrue(shadowOf(launch(true)).isTaskMovedToBack());
	}

	// The page's callback: value stays empty until the chooser answers.
	static class Answer implements ValueCallback<Uri[]>
	{
		/**
		 * The empty array marks "not answered yet", which is kept apart from null, the answer on
		 * dismiss or cancel.
		 */
		Uri[] value = {};

		public void onReceiveValue(Uri[] value)
		{
			this.value = value;
		}
	}

	// Plays the WebView opening the chooser for the page's file input, then the user picking item
	// (-1 dismisses the chooser instead).
	static Answer choose(MainActivity activity, int item)
	{
		WebView web = webView(activity);
		Answer answer = new Answer();
		// Returning true tells the WebView that the activity takes charge of answering the
		// callback.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the camera and item 1 is the photo picker.
		assertArrayEquals(new CharSequence[]{"Camera", "Photo"}, shadowOf(dialog).getItems());
		if(item < 0)
		{
			dialog.dismiss();
		}
		else
		{
			shadowOf(dialog).clickOnItem(item);
		}
		// Idling runs work posted to the main looper, such as a dismiss listener, before the
		// answer is read.
		ShadowLooper.idleMainLooper();
		return answer;
	}

	static Intent started(MainActivity activity, int requestCode)
	{
		// Each call takes the next queued intent, so repeated calls check successive starts in
		// order.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	@Test
	public void photoAnswersPickedUriAndNullOnCancelOrDismiss()
	{
		MainActivity activity = launch(false);
		assertNull(choose(activity, -1).value);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		Answer answer = choose(activity, 1);
		// Photo picks use request code 1000, and camera captures use 1001.
		Intent pick = started(activity, 1000);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertEquals(0, answer.value.length);
		// receiveResult delivers the result to the activity's onActivityResult under the started
		// intent's request code, which fills in the callback.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, answer.value);
		// A later result, such as another plugin's, finds the chooser answered.
		activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(picked));

		Answer canceled = choose(activity, 1);
		// A canceled pick answers null rather than an empty array.
		shadowOf(activity).receiveResult(started(activity, 1000), Activity.RESULT_CANCELED, null);
		assertNull(canceled.value);
		activity.onActivityResult(5, Activity.RESULT_CANCELED, null);
	}

	// Checks the capture request and answers it as the camera does, with no data.
	static void capture(MainActivity activity, Answer answer)
	{
		Intent capture = started(activity, 1001);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture goes to a new row under the external images content URI, so the output URI
		// is that base followed by a slash.
		assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		// The camera returns no data, so the answer must come from the saved output URI.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[]{output}, answer.value);
	}

	@Test
	public void cameraWithPermissionCapturesIntoNewMediaStoreUri()
	{
		// The permission is granted before launch, so choosing the camera starts the capture at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity activity = launch(false);
		capture(activity, choose(activity, 0));
	}

	@Test
	public void cameraWithoutPermissionAsksThenCapturesOrAnswersNull()
	{
		String[] camera = {Manifest.permission.CAMERA};
		MainActivity granted = launch(false);
		Answer answer = choose(granted, 0);
		// Android asks through its permission activity, under the request code: no capture yet.
		started(granted, 1);
		assertArrayEquals(camera, shadowOf(granted).getLastRequestedPermission().requestedPermissions);
		// The permission reply comes under request code 1, and granting it then starts the
		// capture.
		granted.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
		capture(granted, answer);

		MainActivity denied = launch(false);
		Answer refused = choose(denied, 0);
		denied.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(refused.value);
		// A result arriving after the refusal must not throw, because the chooser was already
		// answered null.
		denied.onActivityResult(5, Activity.RESULT_OK, null);
	}
}
