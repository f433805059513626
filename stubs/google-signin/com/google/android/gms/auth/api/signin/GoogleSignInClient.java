package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google's sign-in client: builds the intent that asks for the sign-in screen.
 */
public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("requestProfile", options.requestProfile);
    }

    public void signOut() {
        GoogleSignIn.lastSignedInAccount = null;
    }
}
