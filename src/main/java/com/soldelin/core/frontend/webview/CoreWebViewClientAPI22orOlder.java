/*
 * Relays a web view's page start, page finish and load errors to Unity through
 * CoreWebviewUnityCallbacks, handling the older error callback that reports a failure as an error
 * code, description and URL.
 */
package com.soldelin.core.frontend.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CoreWebViewClientAPI22orOlder extends WebViewClient {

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

        // Acts only below API 23; from M onward this overload does nothing beyond the base call.
        // On failure the view is switched to a blank page so the failed content does not stay on
        // screen, and Unity gets one text holding the code, description and URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Handle the error
            view.loadUrl("about:blank");
            CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFailed, "Error:: " + errorCode + "\nDescription" + description + "\nUrl" + failingUrl);
        }
    }
}
