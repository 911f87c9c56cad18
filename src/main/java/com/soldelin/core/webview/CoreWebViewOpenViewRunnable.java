package com.soldelin.core.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;

/*
 * This is called by OpenPage or OpenPageWithCloseButton, so we need to transfer all important data for placing the webview in the UI, aswell as opening or hiding it initially.
 * 
 * Note:: this is just a simple usage of the android webview, shown in a dialog overlay.
 */
public class CoreWebViewOpenViewRunnable implements Runnable {

	/**
	 * Dialog window position and size in pixels. They are applied to the window layout params with
	 * top-left gravity.
	 */
	private int _viewX;
	private int _viewY;
	private int _viewWidth;
	private int _viewHeight;

	/**
	 * Close button geometry in pixels. A width of 0 or less means no button is added.
	 */
	private int _btnX;
	private int _btnY;
	private int _btnWidth;
	private int _btnHeight;
	/**
	 * Packed ARGB ints, as built by CoreWebview.OpenPageWithCloseButton.
	 */
	private int _btnColor;
	private int _btnTextColor;
	private String _btnText;

	private String _url;
	private boolean _visible;
	private DialogInterface.OnCancelListener _cancelListener;

	//simple webview without close button data
	public CoreWebViewOpenViewRunnable(String url, int viewX, int viewY, int viewWidth, int viewHeight, 
                                        boolean visible, DialogInterface.OnCancelListener cancelListener)
	{
		_viewX = viewX;
		_viewY = viewY;
		_viewWidth = viewWidth;
		_viewHeight = viewHeight;
		_url = url;
		_visible = visible;
		_cancelListener = cancelListener;

        //default values for close button data..
        _btnX = 0;
        _btnY = 0;
        _btnWidth = 0;
        _btnHeight = 0;
        _btnColor = Color.WHITE;
        _btnTextColor = Color.WHITE;
        _btnText = null;
	}
	
	//webview with close button data
	public CoreWebViewOpenViewRunnable(String url, int viewX, int viewY, int viewWidth, int viewHeight, int btnX, int btnY, int btnWidth, int btnHeight, int btnBgColor, int btnTextColor, String btnText, 
										boolean visible, DialogInterface.OnCancelListener cancelListener)
	{
		_viewX = viewX;
		_viewY = viewY;
		_viewWidth = viewWidth;
		_viewHeight = viewHeight;
		_url = url;
		_visible = visible;
		_cancelListener = cancelListener;
		
		_btnX = btnX;
		_btnY = btnY;
		_btnWidth = btnWidth;
		_btnHeight = btnHeight;
		_btnColor = btnBgColor;
		_btnTextColor = btnTextColor;
		_btnText = btnText;
	}

	
	/**
	 * Runs on the UI thread, posted by CoreWebview with runOnUiThread. It replaces any open dialog
	 * and builds a fresh webview and dialog. The URL loads last, so both clients are attached
	 * before loading starts.
	 */
	public void run() 
	{
		//cancel the dialog/webview if it was already open
		if (CoreWebview.Instance().Dialog != null)
			CoreWebview.Instance().Dialog.cancel();

			//Build the popup
			CoreWebViewCustomWebView webview = new CoreWebViewCustomWebView(CoreWebview.Instance().CurrentActivity);
            // The singleton keeps the newest webview. CloseWebview stops loading on this one.
            CoreWebview.Instance().WebView = webview;
			webview.setVisibility(View.VISIBLE);
			webview.setFocusable(true);
			webview.setFocusableInTouchMode(true);
			  
			WebSettings setting = webview.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setSupportZoom(false);
			setting.setAllowFileAccess(true);
			setting.setAllowContentAccess(true);
			  
			webview.setWebChromeClient(new CoreWebviewWebChromeClient());

			// Pick the client whose error callback matches the platform, so each failure is
			// reported only once.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				webview.setWebViewClient(new CoreWebViewClientAPI22orOlder());
			}
			else {
				webview.setWebViewClient(new CoreWebViewClientAPI23orNewer());
			}
			  
			  //build the dialog so we can add a close button..
			  AlertDialog.Builder alertDialog = new AlertDialog.Builder(CoreWebview.Instance().CurrentActivity);
			  alertDialog.setView(webview);
			  
			  // The singleton's Dialog is replaced here. The close button and later visibility or
			  // close calls act on this one.
			  CoreWebview.Instance().Dialog = alertDialog.create();
			  Dialog dialog = CoreWebview.Instance().Dialog;
			  
			  // Shown before the window attributes are changed. The show or hide further down then
			  // applies the requested visibility.
			  dialog.show();
			  dialog.setCanceledOnTouchOutside(true);
			  // The caller's listener fires on every cancel: an outside touch, the close button,
			  // or CloseWebview.
			  dialog.setOnCancelListener(_cancelListener); 
			  
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
						
				// With LEFT|TOP gravity, x and y are offsets from the top-left corner. For
				// example, x=100, y=50 puts the window 100 px right and 50 px down.
				wlp.gravity = Gravity.LEFT | Gravity.TOP;
				wlp.horizontalMargin = 0.0f;
				wlp.verticalMargin = 0.0f;
				wlp.x = _viewX;
				wlp.y = _viewY;
				wlp.width = _viewWidth;
				wlp.height = _viewHeight;
				window.setAttributes(wlp);


			//add the close button, but only if width > 0 - offset etc isnt important in that case!
			if(_btnWidth > 0)
			{
				AddCloseButton();
			}

			//show or hide as needed
			if(_visible)
			{
				dialog.show();
			}
			else dialog.hide();

			//load as needed
			webview.loadUrl(_url);

	}
	
	/**
	 * Adds the button as extra dialog content. Width, height and margins come straight from the
	 * caller in pixels.
	 */
	private void AddCloseButton()
	{
		Button closeButton = new Button(CoreWebview.Instance().CurrentActivity);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		buttonLayoutParams.width = 	_btnWidth;
		buttonLayoutParams.height = _btnHeight;
		buttonLayoutParams.topMargin = _btnY;
		buttonLayoutParams.leftMargin = _btnX;
		buttonLayoutParams.gravity = Gravity.CENTER;
		closeButton.setText(_btnText);
		closeButton.setTextColor(_btnTextColor);
		closeButton.setBackgroundColor(_btnColor);
		// Cancels rather than dismisses, so the cancel listener is notified.
		closeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			CoreWebview.Instance().Dialog.cancel();
		}});

		CoreWebview.Instance().Dialog.addContentView(closeButton, buttonLayoutParams);
	}

}
