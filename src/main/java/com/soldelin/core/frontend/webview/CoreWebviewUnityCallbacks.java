/*
 * Keeps the name of the Unity GameObject that receives webview events and forwards named events to
 * it through UnitySendMessage. The four constants are the method names called on that object.
 */
package com.soldelin.core.frontend.webview;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CoreWebviewUnityCallbacks
{

	public final static String	PageLoadingStarted	= "Webview_Unity_PageLoadingStarted";

	public final static String	PageLoadingFinished	= "Webview_Unity_PageLoadingFinished";

	public final static String	PageLoadingFailed	= "Webview_Unity_PageLoadingFailed";

	public final static String	WebViewClosed		= "Webview_Unity_WebViewClosed";

	private static String		_listenerGameObject;

	/**
	 * Returns false and sends nothing until SetListener has stored a non-null name.
	 */
	public static boolean SendMessageToUnity(String method, String text)
	{
		if (GetListener() == null)
		{
			Log.w(CoreWebviewUtils.TAG, "Listener is null, did you set it?");
			return false;
		}

		UnityPlayer.UnitySendMessage(GetListener(), method, text);

		return true;
	}

	/**
	 * A repeated call still replaces the stored name, after logging a warning.
	 */
	public static void SetListener(String listener)
	{
		if (_listenerGameObject != null)
		{
			Log.w(CoreWebviewUtils.TAG, "Already had a listener object, something is probably wrong!");
		}
		_listenerGameObject = listener;
	}

	public static String GetListener()
	{
		return _listenerGameObject;
	}
}
