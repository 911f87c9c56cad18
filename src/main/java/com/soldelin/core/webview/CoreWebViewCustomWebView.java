package com.soldelin.core.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Reports itself as a text editor so the input method shows a soft keyboard for it.
 */
public class CoreWebViewCustomWebView extends WebView {

	public CoreWebViewCustomWebView(Context context) {
		super(context);
		
	}
	
	//always report this view as a text editor
	@Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

}
