package com.almevan.retrosquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	static final String PAGE = "file:///android_asset/www/index.html";

	// Starts MainActivity as a launcher does, from the package's launch intent.
	static MainActivity launch(boolean inBackground)
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.putExtra("cdvStartInBackground", inBackground);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static WebView webView(MainActivity activity)
	{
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
		assertSame(activity.splashImage, content.getChildAt(content.getChildCount() - 1));
		assertEquals(R.drawable.splash_bg, shadowOf(activity.splashImage.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
		// Robolectric's web view calls no client itself: play a page load as a WebView does.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, PAGE, null);
		client.onPageFinished(web, PAGE);
		assertEquals(View.GONE, activity.splashImage.getVisibility());

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		assertTrue(shadowOf(launch(true)).isTaskMovedToBack());
	}
}
