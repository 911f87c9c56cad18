/*
 * Binds the shared Google sign-in flow to the Google provider, the default sign-in options and
 * this method's own request code.
 */
package com.soldelin.core.singlesignon.signin;

import android.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.soldelin.core.singlesignon.IGameCallbacks;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

/**
 * Sign-in with the player's Google account.
 */
public class GoogleAccountSignIn extends GoogleSignInMethod
{
	/**
	 * Differs from PlayGamesSignIn's code so that the fragment can tell the two methods' activity
	 * results apart.
	 */
	private static final int RC_SIGN_IN = 9001;

	public GoogleAccountSignIn(IGameCallbacks gameCallbacks, Fragment fragment)
	{
		super(gameCallbacks, fragment, SingleSignOnProvider.Google, GoogleSignInOptions.DEFAULT_SIGN_IN, RC_SIGN_IN);
	}
}
