/*
 * Hands out clients that share one static signed-in account. getSignedInAccountFromIntent stores
 * the account read from the picker's result, silentSignIn rebuilds it for the caller's options,
 * and forget clears it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google's sign-in service (stubs/): it remembers who signed in, for silent sign-in,
 * and its account picker answers with the account that its user picks, or a cancel. An ID token,
 * when asked for, names the server client and the account; it is not signed.
 */
public final class GoogleSignIn {
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int INTERNAL_ERROR = 8;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account picker's answer, as getSignInIntent's activity gives it back. */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(INTERNAL_ERROR, "no answer from the account picker"));
        }
        if (!data.hasExtra("id")) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("email"), data.getStringExtra("idToken"));
        return Task.forResult(signedIn);
    }

    /** The user of the account picker picks this account, or cancels with null. */
    public static Instrumentation.ActivityResult pickAccount(Intent signInIntent, GoogleSignInAccount account) {
        Intent data = new Intent();
        if (account == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        data.putExtra("id", account.getId()).putExtra("displayName", account.getDisplayName())
                .putExtra("idToken", idToken(signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID), account));
        if (signInIntent.getBooleanExtra(EXTRA_EMAIL, false)) {
            data.putExtra("email", account.getEmail());
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    static synchronized Task<GoogleSignInAccount> silentSignIn(GoogleSignInOptions options) {
        if (signedIn == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED, "sign-in required"));
        }
        return Task.forResult(new GoogleSignInAccount(signedIn.getId(), signedIn.getDisplayName(),
                options.email ? signedIn.getEmail() : null, idToken(options.serverClientId, signedIn)));
    }

    static synchronized void forget() {
        signedIn = null;
    }

    private static String idToken(String serverClientId, GoogleSignInAccount account) {
        if (serverClientId == null) {
            return null;
        }
        try {
            String header = new JSONObject().put("alg", "none").toString();
            String claims = new JSONObject().put("aud", serverClientId).put("sub", account.getId())
                    .put("email", account.getEmail()).put("iat", System.currentTimeMillis() / 1000).toString();
            return encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String part) {
        return Base64.encodeToString(part.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
