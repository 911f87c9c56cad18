/*
 * Reports the page closing its window to Unity and hands file chooser requests to the
 * CoreWebviewActivity registered in CoreWebview.
 */
package com.soldelin.core.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CoreWebviewWebChromeClient  extends WebChromeClient
{
	@Override
	public void onCloseWindow(WebView window)
	{
		super.onCloseWindow(window);

		// The closed event has no payload, so null is sent as the message.
		CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.WebViewClosed, null);
	 }
	
	//webview file handling, forwarded to the registered CoreWebviewActivity which starts the intent from createIntent
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

		CoreWebviewActivity webviewActivity = CoreWebview.Instance().WebviewActivity;
		
		if(webviewActivity != null)
		{
			return webviewActivity.onShowFileChooser(filePathCallback, fileChooserParams);
		}

		// Without a registered activity, false tells the webview that no chooser will answer the
		// callback.
		return false;
	}
	
}
