/*
 * Shows a web page over the Unity activity inside a full-screen RelativeLayout that holds one
 * WebView and an optional close button. The constructor schedules creation of the view.
 * UpdateWebView then positions it, installs the touch handling and loads a URL. SetVisibility
 * shows or hides the overlay, and CloseWebview stops loading, hides it and notifies Unity. Every
 * method posts its view work through runOnUiThread, so calls made off the UI thread run there in
 * the order they were posted. mClickStart and mClickEnd are state shared between the touch events
 * of one gesture.
 */
package com.soldelin.core.frontend.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class CoreWebviewLayout
{
	private static final String			TAG			 = CoreWebviewLayout.class.getSimpleName();

	/**
	 * Longest press, in milliseconds of event time, that still counts as a tap. For example, down
	 * at 1000 and up at 1080 gives 80, which is under 90, so it qualifies.
	 */
	private final float					CLICK_TIME	 = 90f; //ms
	/**
	 * Written on ACTION_DOWN and read on ACTION_UP by the layout's touch listener.
	 */
	private long						mClickStart;

	private long						mClickEnd;

	private WebView						mWebView;

	private Button						mButton;

	private RelativeLayout				mLayout	 = null;

	/**
	 * Only schedules creation, so when this is called off the UI thread mWebView may still be null
	 * when the constructor returns.
	 */
	CoreWebviewLayout()
	{
		CreateWebView();
	}

	/**
	 * Creates the single button lazily and restyles it on every call. Each call installs a new
	 * click listener in place of the old one, and a click closes the webview.
	 */
	private Button GetButton(String btnTxt, int txtColor, int bgColor)
	{
		if (mButton == null)
			mButton = new Button(UnityPlayer.currentActivity);

		mButton.setText(btnTxt);
		mButton.setTextColor(txtColor);
		mButton.setBackgroundColor(bgColor);

		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CloseWebview();
			}
		};

		mButton.setOnClickListener(listener);

		return mButton;
	}

	/**
	 * Places the button by margins inside the RelativeLayout, so top and left are offsets from the
	 * layout's top-left corner.
	 */
	private RelativeLayout.LayoutParams GetButtonLayoutParams(int width, int height, int top, int left)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		params.leftMargin = left;
		params.topMargin = top;

		return params;
	}

	/**
	 * Does nothing until the WebView exists. Showing installs a back-key listener that closes the
	 * webview, replacing the logging listener from UpdateWebView. Hiding removes any key listener,
	 * so whichever of these two methods runs last decides back handling.
	 */
	public void SetVisibility(final boolean visible)
	{

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{

				if (mWebView == null)
				{
					return;
				}

				if (visible)
				{
					mLayout.setOnKeyListener(new View.OnKeyListener()
					{
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event)
						{
							//Check on action up, otherwise it would be triggered on pressing the key down too

							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
							{
								CloseWebview();
							}

							// Returning false leaves the key event open to further handling.
							return false;
						}

					});

					mLayout.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.VISIBLE);

					mLayout.requestFocus();
					mWebView.requestFocus();

				}
				else
				{
					mLayout.setVisibility(View.GONE);

					mWebView.setVisibility(View.GONE);

					mLayout.setOnKeyListener(null);

				}

			}
		};

		//execute on main thread
		UnityPlayer.currentActivity.runOnUiThread(runnable);

	}

	/**
	 * Builds the WebView once and returns early on any later run. The full-screen layout is added
	 * to the activity's content view only on first use, and both views start GONE until
	 * SetVisibility(true).
	 */
	private void CreateWebView()
	{

		final Activity activity = UnityPlayer.currentActivity;

		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{

				if (mWebView != null)
				{
					return;
				}

				WebView webview = new WebView(UnityPlayer.currentActivity);

				webview.setFocusable(true);
				webview.setFocusableInTouchMode(true);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setSupportZoom(false);
				webview.getSettings().setAllowFileAccess(true);
				webview.getSettings().setAllowContentAccess(true);

				webview.setWebChromeClient(new CoreWebviewWebChromeClient());

				// Devices below API 23 (M) get the older client class.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					webview.setWebViewClient(new CoreWebViewClientAPI22orOlder());
				}
				else
				{
					webview.setWebViewClient(new CoreWebViewClientAPI23orNewer());
				}

				if (mLayout == null)
				{
					mLayout = new RelativeLayout(activity);

					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.flags = 0;

					activity.addContentView(mLayout, new RelativeLayout.LayoutParams(params));

					mLayout.setFocusable(true);
					mLayout.setFocusableInTouchMode(true);
					// Being clickable makes the layout's own touch handling accept ACTION_DOWN, so
					// the touch listener, which returns false, still receives the following
					// ACTION_UP.
					mLayout.setClickable(true);
				}

				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.flags = 0;

				mLayout.addView(webview, new RelativeLayout.LayoutParams(params));
				webview.setVisibility(View.GONE);

				mLayout.setVisibility(View.GONE);

				// Assigned last, so the null checks elsewhere see the view only once it is
				// attached and configured.
				mWebView = webview;

			}
		};

		//execute on main thread
		activity.runOnUiThread(runnable);
	}

	/**
	 * Expects CreateWebView's runnable to have run, as it uses mWebView and mLayout without
	 * checks. It positions the WebView by margins, adds tap-outside-to-close handling and a key
	 * listener that only logs, sets up the button, then loads url.
	 */
	public void UpdateWebView(final String url, final int viewX, final int viewY, final int viewWidth, final int viewHeight, final String btnTxt, final int btnTextColor, final int btnColor, final int btnWidth, final int btnHeight,
			final int btnY, final int btnX)
	{
		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
				params.leftMargin = viewX;
				params.topMargin = viewY;

				mWebView.setLayoutParams(params);

				mLayout.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							mClickStart =  event.getEventTime();	
						}
						
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							
							mClickEnd = event.getEventTime();
							
							//Quick enough?
							if (mClickEnd - mClickStart < CLICK_TIME)
							{
								//Click outside the webview?
								Rect outRect = new Rect();
								// The hit rect is in the parent's coordinates, and mLayout is that
								// parent, so it matches the event's layout-relative x and y.
								mWebView.getHitRect(outRect);
								if (!outRect.contains((int) event.getX(), (int) event.getY()))
								{
									CloseWebview();
								}
							}

						}

						return false;
					}

				});

				mLayout.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						Log.d(TAG, "key " + keyCode + " action " + event.getAction() + " key code " + event.getKeyCode());
						return false;
					}

				});

				// The first positive size creates and adds the button, and later positive sizes
				// restyle, move and show it. A zero or negative width or height hides an existing
				// button, and when there is no button nothing is added.
				if (mButton == null && btnWidth > 0 && btnHeight > 0)
				{
					Button btn = GetButton(btnTxt, btnTextColor, btnColor);

					RelativeLayout.LayoutParams btnParams = GetButtonLayoutParams(btnWidth, btnHeight, btnY, btnX);

					mLayout.addView(btn, btnParams);
				}
				else if (mButton != null && btnWidth > 0 && btnHeight > 0)
				{
					mButton = GetButton(btnTxt, btnTextColor, btnColor);
					mButton.setLayoutParams(GetButtonLayoutParams(btnWidth, btnHeight, btnY, btnX));
					mButton.setVisibility(View.VISIBLE);
				}
				else if (mButton != null)
				{

					mButton.setVisibility(View.GONE);
				}

				mWebView.loadUrl(url);
			}
		};

		UnityPlayer.currentActivity.runOnUiThread(runnable);
	}

	/**
	 * SetVisibility posts its own runnable, which runs at once here because this code is already
	 * on the UI thread, so the overlay is hidden before Unity hears of the close.
	 */
	public void CloseWebview()
	{
		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				mWebView.stopLoading();

				SetVisibility(false);

				CoreWebviewUnityCallbacks.SendMessageToUnity(CoreWebviewUnityCallbacks.WebViewClosed, "");

			}
		};

		UnityPlayer.currentActivity.runOnUiThread(runnable);
	}
}
