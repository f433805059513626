/*
 * Checks how CloudSyncManager reconciles the locally stored profile with the one an AppHost keeps
 * in its profiles map, keyed by player id. Full launches seed the local database and the host
 * first. The sync() helper instead calls checkAndSyncProfile directly on the current screen and
 * returns what it hands on, so one test can try many cloud copies. The cases are: nothing on the
 * server (upload), a close copy (taken, local position kept), a differing copy (conflict dialog
 * with two choices), and failing or empty answers (local kept, or a default profile).
 */
package com.lantelix.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apphost.AppHost;

import com.google.gson.Gson;
import com.lantelix.game.AppDriver;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.ui.AvatarSelectionActivity;
import com.lantelix.game.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Profile sync with the web host's stand-in (stubs/app-host), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final String CONFLICT = "⚠️ Profile Sync Conflict";
    private final Gson gson = new Gson();
    /**
     * Uses the test application's context, so it reads and writes the same store as the app.
     */
    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
    private AppHost host;
    private String hostBefore;

    @Before
    public void startHost() throws IOException {
        host = AppHost.start(0, 22, "2.1.1"); // the app's own version: no update dialog
        // Points the app at this host; the previous value is kept for stopHost().
        hostBefore = System.setProperty("lantelix.host", "http://127.0.0.1:" + host.port());
    }

    @After
    public void stopHost() {
        host.stop();
        // clearProperty is needed because setProperty rejects a null value with a
        // NullPointerException.
        if (hostBefore == null) System.clearProperty("lantelix.host");
        else System.setProperty("lantelix.host", hostBefore);
    }

    /** Level 3, 250 XP, one item, no allies, in San Francisco. */
    private static PlayerProfile borin() {
        // guest_7 is the key the host stores this player under in every test.
        PlayerProfile p = new PlayerProfile("guest_7", "Borin", "guest@realm.local", "ranger");
        p.setLevel(3);
        p.setExperiencePoints(250);
        p.addItemToInventory(new Item("wood", "Wood", "", null, "Common", 0, 0, 0, 2));
        p.setCurrentLatitude(37.7749);
        p.setCurrentLongitude(-122.4194);
        return p;
    }

    private PlayerProfile onServer(String playerId) {
        String json = host.profiles.get(playerId);
        // Null when the host holds nothing for the id; otherwise the stored JSON is parsed as it
        // was sent.
        return json == null ? null : gson.fromJson(json, PlayerProfile.class);
    }

    /** Starts the app for Borin, a returning player, with the server holding cloud (or nothing). */
    private AppDriver launchWithServerCopy(PlayerProfile cloud) {
        // Saving locally first makes the launch a returning player's, so the start-up sync runs
        // for guest_7.
        db.savePlayerProfile(borin());
        if (cloud != null) host.profiles.put("guest_7", gson.toJson(cloud));
        return AppDriver.launch();
    }

    @Test
    public void aPlayerTheServerDoesNotKnowIsUploaded() {
        AppDriver app = launchWithServerCopy(null);

        app.current(MainActivity.class);
        assertEquals("Borin", onServer("guest_7").getDisplayName());
    }

    @Test
    public void aMatchingServerProfileIsTakenKeepingTheLocalPosition() {
        PlayerProfile cloud = borin();
        cloud.setDisplayName("Borin the Bold");
        cloud.setExperiencePoints(260);
        // 0.0009 degrees of latitude is about 0.0009 × 111,195 ≈ 100 m. With 10 more XP and a new
        // name, this stays under every conflict limit, so the cloud copy is taken without a
        // dialog.
        cloud.setCurrentLatitude(37.7758); // 100 m north

        AppDriver app = launchWithServerCopy(cloud);

        app.current(MainActivity.class);
        assertEquals("Borin the Bold", app.text("txtPlayerName"));
        assertEquals("Borin the Bold", db.loadPlayerProfile().getDisplayName());
        // The name came from the cloud, but the latitude stayed local.
        assertEquals(37.7749, db.loadPlayerProfile().getCurrentLatitude(), 1e-9);
    }

    /**
     * Level 5 against 3, plus a recruited ally, so this copy always conflicts.
     */
    private static PlayerProfile strongerCloudCopy() {
        PlayerProfile cloud = borin();
        cloud.setDisplayName("Borin the Bold");
        cloud.setLevel(5);
        cloud.getRecruitedNpcs().add(new NpcState("npc_1", "Kira", "fighter"));
        return cloud;
    }

    @Test
    public void onAConflictUseCloudProfileReplacesTheLocalOne() {
        AppDriver app = launchWithServerCopy(strongerCloudCopy());
        assertNotNull(app.find(CONFLICT));

        // Choosing the cloud copy stores it locally, ally included.
        app.click("☁️ Use Cloud Profile");

        app.current(MainActivity.class);
        assertTrue(app.newToasts().contains("Loaded Cloud Database profile!"));
        assertEquals("Borin the Bold", db.loadPlayerProfile().getDisplayName());
        assertEquals(1, db.loadPlayerProfile().getRecruitedNpcs().size());
    }

    @Test
    public void onAConflictKeepLocalProfileOverwritesTheServers() {
        AppDriver app = launchWithServerCopy(strongerCloudCopy());

        // Choosing the local copy uploads it over the server's, which drops the ally there.
        app.click("📱 Keep Local Profile");

        app.current(MainActivity.class);
        assertTrue(app.newToasts().contains("Overwrote Cloud with Local profile!"));
        assertEquals("Borin", onServer("guest_7").getDisplayName());
        assertEquals(0, onServer("guest_7").getRecruitedNpcs().size());
        assertEquals("Borin", db.loadPlayerProfile().getDisplayName());
    }

    @Test
    public void googleSignInSyncsUnderTheGoogleId() {
        AppDriver app = AppDriver.launch().click("btnLoginGoogle");

        // The result intent carries the extras the sign-in stub reads; the server key becomes
        // google_ followed by the id.
        app.returnFromExternal(Activity.RESULT_OK, new Intent()
                .putExtra("id", "abc").putExtra("displayName", "Aria").putExtra("email", "aria@example.org"));

        app.current(AvatarSelectionActivity.class);
        assertEquals("Aria", onServer("google_abc").getDisplayName());
        assertEquals("abc", onServer("google_abc").getUserId());
    }

    /** Runs the sync for guest_7 on the screen on top; the profile it hands on, or null while a dialog waits. */
    private PlayerProfile sync(AppDriver app, PlayerProfile local, String serverBody) {
        // Each call starts from a blank state: no saved profile and no server entry unless one is
        // given.
        db.clearSavedState();
        if (local != null) db.savePlayerProfile(local);
        host.profiles.remove("guest_7");
        if (serverBody != null) host.profiles.put("guest_7", serverBody);
        // A one-element array lets the lambda record the result. It stays null when the callback
        // has not run, as while the conflict dialog waits.
        PlayerProfile[] handed = new PlayerProfile[1];
        CloudSyncManager.checkAndSyncProfile(app.current(), "guest_7", synced -> handed[0] = synced);
        // Settling lets the sync finish before the result is read.
        app.settle();
        return handed[0];
    }

    private boolean conflicts(AppDriver app, PlayerProfile cloud) {
        boolean shown = sync(app, borin(), gson.toJson(cloud)) == null;
        if (shown) {
            assertNotNull(app.find(CONFLICT));
            // Dismissed so that the next check begins with no dialog open.
            app.dialog().dismiss();
        }
        return shown;
    }

    @Test
    public void aConflictIsADifferentLevelBackpackAlliesMoreThan10XpOrMoreThan500m() {
        AppDriver app = AppDriver.launch();
        PlayerProfile cloud = borin();
        // An identical copy never conflicts.
        assertFalse(conflicts(app, cloud));
        cloud.setLevel(4);
        assertTrue(conflicts(app, cloud));
        cloud = borin();
        // Worked limits: 260 − 250 = 10 XP is not more than 10, so there is no conflict; 261 gives
        // 11 and conflicts.
        cloud.setExperiencePoints(260);
        assertFalse(conflicts(app, cloud));
        cloud.setExperiencePoints(261);
        assertTrue(conflicts(app, cloud));
        cloud = borin();
        cloud.addItemToInventory(new Item("stone", "Stone", "", null, "Common", 0, 0, 0, 1));
        assertTrue(conflicts(app, cloud));
        cloud = borin();
        cloud.getRecruitedNpcs().add(new NpcState("npc_1", "Kira", "harvester"));
        assertTrue(conflicts(app, cloud));
        cloud = borin();
        // 111,195 m is one degree of latitude (6,371 km × π / 180), so these shift the copy 450 m
        // and then 550 m north, on either side of the 500 m limit.
        cloud.setCurrentLatitude(37.7749 + 450 / 111_195.0);
        assertFalse(conflicts(app, cloud));
        cloud.setCurrentLatitude(37.7749 + 550 / 111_195.0);
        assertTrue(conflicts(app, cloud));
    }

    @Test
    public void anErrorOrEmptyAnswerMeansNoCloudProfile() {
        AppDriver app = AppDriver.launch();

        // With null the host has no entry and answers an error object. An empty string makes it
        // answer with no body at all. Either way the local profile is handed on and uploaded.
        for (String answer : new String[] {null, ""}) { // null: the host answers {"error": ...}
            assertEquals("Borin", sync(app, borin(), answer).getDisplayName());
            assertEquals("Borin", onServer("guest_7").getDisplayName());
        }

        // With neither a local nor a cloud profile, a default named Adventurer is created, saved
        // and uploaded.
        assertEquals("Adventurer", sync(app, null, null).getDisplayName());
        assertEquals("Adventurer", db.loadPlayerProfile().getDisplayName());
        assertEquals("Adventurer", onServer("guest_7").getDisplayName());
    }

    @Test
    public void aServerThatFailsOrIsDownLeavesTheLocalProfile() {
        AppDriver app = AppDriver.launch();
        String stronger = gson.toJson(strongerCloudCopy());
        // Half the JSON cannot be parsed, so the local profile wins and the broken copy is not
        // replaced on the server.
        String cutShort = stronger.substring(0, stronger.length() / 2);
        assertEquals("Borin", sync(app, borin(), cutShort).getDisplayName());
        assertEquals(cutShort, host.profiles.get("guest_7")); // not overwritten

        // Every path under this prefix falls to the host's 404 branch, since the host serves exact
        // paths only.
        System.setProperty("lantelix.host", "http://127.0.0.1:" + host.port() + "/no-such-dir"); // answers 404
        assertEquals("Borin", sync(app, borin(), stronger).getDisplayName());
        assertEquals("Adventurer", sync(app, null, stronger).getDisplayName());

        // After stop nothing answers on that port, so the connection itself fails; the local
        // profile is handed on and no dialog opens.
        host.stop();
        System.setProperty("lantelix.host", "http://127.0.0.1:" + host.port());
        assertEquals("Borin", sync(app, borin(), stronger).getDisplayName());
        assertNull(app.dialog());
        assertEquals("Borin", db.loadPlayerProfile().getDisplayName());
        assertEquals("Adventurer", sync(app, null, null).getDisplayName());
    }
}
