/*
 * Forwards page start, page finish and page error events from the webview to the Unity listener;
 * CoreWebViewOpenViewRunnable installs this client only below API 23, where this error callback
 * with code, description and URL applies.
 */
package com.soldelin.core.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CoreWebViewClientAPI22orOlder extends WebViewClient
{
	 @Override
	 public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 	CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingStarted, url);
	 }	
	 
	 @Override
	 public void onPageFinished(WebView view, String url) {
	 	CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFinished, url);
	 }

	 @SuppressWarnings("deprecation")
	 @Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// From API 23 the request-based callback handles errors, so this one reports only on older
		// devices and stays silent otherwise.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//load empty page just in case someone uses backbuttons etc.
			view.loadUrl("about:blank");
			
			CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFailed, 
								"Error:: " + errorCode + "\n"
								+"Description" + description + "\n"
								+"Url" + failingUrl);
		}
     }
}
