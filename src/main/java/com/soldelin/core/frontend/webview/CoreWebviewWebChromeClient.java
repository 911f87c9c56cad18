/*
 * WebChromeClient for the overlay WebView. When a page closes its window, WebViewClosed is
 * reported to Unity, and file chooser requests go to the fragment held by CoreWebview's instance.
 */
package com.soldelin.core.frontend.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CoreWebviewWebChromeClient extends WebChromeClient
{

	@Override
	public void onCloseWindow(WebView window)
	{
		super.onCloseWindow(window);
		CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.WebViewClosed, "");
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
	{
		super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		CoreWebviewFragment fragment = CoreWebview.Instance().WebviewFragment;
		if(fragment != null) {
			return fragment.onShowFileChooser(filePathCallback, fileChooserParams);
		}
		// With no fragment, false tells the WebView that this client will not invoke
		// filePathCallback.
		return false;
	}
}
