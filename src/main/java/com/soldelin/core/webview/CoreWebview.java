package com.soldelin.core.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

//Currently only a single global webview instance (shown in a dialog) is supported

public class CoreWebview 
{
	/**
	 * Created lazily by Instance(). All runnables reach the shared activity, dialog and webview
	 * through it.
	 */
	private static CoreWebview _singleton = null;

    //the current activity
	public Activity CurrentActivity;
	//dialog hosting the webview
	public Dialog Dialog;
	
    /**
     * Set by CoreWebviewActivity.onCreate. File chooser requests return false while it is null.
     */
    public CoreWebviewActivity WebviewActivity;

    //the actual webview
	public CoreWebViewCustomWebView WebView;

	
	public static CoreWebview Instance()
	{
		if(_singleton == null)
		{
			_singleton = new CoreWebview();
		}
		return _singleton;
	}
	
	
	public void SetListener(String listener)
	{
		CoreWebviewUnityCallbacks.SetListener(listener);
	}
	
	public void SetVisibility(boolean visible)
	{
		// Only the OpenPage calls fill in CurrentActivity. Before one of them runs, this only
		// logs.
		if (CurrentActivity == null)
		{
			Log.w(CoreWebviewUtils.TAG, "Activity is null, did you call OpenPage before trying to SetVisibility?");
		}
		else 
		{
			CoreWebviewSetVisibleRunnable setVisibleRunnable = new CoreWebviewSetVisibleRunnable(visible);
			CurrentActivity.runOnUiThread(setVisibleRunnable);
		}
	}

	/**
	 * Work is posted to the UI thread, so this returns before the page is shown. The activity is
	 * taken from UnityPlayer once and reused afterwards.
	 */
	public void OpenPage(String url, int viewX, int viewY, int viewWidth, int viewHeight, boolean visible, DialogInterface.OnCancelListener cancelListener)
	{
		if (CurrentActivity == null)
			CurrentActivity = UnityPlayer.currentActivity;
		CoreWebViewOpenViewRunnable openViewRunnable = new CoreWebViewOpenViewRunnable(url, viewX, viewY, viewWidth, viewHeight, visible, cancelListener);
		CurrentActivity.runOnUiThread(openViewRunnable);
	}


	public void OpenPageWithCloseButton(String url, int viewX, int viewY, int viewWidth, int viewHeight, int btnX, int btnY, int btnWidth, int btnHeight, float btnBGColorR, float btnBGColorG, float btnBGColorB, float btnBGColorA, float btnTextColorR, float btnTextColorG, float btnTextColorB, float btnTextColorA, String btnText, boolean visible, DialogInterface.OnCancelListener cancelListener)
	{
		if (CurrentActivity == null)
			CurrentActivity = UnityPlayer.currentActivity;

		//transform the set color floats back into their argb int representation for the couple colors we get
		int btnBGColorInt = Color.argb((int)(btnBGColorA * 255f), (int)(btnBGColorR * 255f), (int)(btnBGColorG * 255f), (int)(btnBGColorB * 255f));
		int btnTextColorInt = Color.argb((int)(btnTextColorA * 255f), (int)(btnTextColorR * 255f), (int)(btnTextColorG * 255f), (int)(btnTextColorB * 255f));
		CoreWebViewOpenViewRunnable openViewRunnable = new CoreWebViewOpenViewRunnable(url, viewX, viewY, viewWidth, viewHeight, btnX, btnY, btnWidth, btnHeight, btnBGColorInt, btnTextColorInt, btnText, visible, cancelListener);

		CurrentActivity.runOnUiThread(openViewRunnable);
	}
	
	/**
	 * Stopping and cancelling run on the UI thread, and the cancel listener passed to OpenPage
	 * then fires.
	 */
	public void CloseWebview()
	{
		if (CurrentActivity == null)
        {
			Log.e(CoreWebviewUtils.TAG, "Activity is null, did you call OpenPage before trying to Close the webview?");
		}
		else
        {
			CoreWebviewCloseViewRunnable closeViewRunnable = new CoreWebviewCloseViewRunnable();
			CurrentActivity.runOnUiThread(closeViewRunnable);
			
		}
	}

}
