/*
 * Runs Google sign-in for whichever provider, base options and request code a subclass passes in.
 * signIn builds a new client and then tries silent sign-in, starts the account picker, or fails at
 * once, and a picker result returns through onActivityResult. succeed stores the account and fail
 * clears it. isAuthenticated and the player getters read that stored account and return empty
 * strings while none is held. The client from signIn is also what startSignInActivity and signOut
 * use, so signIn has to come first.
 */
package com.soldelin.core.singlesignon.signin;

import android.app.Fragment;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.soldelin.core.singlesignon.IGameCallbacks;
import com.soldelin.core.singlesignon.vos.SingleSignOnError;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

/**
 * The sign-in flow that the Google account and Play Games methods share: silent sign-in first when
 * asked; when that fails and the user may interact, the account picker is started from the
 * fragment, and its result signs in or fails.
 */
abstract class GoogleSignInMethod implements ISignInMethod
{
	/** The error code of a failure that the sign-in service reported. */
	private static final int SIGN_IN_FAILED = 13;

	private final IGameCallbacks _gameCallbacks;
	private final Fragment _fragment;
	private final SingleSignOnProvider _provider;
	private final GoogleSignInOptions _baseOptions;
	private final int _rcSignIn;
	/**
	 * Null until the first signIn, then replaced by a fresh client on every call.
	 */
	private GoogleSignInClient _client;
	/**
	 * Null means signed out. Each getter and isAuthenticated depends on this field alone.
	 */
	private GoogleSignInAccount _account;

	GoogleSignInMethod(IGameCallbacks gameCallbacks, Fragment fragment, SingleSignOnProvider provider,
			GoogleSignInOptions baseOptions, int rcSignIn)
	{
		_gameCallbacks = gameCallbacks;
		_fragment = fragment;
		_provider = provider;
		_baseOptions = baseOptions;
		_rcSignIn = rcSignIn;
	}

	@Override
	public SingleSignOnProvider getProvider()
	{
		return _provider;
	}

	@Override
	public int getRcSignIn()
	{
		return _rcSignIn;
	}

	@Override
	public void signIn(final boolean isUserInteractive, boolean useSilentSignIn, String extras)
	{
		// Copies the subclass's base options and always adds the email request, so getPlayerEmail
		// can have a value.
		GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(_baseOptions).requestEmail();
		// With non-empty extras an ID token is requested for that server client id, and it later
		// comes back from getVerificationSignature. Null or empty extras skip the request.
		if (extras != null && !extras.isEmpty())
			options.requestIdToken(extras);
		_client = GoogleSignIn.getClient(_fragment.getActivity(), options.build());

		if (useSilentSignIn) {
			// The listener runs once the task completes, so the game hears the outcome later, not
			// during signIn. isUserInteractive is final because the listener captures it.
			_client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					// A failed silent attempt falls back to the picker only when the user may
					// interact. Otherwise the task's exception is reported through fail.
					if (task.isSuccessful())
						succeed(task.getResult());
					else if (isUserInteractive)
						startSignInActivity();
					else
						fail(task.getException());
				}
			});
		} else if (isUserInteractive) {
			startSignInActivity();
		} else {
			// Neither way allowed: the failure is reported synchronously, with -1 as the provider
			// code because no provider call was made.
			_gameCallbacks.onAuthenticationFailed(getProvider(),
					new SingleSignOnError(SIGN_IN_FAILED, -1, "Neither silent nor interactive sign-in allowed"));
		}
	}

	private void startSignInActivity()
	{
		// The request code lets the fragment route the picker's result back to onActivityResult.
		_fragment.startActivityForResult(_client.getSignInIntent(), getRcSignIn());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// requestCode and resultCode are not checked. The outcome comes only from the task that
		// the returned intent yields.
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
		if (task.isSuccessful())
			succeed(task.getResult());
		else
			fail(task.getException());
	}

	private void succeed(GoogleSignInAccount account)
	{
		_account = account;
		_gameCallbacks.onAuthenticationSucceeded(getProvider());
	}

	private void fail(Exception exception)
	{
		_account = null;
		// Only an ApiException carries a provider status, and any other exception gives -1.
		// String.valueOf turns a null message into the text "null".
		int status = exception instanceof ApiException ? ((ApiException) exception).getStatusCode() : -1;
		_gameCallbacks.onAuthenticationFailed(getProvider(),
				new SingleSignOnError(SIGN_IN_FAILED, status, String.valueOf(exception.getMessage())));
	}

	@Override
	public boolean isAuthenticated()
	{
		return _account != null;
	}

	@Override
	public void signOut()
	{
		// The client's sign-out task is not waited on, and the local account is cleared at once.
		// Before any signIn there is no client, so only the account is cleared.
		if (_client != null)
			_client.signOut();
		_account = null;
	}

	@Override
	public String getPlayerId()
	{
		return _account == null ? "" : _account.getId();
	}

	@Override
	public String getPlayerDisplayName()
	{
		return _account == null ? "" : _account.getDisplayName();
	}

	@Override
	public String getPlayerEmail()
	{
		// The email and the ID token can be null on the account, for example when no server client
		// id was passed, and both then read as empty strings.
		return _account == null || _account.getEmail() == null ? "" : _account.getEmail();
	}

	@Override
	public String getVerificationSignature()
	{
		return _account == null || _account.getIdToken() == null ? "" : _account.getIdToken();
	}
}
