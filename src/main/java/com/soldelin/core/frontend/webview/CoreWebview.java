/*
 * Keeps one CoreWebview that Unity calls to open, show, hide and close a web view. The first
 * Instance() call creates it and adds a retained CoreWebviewFragment without a view to the current
 * Unity activity; that fragment handles file-chooser results. Drawing and placement are delegated
 * to a single CoreWebviewLayout, and page events go to the Unity object named through SetListener.
 */
package com.soldelin.core.frontend.webview;

import android.graphics.Color;

import com.unity3d.player.UnityPlayer;

public class CoreWebview
{
	private static final String TAG = "CoreWebview";
	private static final String FRAGMENT_TAG = "SoldelinWebview_Fragment";

	//=============================================================================
	// Singleton
	//=============================================================================
	private static CoreWebview mSingleton;

	// private constructor
	private CoreWebview() {}
	
	public static CoreWebview Instance()
	{
		// Creation is lazy and unsynchronized. commit() schedules the fragment transaction, so the
		// fragment may not be attached yet when Instance() returns.
		if(mSingleton == null)
		{	
			mSingleton = new CoreWebview();	

			mSingleton.WebviewFragment = new CoreWebviewFragment();
			UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(mSingleton.WebviewFragment, FRAGMENT_TAG).commit();
		}
		
		return mSingleton;
	}

	//=============================================================================
	// Unity Interface
	//=============================================================================
	CoreWebviewFragment WebviewFragment;
	private CoreWebviewLayout mCoreWebviewLayout = new CoreWebviewLayout();

	public void SetListener(String gameobject)
	{
		CoreWebviewUnityCallbacks.SetListener(gameobject);
	}

	public void SetVisibility(boolean is_visible) 
	{
		mCoreWebviewLayout.SetVisibility(is_visible);
	}

	public void OpenPage(String url, int screen_x, int screen_y, int width, int height, boolean is_visible)
	{
		// Passes null text and zeros for the button colors, size and position, the values that the
		// close-button variant fills in.
		mCoreWebviewLayout.UpdateWebView(url, screen_x, screen_y, width, height, null, 0, 0, 0, 0, 0, 0);
		mCoreWebviewLayout.SetVisibility(is_visible);
	}
	public void OpenPageWithCloseButton(String url, int screen_x, int screen_y, int width, int height, int button_screen_x, int button_screen_y, int button_width, int button_height, float bgcol_r, float bgcol_g, float bgcol_b, float bgcol_a, float btncol_r, float btncol_g, float btncol_b, float btncol_a, String textContent, boolean is_visible)
	{
		// Unity color components are floats from 0 to 1, scaled here to 0 to 255 and truncated.
		// For example, 0.5 becomes (int)127.5, which is 127. Values outside 0 to 1 are not
		// clamped.
		int background_color = Color.argb((int)(bgcol_a * 0xff), (int)(bgcol_r * 0xff), (int)(bgcol_g * 0xff), (int)(bgcol_b * 0xff));
		int close_btn_color = Color.argb((int)(btncol_a * 0xff), (int)(btncol_r * 0xff), (int)(btncol_g * 0xff), (int)(btncol_b * 0xff));

		mCoreWebviewLayout.UpdateWebView(url, screen_x, screen_y, width, height, textContent, close_btn_color, background_color, button_width, button_height, button_screen_y, button_screen_x);
		mCoreWebviewLayout.SetVisibility(is_visible);
	}

	public void CloseWebview()
	{
		if(mCoreWebviewLayout != null)
		{
			mCoreWebviewLayout.CloseWebview();
		}
	}
}
