/*
 * Drives the map screen from launch through AppDriver and Robolectric shadows, and holds the
 * static helpers that MapRulesTest also imports. The helpers build a fixed GPS state: onMap
 * launches a guest, grantLocation answers the permission request, and fix or walk feed a Location
 * to the shadow LocationManager, after which the driver settles pending work. Views are reached
 * through the osmdroid MapView's overlays, with markers picked out by a title regex. Results are
 * read back from HUD text, toasts, started intents and the profile saved in the database. The
 * touch helpers draw a frame before each event so that the projection and the marker icons have
 * screen positions.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlacedHarvester;
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlacedMarket;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.GeoMath;
import com.lantelix.game.utils.ModsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the map screen, from the app's start. The game reads the device clock
 * (System.currentTimeMillis) for its timers, so its packages run on Robolectric's clock, which
 * {@link AppDriver#advance} moves; it is set to today's date first, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lantelix.game.ui", "com.lantelix.game.location", "com.lantelix.game.utils"})
public class MapScreenTest {
    // The starting fix every test uses, with the other offsets measured from it. For example,
    // 0.00036 degrees of latitude is about 111 km × 0.00036 ≈ 40 m, and 0.0004 degrees of
    // longitude at 48.1° N is about 111 km × cos 48.1° × 0.0004 ≈ 30 m.
    static final double LAT = 48.1, LON = 11.5;
    /** About 40 m north and 30 m east at LAT. */
    static final double NORTH_40M = 0.00036, EAST_30M = 0.0004;

    @Before
    public void freshDevice() {
        // The MainActivity flags are static and carry over between tests in the same process, so
        // each test resets them.
        resetDevice();
    }

    /** The clock starts at today's date (the game's timers take 0 for "never"); the static mode flags start as the app ships them. */
    static void resetDevice() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // God Mode starts on and invisibility off. The admin switches flip these two against each
        // other, as adminPanelTeleportsSwitchesModesAndGivesItems checks.
        MainActivity.isInvincibleMode = true;
        MainActivity.isInvisibleMode = false;
        MainActivity.isBattleActive = false;
    }

    /** A new guest on the map, with location granted and a first fix at LAT, LON. */
    static AppDriver onMap() {
        AppDriver app = AppDriver.launchToMap("Aria");
        grantLocation(app);
        // Two seconds gives the map's timed work after the first fix a chance to run before the
        // test looks.
        return walk(app, LAT, LON).advance(Duration.ofSeconds(2));
    }

    /** Grants what the map asked for and hands the answer back as Android does. */
    static void grantLocation(AppDriver app) {
        MainActivity main = app.current(MainActivity.class);
        // Reads the last permission request the activity made, so the grant covers exactly what it
        // asked for.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(ask.requestedPermissions);
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every permission is reported as granted.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
    }

    // Builds one GPS fix and delivers it through the shadow LocationManager. Speed and bearing let
    // tests check the HUD speedometer and compass.
    static AppDriver fix(AppDriver app, double lat, double lon, float speedMps, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setSpeed(speedMps);
        location.setBearing(bearing);
        // Both time stamps come from the simulated clocks the game reads, so the fix carries the
        // current test time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Settling lets the app handle the fix before the caller reads the screen.
        return app.settle();
    }

    static AppDriver walk(AppDriver app, double lat, double lon) {
        // Zero speed and zero bearing make a standing fix.
        return fix(app, lat, lon, 0f, 0f);
    }

    static AppDriver walk(AppDriver app, GeoPoint to) {
        return walk(app, to.getLatitude(), to.getLongitude());
    }

    static MapView map(AppDriver app) {
        return app.current().findViewById(R.id.mapView);
    }

    // Scans the overlays in drawing order and keeps the markers whose whole title matches.
    // String.valueOf turns a null title into the text "null", so matches is never called on null.
    static List<Marker> markers(AppDriver app, String titleRegex) {
        List<Marker> found = new ArrayList<>();
        for (Overlay overlay : map(app).getOverlays()) {
            if (overlay instanceof Marker && String.valueOf(((Marker) overlay).getTitle()).matches(titleRegex)) {
                found.add((Marker) overlay);
            }
        }
        return found;
    }

    static List<Marker> monsters(AppDriver app) {
        // Monster titles carry an HP suffix after the kind, which sets them apart from the other
        // markers.
        return markers(app, "(Orc Raider|Shadow Wolf|Stone Golem) \\(HP.*");
    }

    /** Draws a frame, as the phone does after each task, so markers know where they are on screen. */
    static MapView drawn(AppDriver app) {
        MapView map = map(app);
        // Bitmap.createBitmap rejects a zero width or height, so the map must already be laid out
        // when this runs.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        return map;
    }

    /** Lets time pass with a frame after each task (the tick redraws markers). Started screens are left unfollowed. */
    static void frames(AppDriver app, Duration time) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is in uptime milliseconds, and tasks due at or before it run one at a time.
        long end = SystemClock.uptimeMillis() + time.toMillis();
        // The loop stops when no task is queued, which the shadow reports as zero, or when the
        // next task falls after the deadline.
        while (looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            // A draw after each task keeps marker screen bounds current for a later touch.
            drawn(app);
        }
        // The rest of the time passes without drawing, and max(0, …) keeps the idle duration from
        // going negative.
        looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** A finger on the map: a tap, or a long press. */
    static void touch(AppDriver app, Point px, Duration hold) {
        MapView map = drawn(app);
        // Touching a hidden map would prove nothing, so the test fails here with a clear message.
        assertTrue("the map is not on screen", map.isShown());
        // Down and up share the same downTime, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
        // Frames keep running while the finger is held, so a one-second hold lasts past Android's
        // long-press timeout and a 50 ms hold stays a tap.
        frames(app, hold);
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px.x, px.y, 0));
        // A tap counts once no second tap follows.
        frames(app, Duration.ofMillis(400));
    }

    static void tap(AppDriver app, GeoPoint at) {
        // toPixels turns the geographic point into screen pixels for the frame that was just
        // drawn.
        touch(app, drawn(app).getProjection().toPixels(at, null), Duration.ofMillis(50));
    }

    /** A tap on the middle of a marker's icon. */
    static void tap(AppDriver app, Marker marker) {
        drawn(app);
        // The icon bounds hold screen pixels only after the draw above, which is why drawn comes
        // first.
        Rect icon = marker.getIcon().getBounds();
        touch(app, new Point(icon.centerX(), icon.centerY()), Duration.ofMillis(50));
    }

    /** The screen the current one started last (taken, so the driver does not open it). */
    static ShadowActivity.IntentForResult started(AppDriver app) {
        // Returns null when nothing was started, and startedClass passes that on.
        ShadowActivity.IntentForResult next = shadowOf(app.current()).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next;
    }

    static String startedClass(AppDriver app) {
        ShadowActivity.IntentForResult next = started(app);
        return next == null ? null : next.intent.getComponent().getClassName();
    }

    static PlayerProfile saved() {
        // Reads the profile back from the database, so assertions see what the game saved rather
        // than what it holds in memory.
        return new DatabaseManager(RuntimeEnvironment.getApplication()).loadPlayerProfile();
    }

    static int xp(AppDriver app) {
        // Keeps only the digits between "XP: " and " /". For example, "XP: 120 / 200" gives 120.
        return Integer.parseInt(app.text("txtPlayerXp").replaceAll("XP: (\\d+) /.*", "$1"));
    }

    /** Flips a switch (AppDriver.click wants a click listener, which switches do not have). */
    static AppDriver flip(AppDriver app, String switchText) {
        // performClick toggles the switch and fires its change listener.
        app.find(switchText).performClick();
        return app.settle();
    }

    static AppDriver admin(AppDriver app, String switchText) {
        // Opens the dev panel, flips the named switch and closes the panel, returning the driver
        // for chaining.
        return flip(app.click("btnDevPanelLink"), switchText).click("Close Tools");
    }

    static int quantity(String itemName) {
        // Adds up every stack with that name, so an item split over several slots counts in full.
        // An item that is absent gives 0.
        int quantity = 0;
        for (Item item : saved().getInventory()) {
            if (item.getName().equals(itemName)) quantity += item.getQuantity();
        }
        return quantity;
    }

    @Test
    public void mapOpensWithTheHudAndTracksOnceLocationIsGranted() {
        // Goes through the real start: guest play, class choice, name, then confirm.
        AppDriver app = AppDriver.launch().click("btnGuestPlay").click("Arcane Mage").type("editPlayerName", "Aria")
                .click("btnConfirmAvatar");
        MainActivity main = app.current(MainActivity.class);
        assertEquals("Aria", app.text("txtPlayerName"));
        assertTrue(app.text("txtPlayerLevel").startsWith("Lvl "));
        assertTrue(app.text("txtPlayerXp").matches("XP: \\d+ / \\d+"));
        // The HUD avatar must be drawn from the mage resource chosen above.
        assertEquals(R.drawable.ic_avatar_mage, shadowOf(((ImageView) app.find("imgHudAvatar")).getDrawable()).getCreatedFromResId());
        // Before any grant, the map has asked for fine and then coarse location, in that order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        grantLocation(app);
        walk(app, LAT, LON);

        // The player marker sits exactly on the fix.
        assertEquals(new GeoPoint(LAT, LON), markers(app, "YOU \\(Aria\\)").get(0).getPosition());
    }

    @Test
    public void aFixMovesThePlayerShowsSpeedAndHeadingAndSpawnsNodes() {
        AppDriver app = AppDriver.launchToMap("Aria");
        grantLocation(app);

        fix(app, LAT, LON, 5f, 100f);

        assertEquals(new GeoPoint(LAT, LON), markers(app, "YOU .*").get(0).getPosition());
        Polygon circle = null;
        for (Overlay overlay : map(app).getOverlays()) {
            // The reach circle is found by its fill color, and the last matching polygon wins.
            if (overlay instanceof Polygon && ((Polygon) overlay).getFillColor() == 0x150000FF) circle = (Polygon) overlay;
        }
        GeoPoint rim = circle.getActualPoints().get(0);
        // Its first rim point lies 40 m from the player, within 1 m.
        assertEquals(40.0, GeoMath.calculateDistanceMeters(LAT, LON, rim.getLatitude(), rim.getLongitude()), 1.0);
        // 5 m/s is 5 × 3600 / 1609.344 ≈ 11.18 mph, shown as 11.
        assertEquals("⚡ 11 mph", app.text("txtSpeedometer"));
        assertEquals("🧭 100° E", app.text("txtCompassHeading"));
        List<Marker> nodes = markers(app, ".*\\(Qty: \\d+\\).*");
        // The first fix must produce twelve nodes within about 600 m, and 601 leaves a meter for
        // rounding.
        assertEquals(12, nodes.size());
        for (Marker node : nodes) {
            assertTrue(GeoMath.calculateDistanceMeters(LAT, LON, node.getPosition().getLatitude(), node.getPosition().getLongitude()) <= 601);
        }
    }

    @Test
    public void tappingANodeGathersItWithinReachAndSaysTooFarOtherwise() {
        AppDriver app = onMap();
        Marker marker = markers(app, ".*\\(Qty: \\d+\\).*").get(0);
        GeoPoint node = marker.getPosition();
        // The item name is the title with its quantity suffix cut off.
        String name = marker.getTitle().replaceAll(" \\(Qty.*", "");
        // 50 m south of it, outside the 40 m reach; walking turns on the street view, so back to the map.
        walk(app, node.getLatitude() - 0.00045, node.getLongitude()).click("fabToggleViewMode").advance(Duration.ofSeconds(2));
        // Drains old toasts so the next read sees only the tap's answer.
        app.newToasts();

        tap(app, node);
        assertEquals("Too far away from " + name + "! Walk closer (within 40m blue circle) to gather.", app.newToasts().get(0));
        assertEquals(0, quantity(name));

        walk(app, node).advance(Duration.ofSeconds(2));
        tap(app, node);
        // One gather gives five of the item, and the saved inventory must show them.
        assertEquals("Gathered: " + name + " (x5)!", app.newToasts().get(0));
        assertEquals(5, quantity(name));
    }

    @Test
    public void inGodModeAnEncounterIsWonAtOnce() {
        AppDriver app = admin(onMap(), "Invisible Mode (Avoid Battle)  ").advance(Duration.ofSeconds(25));
        List<Marker> before = monsters(app);
        walk(app, before.get(0).getPosition());
        int xp = xp(app);

        admin(app, "God Mode (Instant Victory)  ").advance(Duration.ofSeconds(3));

        String alert = app.text("txtNotificationOverlayBody");
        assertTrue(alert, alert.matches("God Mode: Instantly defeated \\d+ monsters! \\+\\d+ XP, \\+\\d+ Coins\\."));
        // Takes the first number in the alert, the count of monsters beaten. For example, "God
        // Mode: Instantly defeated 2 monsters! …" gives 2.
        int won = Integer.parseInt(alert.replaceAll("\\D+(\\d+).*", "$1"));
        // Each win is worth 25 XP, so two wins raise XP by 50.
        assertEquals(xp + 25 * won, xp(app));
        // At least five coins per win must reach the saved inventory.
        assertTrue(saved().getInventoryItemQuantity("res_coin") >= 5 * won);
        // Each beaten monster is gone from the map.
        assertEquals(before.size() - won, monsters(app).size());
    }

    @Test
    public void withGodModeOffAnEncounterStartsABattleWhoseWinRemovesTheMonster() {
        AppDriver app = admin(onMap(), "Invisible Mode (Avoid Battle)  ").advance(Duration.ofSeconds(25));
        walk(app, monsters(app).get(0).getPosition());
        int count = monsters(app).size();

        // A second flip turns invisibility off. God Mode stays off from the first flip, so the
        // encounter must open a battle.
        admin(app, "Invisible Mode (Avoid Battle)  ");
        // The main looper is idled directly, so the battle start is only recorded and can be taken
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ShadowActivity.IntentForResult battle = started(app);
        assertEquals(BattleActivity.class.getName(), battle.intent.getComponent().getClassName());
        // The battle is started for a result with request code 2002, which the result below
        // answers.
        assertEquals(2002, battle.requestCode);
        int hp = battle.intent.getIntExtra("monster_hp", 0);
        // The intent's monster name and HP must match a monster marker at full health.
        assertFalse(markers(app, battle.intent.getStringExtra("monster_name") + " \\(HP: " + hp + "/" + hp + " .*").isEmpty());

        // Delivers a victory for the same monster id through the shadow activity.
        shadowOf(app.current()).receiveResult(battle.intent, Activity.RESULT_OK, new Intent()
                .putExtra("monster_id", battle.intent.getStringExtra("monster_id")).putExtra("victory", true));
        app.advance(Duration.ofMillis(1500));
        // After the tick, the beaten monster is gone.
        assertEquals(count - 1, monsters(app).size());
    }

    @Test
    public void placedTurretsShootMonstersInRange() {
        AppDriver app = admin(onMap(), "Invisible Mode (Avoid Battle)  ").advance(Duration.ofSeconds(25));
        walk(app, monsters(app).get(0).getPosition());
        int xp = xp(app);
        // Places three turrets at the player, and newToasts drops their deploy messages.
        app.click("fabDeployTurret").click("fabDeployTurret").click("fabDeployTurret").newToasts();

        app.advance(Duration.ofMillis(1500));
        // After 1.5 s each turret has fired once, going from 50 to 49.
        assertEquals(3, markers(app, "Sentry Turret \\(Ammo: 49/50 .*").size());
        app.advance(Duration.ofSeconds(12));

        // Toasts are joined with | so that one regex can search all of them for either kill
        // message.
        assertTrue(String.join("|", app.newToasts()).matches(".*(Your Sentry Turret destroyed a .*! \\+15 XP|SENTRY KILL!).*"));
        // A turret kill adds at least 15 XP.
        assertTrue(xp(app) >= xp + 15);
    }

    @Test
    public void deployTurretPlacesOneAtThePlayerAndSavesIt() {
        AppDriver app = onMap();

        app.click("fabDeployTurret");

        assertEquals("🤖 Sentry Turret deployed on sidewalk!", app.latestToast());
        // The turret is saved at the exact fix, with a delta of 0.
        assertEquals(LAT, saved().getPlacedTurrets().get(0).getLatitude(), 0);
        assertEquals(LON, saved().getPlacedTurrets().get(0).getLongitude(), 0);
        // The marker is checked after the tick has had time to draw it.
        app.advance(Duration.ofMillis(1500));
        assertEquals(new GeoPoint(LAT, LON), markers(app, "Sentry Turret \\(Ammo: 50/50 .*").get(0).getPosition());
    }

    @Test
    public void adminPanelTeleportsSwitchesModesAndGivesItems() {
        AppDriver app = onMap();
        // Five taps on the level label unlock the admin tools.
        for (int i = 0; i < 5; i++) app.click("txtPlayerLevel");
        flip(app, "Enable Map Long-Click Teleport  ").click("Close Tools");

        GeoPoint target = new GeoPoint(LAT + NORTH_40M, LON);
        // A one-second hold is a long press, which teleports while the switch is on.
        touch(app, drawn(app).getProjection().toPixels(target, null), Duration.ofSeconds(1));

        GeoPoint now = markers(app, "YOU .*").get(0).getPosition();
        // Within 2 m, because the pixel projection rounds the point.
        assertTrue(GeoMath.calculateDistanceMeters(now.getLatitude(), now.getLongitude(), target.getLatitude(), target.getLongitude()) < 2);
        assertTrue(app.text("txtNotificationOverlayBody").startsWith("Teleported to: 48.10"));
        // The new position is saved too.
        assertEquals(now.getLatitude(), saved().getCurrentLatitude(), 0);

        flip(app.click("btnDevPanelLink"), "Invisible Mode (Avoid Battle)  ");
        // The two mode switches exclude each other.
        assertTrue(MainActivity.isInvisibleMode && !MainActivity.isInvincibleMode);
        flip(app, "God Mode (Instant Victory)  ");
        assertTrue(MainActivity.isInvincibleMode && !MainActivity.isInvisibleMode);
        app.click("+100"); // the first row: Oak Wood
        assertEquals(100, saved().getInventoryItemQuantity("res_wood"));
    }

    @Test
    public void onlinePlayersListOpensTheProfileFromItsFirstRow() {
        AppDriver app = onMap().click("txtOnlinePlayers");
        // The shadow application records the last list popup shown, which is how the test reaches
        // it.
        ListPopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // The first row is the player's own entry, with level and class.
        assertEquals("Aria (You) - Lvl 1 knight", list.getListView().getAdapter().getItem(0));

        list.performItemClick(0);

        assertEquals(ProfileActivity.class.getName(), startedClass(app));
    }

    @Test
    public void actionLogHidesAndShowsAndTheAlertCardKeepsWhereItWasDragged() {
        AppDriver app = onMap().click("btnToggleActionLog");
        assertEquals(View.GONE, app.find("scrollActionLog").getVisibility());
        assertEquals("[SHOW]", app.text("btnToggleActionLog"));
        app.click("btnToggleActionLog");
        assertEquals(View.VISIBLE, app.find("scrollActionLog").getVisibility());

        // Flipping a switch brings up the alert card, which the drag below needs on screen.
        admin(app, "Enable Map Long-Click Teleport  ");
        View card = app.find("cardNotificationOverlay");
        assertTrue(card.isShown());
        float x = card.getX(), y = card.getY();
        long t = SystemClock.uptimeMillis();
        // A drag from (100, 100) to (130, 250) must move the card by 30 and 150 pixels.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 130, 250, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 130, 250, 0));
        assertEquals(x + 30, card.getX(), 0.5);
        assertEquals(y + 150, card.getY(), 0.5);

        // A fresh launch must place the card where it was dragged.
        AppDriver again = AppDriver.launch();
        View restored = again.current(MainActivity.class).findViewById(R.id.cardNotificationOverlay);
        assertEquals(x + 30, restored.getX(), 0.5);
        assertEquals(y + 150, restored.getY(), 0.5);
    }

    @Test
    public void markersOpenTheirDialogsAndScreens() {
        // A saved profile with a home 40 m north, a market 40 m south, an ore harvester 30 m east
        // and a wandering companion 30 m west, so that each marker can be tapped on its own.
        PlayerProfile profile = new PlayerProfile("guest_1", "Aria", "guest@realm.local", "knight");
        profile.setCurrentLatitude(LAT);
        profile.setCurrentLongitude(LON);
        profile.setPlacedHome(new PlacedHome("home_1", LAT + NORTH_40M, LON));
        profile.getPlacedMarkets().add(new PlacedMarket("market_1", LAT - NORTH_40M, LON));
        profile.getPlacedHarvesters().add(new PlacedHarvester("harv_1", "ore", LAT, LON + EAST_30M));
        NpcState npc = new NpcState("npc_1", "Bram", "fighter");
        npc.setStatus("Wandering");
        npc.setLatitude(LAT);
        npc.setLongitude(LON - EAST_30M);
        profile.getRecruitedNpcs().add(npc);
        new DatabaseManager(RuntimeEnvironment.getApplication()).savePlayerProfile(profile);
        AppDriver app = AppDriver.launch();
        grantLocation(app);
        walk(app, LAT, LON).advance(Duration.ofSeconds(2));

        tap(app, markers(app, "Cozy Home Base.*").get(0));
        assertEquals(HomeActivity.class.getName(), startedClass(app));

        tap(app, markers(app, "Trading Market Stand").get(0));
        ShadowActivity.IntentForResult market = started(app);
        assertEquals(MarketActivity.class.getName(), market.intent.getComponent().getClassName());
        assertEquals("market_1", market.intent.getStringExtra("market_id"));

        tap(app, markers(app, "Bram .*").get(0));
        app.find("Locate NPC");
        app.find("Manage Companion").performClick();
        // Idles the looper so the started screen is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NpcListActivity.class.getName(), startedClass(app));

        tap(app, markers(app, "Ore Harvester.*").get(0));
        // Retrieving returns the harvester to the inventory as a tool and removes it from the
        // placed list.
        app.click("Retrieve Cargo");
        assertEquals("Retrieved harvester and cargo!", app.latestToast());
        assertEquals(1, saved().getInventoryItemQuantity("tool_harvester_ore"));
        assertTrue(saved().getPlacedHarvesters().isEmpty());

        // A tap on the player's own spot opens the adventurer card.
        tap(app, new GeoPoint(LAT, LON));
        assertTrue(app.screen().contains("Your Adventurer"));
        // current(AvatarSelectionActivity.class) checks that Edit Character leads to avatar
        // selection.
        app.click("Edit Character").current(AvatarSelectionActivity.class);
    }

    @Test
    public void bottomButtonsOpenTheirScreensAndExitCloses() {
        AppDriver app = onMap();
        // Each button's started screen is taken before the next button is pressed.
        app.find("btnOpenInventory").performClick();
        assertEquals(InventoryActivity.class.getName(), startedClass(app));
        app.find("btnOpenCrafting").performClick();
        assertEquals(CraftingActivity.class.getName(), startedClass(app));
        app.find("btnHelpLink").performClick();
        assertEquals(HelpActivity.class.getName(), startedClass(app));

        app.click("btnExitGame");

        // Exit finishes the map, leaving no current screen.
        assertNull(app.current());
    }

    @Test
    public void versionLabelRunsTheUpdateCheckAndKeepsModChoices() {
        AppDriver app = onMap().advance(Duration.ofSeconds(1)).click("txtGameVersion");
        // Settling up to twenty times gives the update dialog time to appear.
        for (int i = 0; i < 20 && app.dialog() == null; i++) app.settle();
        assertTrue(app.screen().contains("LanteLix Updates & Addons Center"));

        // Picks the second mod in the list, index 1.
        app.click("🧩 In-Game Mods").chooseItem(1).click("Apply Mods");

        assertEquals("⚙️ Game Mods & Addons settings saved!", app.latestToast());
        // The choice must be kept under mod_turbo_speed.
        assertTrue(ModsManager.isModEnabled(app.current(), "mod_turbo_speed"));
    }
}
