/*
 * Holds static state that the web file chooser shares with the activity's result handlers.
 */
package com.almevan.retrosquare;

import android.net.Uri;
import android.webkit.ValueCallback;

public class CameraData {
	
	public static ValueCallback<Uri[]> m_camera_value_cb;
	public static Uri m_camera_uri_data;
	public static int m_camera_open_type; //0=disable 1=camera 2=file
	
}
