package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google's GoogleSignInOptions (stubs/): what a sign-in asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("profile", false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games", false, null);

    final String scope;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(String scope, boolean email, String serverClientId) {
        this.scope = scope;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final String scope;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scope = options.scope;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scope, email, serverClientId);
        }
    }
}
