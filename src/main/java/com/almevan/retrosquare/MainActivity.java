/*
 * Cordova activity that loads the launch page under a full-screen splash image, hides it when the
 * page finishes, and answers the page's file-input requests. The chooser offers camera or gallery.
 * The pending callback, the choice and the camera output URI are kept in CameraData, and
 * onActivityResult or onRequestPermissionsResult later hands the result to the callback and clears
 * that state. A camera capture first inserts an empty MediaStore entry whose URI receives the
 * photo. The native library loaded at the end of onCreate backs AsthaRun.
 */
package com.almevan.retrosquare;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity 
{
	/**
	 * Set in onCreate; the chooser and its dialog listeners use it as their context and to start
	 * activities.
	 */
	public static MainActivity m_cordova_activity;
	// Laid over the web view until the page has loaded.
	protected ImageView splashImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
        // The cdvStartInBackground extra sends the task behind others while the page still loads.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) 
		{
            moveTaskToBack(true);
        }

		m_cordova_activity = this;
		
        // Replacing the chrome client routes the page's file-input requests to
        // AsthaWebChrome.onShowFileChooser.
        loadUrl(launchUrl);
        ((WebView) appView.getView()).setWebChromeClient(new AsthaWebChrome((SystemWebViewEngine) appView.getEngine()));
		
		// splashImage stays null until createViews has run, so the background is only set once the
		// view exists.
		if(splashImage != null)
		{
           splashImage.setBackgroundResource(R.drawable.splash_bg);
		}
		
		System.loadLibrary("Astha");
    }
	
	@Override
	protected void createViews()
	{
		// The base views are created first, so the splash image added afterwards sits on top of
		// the web view.
		super.createViews();
		splashImage = new ImageView(this);
		addContentView(splashImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public Object onMessage(String id, Object data)
	{
		// Only onPageFinished hides the splash; every message, this one included, still goes on to
		// the base class.
		if("onPageFinished".equals(id))
		{
			splashImage.setVisibility(View.GONE);
		}
		return super.onMessage(id, data);
	}
	
	public class AsthaRun implements Runnable
	{
		// Implemented in the native library
		@Override
 		 public native void run();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The request code is not checked, so CameraData alone decides what this result means. A
		// cancelled or failed result answers the pending chooser with null and ends the request.
		if (resultCode != Activity.RESULT_OK && CameraData.m_camera_value_cb != null) 
		{
           CameraData.m_camera_value_cb.onReceiveValue(null);
           CameraData.m_camera_value_cb = null;
           CameraData.m_camera_open_type = 0;
           return;
		}
		
		// Type 0 means no chooser choice is waiting for a result.
		if(CameraData.m_camera_open_type < 1)
		{
			return;
		}
		
		Uri res = null;
		// For the camera (1), the photo is written to the URI inserted before launch. For the
		// gallery (2), the picked item's URI arrives in the intent data.
		if(CameraData.m_camera_open_type == 1)
		{
			res = CameraData.m_camera_uri_data;
		}
		else
		{
			res = intent.getData();
		}
				
		if(res != null)
		{
			// The callback takes an array, so the single URI is wrapped in one.
			CameraData.m_camera_value_cb.onReceiveValue(new Uri[]{res});
		}
		else
		{
			CameraData.m_camera_value_cb.onReceiveValue(null);
		}
		
		// Both cleared so a later result from any activity is not taken as an answer.
		CameraData.m_camera_value_cb = null;
		CameraData.m_camera_open_type = 0;
	}
	
	public class AsthaWebChrome extends SystemWebChromeClient 
	{
		public AsthaWebChrome(SystemWebViewEngine engine)
		{
			super(engine);
		}
		
	    @Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) 
		{
		    // The callback is stored before the dialog opens so the later handlers can reach it.
		    // Type 0 marks that no choice has been made yet.
		    CameraData.m_camera_value_cb = filePathCallback;
			CameraData.m_camera_open_type = 0;
			
		    AlertDialog.Builder builder = new  AlertDialog.Builder(MainActivity.m_cordova_activity);
		    builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
                public void onDismiss(DialogInterface dialog) 
				{
                    // An item click sets type 1 or 2 before the list dialog dismisses itself. Only
                    // a dismissal without a choice still sees 0, and it answers null.
                    if(CameraData.m_camera_open_type == 0)
					{
                       CameraData.m_camera_value_cb.onReceiveValue(null);
                       CameraData.m_camera_value_cb = null;
					}
                }
            });
		    builder.setItems(new CharSequence[]{"Camera","Photo"}, new DialogInterface.OnClickListener() 
			{
					public
					void onClick (DialogInterface dialog, final int which)
					{
						// which is the index into the items array: 0 is Camera, 1 is Photo.
						if(which == 0)
						{
                            CameraData.m_camera_open_type = 1;
							
							boolean camera_perm = (ContextCompat.checkSelfPermission(MainActivity.m_cordova_activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
							// Without the permission, request code 1 is raised.
							// onRequestPermissionsResult then starts the capture or cancels the
							// request.
							if(!camera_perm)
							{
                                ActivityCompat.requestPermissions(MainActivity.m_cordova_activity, new String[] {Manifest.permission.CAMERA}, 1);
							}
							
							if(camera_perm)
							{                           
                               ContentValues values = new ContentValues();
                               values.put(MediaStore.Images.Media.TITLE, "HEAD PIC");
                               values.put(MediaStore.Images.Media.DESCRIPTION, "Image To head");

							   // The camera app writes into this new entry through EXTRA_OUTPUT.
							   // onActivityResult reads this stored URI back instead of the result
							   // intent.
							   CameraData.m_camera_uri_data = MainActivity.m_cordova_activity.getContentResolver()
                                   .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

							   Intent cameraIntent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							   cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraData.m_camera_uri_data);

							   // Capture uses request code 1001 and pick uses 1000, though
							   // onActivityResult treats them alike.
							   MainActivity.m_cordova_activity.startActivityForResult(cameraIntent, 1001);
							}
						}
						else
						{
							CameraData.m_camera_open_type = 2;
						    Intent i = new  Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            MainActivity.m_cordova_activity.startActivityForResult(i, 1000);
						}
					}
			});
			
			
		    builder.show();
			 
		    // Returning true tells the WebView that the callback will be answered later.
		    return true;
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is swallowed here, so back never leaves the activity.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
		{
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Code 1 matches the camera permission request raised from the chooser.
		if(requestCode == 1)
		{
			// An interrupted request delivers an empty result array
			boolean status = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			
			// A grant runs the same capture launch as the chooser's already-granted path.
			if(status)
			{                           
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "HEAD PIC");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Image To head");

			    CameraData.m_camera_uri_data = MainActivity.m_cordova_activity.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			    Intent cameraIntent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraData.m_camera_uri_data);

			    MainActivity.m_cordova_activity.startActivityForResult(cameraIntent, 1001);
			}
			else
			{
                // A denial answers the pending chooser with null and resets the shared state.
                CameraData.m_camera_value_cb.onReceiveValue(null);
                CameraData.m_camera_value_cb = null;
                CameraData.m_camera_open_type = 0;
			}
		}
	}
	
}
