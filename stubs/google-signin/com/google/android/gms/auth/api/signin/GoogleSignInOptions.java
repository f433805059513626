package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google's sign-in options. The stand-in's sign-in screen always returns the id,
 * name and e-mail, so the options hold nothing.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions base) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        /**
         * Drops the base options and requested scopes; the real builder keeps them.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
