package com.soldelin.core.frontend.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CoreWebViewClientAPI23orNewer extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingStarted, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFinished, url);
    }

    /**
     * WebView only calls this overload from M onward, so the version check always holds when it
     * runs. A failed resource of the page, such as an image, leaves the page as it is.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
            // Handle the error
            view.loadUrl("about:blank");
            // Unity receives one string, e.g. "Error:: -2\nDescription<text>\nUrl<url>". The
            // failed page is replaced with about:blank first.
            CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.PageLoadingFailed, "Error:: " + error.getErrorCode() + "\nDescription" + error.getDescription() + "\nUrl" + request.getUrl());
        }
    }
}
