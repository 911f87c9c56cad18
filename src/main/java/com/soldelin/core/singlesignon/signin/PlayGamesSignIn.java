/*
 * Binds the shared Google sign-in flow to the Play Games provider, the default games sign-in
 * options and this method's own request code.
 */
package com.soldelin.core.singlesignon.signin;

import android.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.soldelin.core.singlesignon.IGameCallbacks;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

/**
 * Sign-in with Google Play Games.
 */
public class PlayGamesSignIn extends GoogleSignInMethod
{
	/**
	 * Kept apart from GoogleAccountSignIn's request code so that the results of the two sign-in
	 * activities never mix.
	 */
	private static final int RC_SIGN_IN = 9002;

	public PlayGamesSignIn(IGameCallbacks gameCallbacks, Fragment fragment)
	{
		super(gameCallbacks, fragment, SingleSignOnProvider.GooglePlayGames, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, RC_SIGN_IN);
	}
}
