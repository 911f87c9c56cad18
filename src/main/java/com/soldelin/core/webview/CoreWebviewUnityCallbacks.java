package com.soldelin.core.webview;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CoreWebviewUnityCallbacks
{
	/**
	 * Name of the Unity GameObject that receives UnitySendMessage calls. It is null until
	 * SetListener is called.
	 */
	private static String _listenerGameObject = null;
	
	//Name of the callbacks, as well as info of what values the are placed in
	public static final String PageLoadingStarted = "Webview_Unity_PageLoadingStarted"; 			//URL Loaded in webview
	public static final String PageLoadingFinished = "Webview_Unity_PageLoadingFinished"; 		//URL Loaded in webview
	public static final String PageLoadingFailed = "Webview_Unity_PageLoadingFailed"; 			//Error Code; Description; Failing URL
	public static final String WebViewClosed = "Webview_Unity_WebViewClosed"; 					//Called when the page closes the webview window

	// returns true if we successfully called unity method
	public static boolean SendMessageToUnity(String methodName, String message)
	{
		// Returns false only when no listener is set. Nothing is sent in that case, so callbacks
		// before SetListener are lost.
		boolean successful = true;
		
		if(GetListener() == null)
		{
			Log.w(CoreWebviewUtils.TAG, "Listener is null, did you set it?");
			successful = false;
		}
		else if(GetListener() != null)
		{
			UnityPlayer.UnitySendMessage(GetListener(), methodName, message);
		}

		return successful;
	}
	
	public static void SetListener(String listener)
	{
		// A second call still replaces the listener after logging the warning.
		if(_listenerGameObject != null)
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
