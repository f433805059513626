package com.lantelix.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.game.R;
import com.lantelix.game.auth.AuthenticationManager;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.lantelix.game.utils.CloudSyncManager;
import com.google.android.material.button.MaterialButton;

/**
 * Entry Login Activity.
 * Handles Google Sign-In and logging in as a local Guest player.
 */
public class LoginActivity extends AppCompatActivity {

    private AuthenticationManager authManager;
    private DatabaseManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        authManager = new AuthenticationManager(this);
        dbManager = new DatabaseManager(this);

        // 1. Check auto-update dynamically
        AutoUpdateManager.checkForUpdates(this, true);

        // 2. Check if a user is already logged in locally
        PlayerProfile savedProfile = dbManager.loadPlayerProfile();
        if (savedProfile != null) {
            // Run cloud synchronization before starting
            String pId = (savedProfile.getUserId() != null && !savedProfile.getUserId().isEmpty()) 
                         ? savedProfile.getUserId() 
                         : "default_player";
                         
            // The map opens only from the sync callback, after synchronization completes.
            CloudSyncManager.checkAndSyncProfile(this, pId, synced -> {
                // Launch main map after synchronization completes
                launchMainMapActivity();
            });
            return;
        }

        // 3. Bind Buttons
        MaterialButton btnLoginGoogle = findViewById(R.id.btnLoginGoogle);
        MaterialButton btnGuestPlay = findViewById(R.id.btnGuestPlay);

        btnLoginGoogle.setOnClickListener(v -> {
            Intent signInIntent = authManager.getSignInIntent();
            // The request code 9001 must match the check in onActivityResult.
            startActivityForResult(signInIntent, AuthenticationManager.RC_SIGN_IN);
        });

        btnGuestPlay.setOnClickListener(v -> {
            // Initialize guest account
            PlayerProfile guestProfile = authManager.createGuestSession();
            // Persisting the guest profile means the next launch finds it and goes straight to
            // sync and the map.
            dbManager.savePlayerProfile(guestProfile);
            UserSession.getInstance().setActiveProfile(guestProfile);
            launchAvatarSelectionActivity();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google Sign-In request code
        if (requestCode == AuthenticationManager.RC_SIGN_IN) {
            PlayerProfile authenticatedProfile = authManager.handleSignInResult(data);
            if (authenticatedProfile != null) {
                // The sync reads the saved profile, so the signed-in one is saved first.
                dbManager.savePlayerProfile(authenticatedProfile);
                // Google accounts sync under a "google_" prefixed id, for example "abc" becomes
                // "google_abc".
                String pId = "google_" + authenticatedProfile.getUserId();
                CloudSyncManager.checkAndSyncProfile(this, pId, synced -> {
                    Toast.makeText(this, "Welcome " + synced.getDisplayName() + "!", Toast.LENGTH_SHORT).show();
                    launchAvatarSelectionActivity();
                });
            } else {
                // If authentication failed or cancelled, allow proceeding as a guest
                Toast.makeText(this, "Google Sign In failed. Proceeding in Guest mode.", Toast.LENGTH_SHORT).show();
                PlayerProfile guestProfile = authManager.createGuestSession();
                dbManager.savePlayerProfile(guestProfile);
                UserSession.getInstance().setActiveProfile(guestProfile);
                launchAvatarSelectionActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check for app updates on resume (Login Screen)
        AutoUpdateManager.checkForUpdates(this, true);
    }

    private void launchAvatarSelectionActivity() {
        Intent intent = new Intent(this, AvatarSelectionActivity.class);
        startActivity(intent);
        // Removes login from the back stack so Back does not return to it.
        finish(); // Kill login activity
    }

    private void launchMainMapActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish(); // Kill login activity
    }
}
