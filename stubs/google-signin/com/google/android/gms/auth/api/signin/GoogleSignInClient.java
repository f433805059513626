package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google's sign-in client: builds the intent that asks for the sign-in screen.
 */
public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Returns nothing here; the Play services signOut returns a Task<Void>.
     */
    public void signOut() {
        GoogleSignIn.lastSignedInAccount = null;
    }
}
