/*
 * Shows or hides the shared dialog on the UI thread as CoreWebview.SetVisibility asks, doing
 * nothing until OpenPage has created a dialog.
 */
package com.soldelin.core.webview;

import android.app.Dialog;

public class CoreWebviewSetVisibleRunnable implements Runnable
{
	private boolean _visible;
	
	public CoreWebviewSetVisibleRunnable(boolean visible)
	{
		_visible = visible;
	}
	
	 @Override
	 public void run()
	 {
		 Dialog dialog = CoreWebview.Instance().Dialog;
		 
		 if(dialog == null)
		 {
			 return;
		 }
		 
		 if(_visible)
		 {
			 dialog.show();
		 }
		 else 
		 {
			 dialog.hide();
		 }
	 }
}
