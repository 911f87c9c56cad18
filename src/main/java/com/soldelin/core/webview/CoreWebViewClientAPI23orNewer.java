package com.soldelin.core.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//onReceivedHttpError is not handled.

public class CoreWebViewClientAPI23orNewer extends WebViewClient
{
	 @Override
	 public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 	CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingStarted, url);
	 }	
	 
	 @Override
	 public void onPageFinished(WebView view, String url) {
	 	CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFinished, url);
	 }

	 /**
	  * Request-based error callback for API 23 and up. For the page itself, not one of its
	  * resources, it blanks the page, then reports the error code, description and request URL to
	  * Unity.
	  */
	 @Override
     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        
        // Below 23 the open-view runnable installs the other client instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
        	//load empty page just in case someone uses backbuttons etc.
			view.loadUrl("about:blank");
			
			// Message format is "Error:: <code>\nDescription<text>\nUrl<url>", with no separator
			// after the last two labels.
			CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFailed, 
								"Error:: " + error.getErrorCode() + "\n"
								+"Description" + error.getDescription() + "\n"
								+"Url" + request.getUrl());
		}
     }
}
