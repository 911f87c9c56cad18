package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's GoogleSignInClient (stubs/).
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account that signed in last, if any; else SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn(options);
    }

    /** The intent of the account picker; its answer goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION).setPackage("com.google.android.gms")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, options.email)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget();
        return Task.forResult(null);
    }
}
