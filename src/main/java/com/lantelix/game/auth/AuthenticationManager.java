package com.lantelix.game.auth;

import android.content.Context;
import android.content.Intent;

import com.lantelix.game.model.PlayerProfile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Wraps Google sign-in and the guest fallback. Every successful path stores the profile in
 * UserSession before returning it.
 */
public class AuthenticationManager {
    public static final int RC_SIGN_IN = 9001;
    
    private Context context;
    private GoogleSignInClient googleSignInClient;

    public AuthenticationManager(Context context) {
        this.context = context;
        
        // Request the user's e-mail and basic profile on sign-in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        this.googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Returns the intent that starts the Google sign-in flow
     */
    public Intent getSignInIntent() {
        return googleSignInClient.getSignInIntent();
    }

    /**
     * Fetches active login status without triggering authentication screen
     */
    public GoogleSignInAccount getExistingSignedInAccount() {
        // Returns null when no account has signed in before.
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Resolves completed intents returned by Google login page
     */
    public PlayerProfile handleSignInResult(Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when the sign-in task failed or was cancelled. That
            // lands in the catch and yields null.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            
            if (account != null) {
                // Missing fields get placeholders, so the profile never holds a null id, name or
                // email. A fallback id embeds the current time, so it differs on every sign-in.
                String id = account.getId() != null ? account.getId() : "google_" + System.currentTimeMillis();
                String name = account.getDisplayName() != null ? account.getDisplayName() : "Hero";
                String email = account.getEmail() != null ? account.getEmail() : "user@gmail.com";
                
                PlayerProfile profile = new PlayerProfile(
                    id,
                    name,
                    email,
                    "knight" // default hero template avatar
                );
                
                // Globally track the user active session
                UserSession.getInstance().setActiveProfile(profile);
                return profile;
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
        // Null means no profile was built, and the active session is left as it was.
        return null;
    }

    /**
     * Bypasses Google dependency, generating a local temporary standalone guest profile
     */
    public PlayerProfile createGuestSession() {
        // Only the last four digits of the clock are kept, so ids run from guest_0 to guest_9999.
        String guestId = "guest_" + (System.currentTimeMillis() % 10000);
        PlayerProfile guestProfile = new PlayerProfile(
            guestId,
            "Wandering Hero",
            "guest@realm.local",
            "knight"
        );
        
        UserSession.getInstance().setActiveProfile(guestProfile);
        return guestProfile;
    }

    /**
     * Signs out of Google and clears the active user session
     */
    public void signOut() {
        if (googleSignInClient != null) {
            // The Google sign-out call is not awaited. The local session is cleared at once either
            // way.
            googleSignInClient.signOut();
        }
        UserSession.getInstance().clearSession();
    }
}
