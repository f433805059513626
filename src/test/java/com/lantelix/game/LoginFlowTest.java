/*
 * Each test launches the app through AppDriver, acts as the user, and checks both the screen
 * reached and what was stored. The Google sign-in screen itself never runs: the driver records its
 * intent and the test hands back a prepared result.
 */
package com.lantelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.ui.AvatarSelectionActivity;
import com.lantelix.game.ui.LoginActivity;
import com.lantelix.game.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the login and class-choice screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private PlayerProfile saved() {
        // A fresh DatabaseManager on each call reads the stored profile, so asserts check what was
        // saved rather than the session in memory.
        return new DatabaseManager(RuntimeEnvironment.getApplication()).loadPlayerProfile();
    }

    @Test
    public void guestPlaySavesAGuestAndOpensClassChoice() {
        AppDriver app = AppDriver.launch();
        app.current(LoginActivity.class);

        app.click("btnGuestPlay").current(AvatarSelectionActivity.class);

        // Guest play saves a profile named "Wandering Hero" with the knight class, and that name
        // is pre-filled on the class screen.
        assertEquals("Wandering Hero", saved().getDisplayName());
        assertEquals("knight", saved().getAvatarId());
        assertEquals("Wandering Hero", app.text("editPlayerName"));
    }

    @Test
    public void googleSignInGivesTheAccountsProfile() {
        AppDriver app = AppDriver.launch().click("btnLoginGoogle");
        // The sign-in request leaves the app, so it shows up as an external intent rather than a
        // new screen.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", app.externalIntents.get(0).getAction());

        app.returnFromExternal(Activity.RESULT_OK, new Intent()
                .putExtra("id", "abc").putExtra("displayName", "Aria").putExtra("email", "aria@example.org"));

        app.current(AvatarSelectionActivity.class);
        assertTrue(app.newToasts().contains("Welcome Aria!"));
        assertEquals("abc", UserSession.getInstance().getActiveProfile().getUserId());
        assertEquals("abc", saved().getUserId());
    }

    @Test
    public void cancelledGoogleSignInGoesOnAsGuest() {
        AppDriver app = AppDriver.launch().click("btnLoginGoogle");

        // A cancelled result with no data must still leave a usable guest profile.
        app.returnFromExternal(Activity.RESULT_CANCELED, null);

        app.current(AvatarSelectionActivity.class);
        assertEquals("Google Sign In failed. Proceeding in Guest mode.", app.latestToast());
        assertEquals("Wandering Hero", saved().getDisplayName());
    }

    @Test
    public void choosingAClassAndNameStartsTheMap() {
        AppDriver app = AppDriver.launch().click("btnGuestPlay");

        app.click("Arcane Mage").type("editPlayerName", "Aria").click("btnConfirmAvatar");

        app.current(MainActivity.class);
        assertEquals("mage", saved().getAvatarId());
        assertEquals("Aria", saved().getDisplayName());
    }

    @Test
    public void choosingAClassAfterTheAppWasRestartedNamesTheSavedProfile() {
        AppDriver app = AppDriver.launch().click("btnGuestPlay");
        String guestId = saved().getUserId();
        // Clearing the singleton mimics a process restart. The class screen must then read the
        // saved profile and keep the guest id instead of creating another.
        UserSession.getInstance().clearSession(); // the system ended and restarted the app on this screen

        app.click("Arcane Mage").type("editPlayerName", "Aria").click("btnConfirmAvatar");

        app.current(MainActivity.class);
        assertEquals(guestId, saved().getUserId());
        assertEquals("Aria", saved().getDisplayName());
        assertEquals("mage", saved().getAvatarId());
    }

    @Test
    public void anEmptyNameIsRefused() {
        AppDriver app = AppDriver.launch().click("btnGuestPlay");

        // A name of only spaces is refused like an empty one, and the screen stays where it is.
        app.type("editPlayerName", "   ").click("btnConfirmAvatar");

        app.current(AvatarSelectionActivity.class);
        assertEquals("Please enter an adventurer name.", app.latestToast());
    }

    @Test
    public void aReturningPlayerGoesStraightToTheMap() {
        PlayerProfile profile = new PlayerProfile("guest_7", "Borin", "guest@realm.local", "ranger");
        // A profile saved before launch makes the login screen pass straight to the map, with that
        // profile active.
        new DatabaseManager(RuntimeEnvironment.getApplication()).savePlayerProfile(profile);

        AppDriver app = AppDriver.launch();

        app.current(MainActivity.class);
        assertEquals("Borin", app.text("txtPlayerName"));
        assertEquals("guest_7", UserSession.getInstance().getActiveProfile().getUserId());
    }
}
