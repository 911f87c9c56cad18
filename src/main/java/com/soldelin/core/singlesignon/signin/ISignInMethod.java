package com.soldelin.core.singlesignon.signin;

import android.content.Intent;

import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

/**
 * One way of signing in. Results go to the game's callbacks.
 */
public interface ISignInMethod
{
	SingleSignOnProvider getProvider();

	/**
	 * extras: the server client id that the verification signature is asked for, or empty.
	 */
	void signIn(boolean isUserInteractive, boolean useSilentSignIn, String extras);

	boolean isAuthenticated();

	void signOut();

	String getPlayerId();

	String getPlayerDisplayName();

	String getPlayerEmail();

	String getVerificationSignature();

	/** The request code of the interactive sign-in's activity. */
	int getRcSignIn();

	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
