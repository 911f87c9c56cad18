package com.soldelin.core.webview;

public class CoreWebviewCloseViewRunnable implements Runnable
{

	 /**
	  * Precondition: an OpenPage run has already set both WebView and Dialog on the singleton.
	  */
	 @Override
	 public void run()
	 {
		 //tell the webview to stop any active loads
		 CoreWebview.Instance().WebView.stopLoading();

		 //cancel the dialog
		 CoreWebview.Instance().Dialog.cancel();
	 }

}
