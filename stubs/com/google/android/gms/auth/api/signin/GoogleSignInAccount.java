package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google's GoogleSignInAccount (stubs/): the account that signed in.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;

    /** An account of the device, as the user of the sign-in stand-in picks it. */
    public GoogleSignInAccount(String id, String displayName, String email) {
        this(id, displayName, email, null);
    }

    GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Null unless the sign-in asked for an ID token for a server client. */
    public String getIdToken() {
        return idToken;
    }
}
