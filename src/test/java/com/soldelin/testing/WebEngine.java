/*
 * Builds the objects a real web engine would pass to a WebViewClient or WebChromeClient, so that
 * tests can call those callbacks by hand with a request, an error or file chooser parameters.
 * FileCallback stands on the page's side of a file request and keeps each value it receives, so
 * tests can check both the order and the number of answers.
 */
package com.soldelin.testing;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The web engine's side of the calls that Robolectric's WebView does not make by itself. */
public final class WebEngine {
    private WebEngine() {
    }

    /**
     * Only the URL and the main-frame flag vary; the request is always a GET with no gesture, no
     * redirect and null headers.
     */
    public static WebResourceRequest request(final String url, final boolean forMainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return forMainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    public static WebResourceError error(final int code, final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    public static WebChromeClient.FileChooserParams fileChooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The file-request test expects exactly this GET_CONTENT intent to be started.
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
    }

    /** A page's file request callback; keeps each answer it gets. */
    public static class FileCallback implements ValueCallback<Uri[]> {
        /**
         * A cancelled pick adds a null entry, so the list's size counts answers, not files.
         */
        public final List<Uri[]> answers = new ArrayList<>();

        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }
    }
}
