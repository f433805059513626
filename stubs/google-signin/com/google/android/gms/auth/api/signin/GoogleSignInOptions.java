package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google's sign-in options: records which account fields the app asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean requestEmail;
    final boolean requestProfile;

    private GoogleSignInOptions(boolean requestEmail, boolean requestProfile) {
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
    }

    public static final class Builder {
        private boolean requestEmail;
        private boolean requestProfile;

        public Builder(GoogleSignInOptions base) {
            this.requestEmail = base.requestEmail;
            this.requestProfile = base.requestProfile;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, requestProfile);
        }
    }
}
