package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's sign-in entry point. The sign-in screen's result intent carries the
 * account in the extras "id", "displayName" and "email"; no result, or one without an id, is a
 * cancelled sign-in.
 */
public final class GoogleSignIn {
    /** Status code of a cancelled sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Held only in a static field in this stub, so it is lost with the process, whereas Play
     * services keeps the account stored across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.forFailure(new ApiException(SIGN_IN_CANCELLED));
        }
        lastSignedInAccount = new GoogleSignInAccount(
                data.getStringExtra("id"), data.getStringExtra("displayName"), data.getStringExtra("email"));
        return Task.forResult(lastSignedInAccount);
    }
}
