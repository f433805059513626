/*
 * Drives the map screen's AR street view under Robolectric: toggling between the WebView page and
 * the map, switching by itself on motion and stillness, escaping entity data sent to the page, and
 * the taps the page sends back through its JavaScript bridge. No page script runs, so the test
 * plays the page. It fires onPageFinished itself, records every script the app evaluates, parses
 * the latest setEntities call back into JSON, and invokes bridge methods by reflection. Location
 * fixes go through the shadow LocationManager after the app clock has advanced, and
 * AppDriver.settle lets the app react before anything is asserted.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.model.MapMonster;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.GeoMath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the AR street view, from the map. The page's renderer does not run here: the test
 * plays the page (reports it loaded, reads what the app evaluates in it, taps through its bridge).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArStreetViewTest.RecordingWebView.class, instrumentedPackages = {"com.lantelix.game.location", "com.lantelix.game.model"})
public class ArStreetViewTest {
    // The start point of every test. Fixes and tap targets are offsets from it.
    private static final double LAT = 48.8566;
    private static final double LON = 2.3522;

    /** Keeps every script the app evaluates in the page, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the list outlives any one shadow instance and is shared by all tests. The
         * setup clears it, so each test sees only the scripts its own actions caused.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Still hands the script to ShadowWebView, so the shadow's usual record of the last
            // evaluated script stays intact.
            super.evaluateJavascript(script, callback);
        }
    }

    private AppDriver app;

    @Before
    public void openMapWithPageLoaded() {
        Application context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before launch, so the map screen starts with
        // location access.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app = AppDriver.launchToMap("Aria");
        WebView web = web();
        // The page never really loads here, so the test reports it finished through the WebView
        // client, using the URL the view last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A still fix places the player at the start point. Scripts sent so far are then dropped,
        // leaving only what later actions send.
        fix(LAT, LON, 0f, 0f);
        RecordingWebView.scripts.clear();
    }

    private WebView web() {
        return app.current(MainActivity.class).findViewById(R.id.arStreetWebView);
    }

    private MapView map() {
        return app.current(MainActivity.class).findViewById(R.id.mapView);
    }

    private PlayerProfile profile() {
        return UserSession.getInstance().getActiveProfile();
    }

    /** A GPS fix, as the location service delivers it (a second after the last; the app asks for one each 800 ms). */
    private void fix(double lat, double lon, float bearing, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setBearing(bearing);
        location.setSpeed(speed);
        // GPS fixes carry bearing and speed, have 5 m accuracy, and arrive one second after the
        // previous fix.
        deliver(location, lat, lon, 5f, 1);
    }

    /** A fix from the network provider, which gives no speed, after the given seconds. */
    private void networkFix(double lat, double lon, int afterSeconds) {
        // Network fixes have 40 m accuracy and no bearing or speed.
        deliver(new Location(LocationManager.NETWORK_PROVIDER), lat, lon, 40f, afterSeconds);
    }

    private void deliver(Location location, double lat, double lon, float accuracy, int afterSeconds) {
        // The clock advances first, so the wall and elapsed-realtime stamps read below are later
        // than the previous fix's.
        app.advance(Duration.ofSeconds(afterSeconds));
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Lets the app handle the fix and run what it posts before the caller asserts.
        app.settle();
    }

    /** The four lists of the latest window.setEntities call: nodes, powerups, monsters, turrets. */
    private JSONArray[] entities() throws Exception {
        String call = null;
        for (String script : RecordingWebView.scripts) {
            // Keeps overwriting on each match, so the last setEntities call wins.
            if (script.startsWith("if (window.setEntities) window.setEntities('")) call = script;
        }
        assertNotNull("the page got no entities", call);
        // Takes the text between the first "('" and the last "');", then splits it on "', '" into
        // the four single-quoted arguments.
        String args = call.substring(call.indexOf("('") + 2, call.lastIndexOf("');"));
        String[] parts = args.split("', '");
        JSONArray[] lists = new JSONArray[4];
        // Each argument is unescaped as the page's script would read it before JSON parsing, so
        // quotes and backslashes inside names survive the round trip.
        for (int i = 0; i < 4; i++) lists[i] = new JSONArray(jsStringLiteral(parts[i]));
        return lists;
    }

    /** The text of a single-quoted JS string literal, as the page's script reads it. */
    private static String jsStringLiteral(String source) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '\\') {
                c = source.charAt(++i);
                if (c == 'n') c = '\n';
                else if (c == 'u') {
                    c = (char) Integer.parseInt(source.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    /** A tap in the page: calls the bridge method the page's script calls, as the page's thread does. */
    private void callBridge(String method, String id) throws Exception {
        // The object the app registered under the name AndroidBridge, the name the page's script
        // calls.
        Object bridge = shadowOf(web()).getJavascriptInterface("AndroidBridge");
        Method call = bridge.getClass().getMethod(method, String.class);
        // A method without @JavascriptInterface fails the test, since a real page could not call
        // it.
        assertNotNull(method + " is not open to the page", call.getAnnotation(JavascriptInterface.class));
        // Lets the method be invoked even when the bridge's class is not public.
        call.setAccessible(true);
        // Called on the test thread with no settle. tap adds the settle for posted work, while the
        // monster test idles only the main looper.
        call.invoke(bridge, id);
    }

    private void tap(String method, String id) throws Exception {
        callBridge(method, id);
        app.settle();
    }

    private JSONObject regenerationPowerup() throws Exception {
        // Index 1 is the powerups list. Null means no uncollected Regeneration powerup yet, so the
        // caller keeps walking.
        JSONArray powerups = entities()[1];
        for (int i = 0; i < powerups.length(); i++) {
            JSONObject p = powerups.getJSONObject(i);
            if (p.getJSONObject("type").getString("displayName").equals("Regeneration") && !p.getBoolean("isCollected")) return p;
        }
        return null;
    }

    private int held(String itemName) {
        // Sums every stack with this display name, since nodes in the page name their item but the
        // check reads the profile.
        return profile().getInventory().stream().filter(it -> it.getName().equals(itemName)).mapToInt(it -> it.getQuantity()).sum();
    }

    private String alert() {
        return app.text("txtNotificationOverlayBody");
    }

    @Test
    public void toggleShowsTheStreetPageWithPoseAndEntitiesAndBackTheMapCentredOnThePlayer() throws Exception {
        String url = shadowOf(web()).getLastLoadedUrl();
        assertEquals("file:///android_asset/street_ar_3d/index.html", url);
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            // The asset page must define the functions whose calls the app evaluates, or those
            // scripts would do nothing in a real page.
            assertTrue(html.contains("window.updatePlayerPose = function (lat, lon, heading, speed)"));
            assertTrue(html.contains("window.setEntities = function (nodesJson, powerupsJson, monstersJson, turretsJson)"));
        }
        // Moves the centre off the player first, so the check after toggling back proves the map
        // recentres on the player.
        map().getController().setCenter(new GeoPoint(LAT + 0.01, LON));

        app.click("fabToggleViewMode");

        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.GONE, map().getVisibility());
        assertEquals("👁️ 3D AR STREET", app.text("txtViewModeBadge"));
        // Entering the street view sends the setup fix's position with heading and speed 0.0.
        assertTrue(RecordingWebView.scripts.contains("if (window.updatePlayerPose) window.updatePlayerPose(" + LAT + ", " + LON + ", 0.0, 0.0);"));
        assertEquals(12, entities()[0].length());

        // The extra two seconds let any delayed work on the return finish before the map centre is
        // read.
        app.click("fabToggleViewMode").advance(Duration.ofSeconds(2));

        assertEquals(View.GONE, web().getVisibility());
        assertEquals(View.VISIBLE, map().getVisibility());
        assertEquals("🗺️ OVERHEAD MAP", app.text("txtViewModeBadge"));
        IGeoPoint centre = map().getMapCenter();
        assertEquals(LAT, centre.getLatitude(), 1e-5);
        assertEquals(LON, centre.getLongitude(), 1e-5);
    }

    @Test
    public void namesWithQuotesAndBackslashesReachThePageAsTheyAre() throws Exception {
        app.click("fabToggleViewMode");
        // As Java text, this holds double quotes, a backslash and a single quote, all of which
        // need escaping inside a single-quoted JS literal.
        String name = "The \"Grey\" Ogre \\ of O'Hara";

        ((ArStreetWebView) web()).setEntities(null, null, List.of(new MapMonster("m1", name, "orc", LAT, LON, 20f, 100, 10)), null);
        app.settle();

        assertEquals(name, entities()[2].getJSONObject(0).getString("name"));
    }

    @Test
    public void motionSwitchesToTheStreetViewAndAMinuteStillBackToTheMap() {
        // One fix at 1.5 m/s, 0.0001° north, counts as motion and switches to the street view
        // without a tap.
        fix(LAT + 0.0001, LON, 0f, 1.5f);

        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals("👁️ 3D AR STREET", app.text("txtViewModeBadge"));
        assertEquals("🚶 Motion Detected: Switched back to First-Person 3D Street View!", alert());

        // Still on the street view after 50 s of stillness, and on the map by 62 s.
        app.advance(Duration.ofSeconds(50));
        assertEquals(View.VISIBLE, web().getVisibility());
        app.advance(Duration.ofSeconds(12));

        assertEquals(View.GONE, web().getVisibility());
        assertEquals(View.VISIBLE, map().getVisibility());
        assertEquals("⏱️ Stationary for 60s: Switched to Overhead Map View! Walk/drive to return to 3D Street.", alert());
    }

    @Test
    public void standingStillCountsWhenOnlyTheNetworkOrBothProvidersGiveFixes() {
        // Divides 30 m by the metres in one degree of latitude to get the offset in degrees.
        double farther = LAT + 0.0001 + 30 / 111_195.0; // 30 m on: where the network places the same spot
        // The GPS gives out after walking; the network's fixes carry no speed.
        fix(LAT + 0.0001, LON, 0f, 1.5f);
        // Thirteen network fixes 5 s apart, 65 s in all, at the walked spot. With no speed given,
        // stillness must be judged from position alone.
        for (int s = 0; s < 65; s += 5) networkFix(LAT + 0.0001, LON, 5);
        assertEquals(View.GONE, web().getVisibility());

        // Walking again, then still, with GPS and network fixes taking turns.
        fix(LAT + 0.0002, LON, 0f, 1.5f);
        assertEquals(View.VISIBLE, web().getVisibility());
        // Each round is a still GPS fix, then 4 s later a network fix 30 m off. The test expects
        // this offset between providers not to count as motion.
        for (int s = 0; s < 65; s += 5) {
            fix(LAT + 0.0002, LON, 0f, 0f);
            networkFix(farther + 0.0001, LON, 4);
        }
        assertEquals(View.GONE, web().getVisibility());
    }

    @Test
    public void tapOnAResourceGathersItOnlyWithinReach() throws Exception {
        app.click("fabToggleViewMode");
        JSONObject node = null;
        JSONArray nodes = entities()[0];
        for (int i = 0; i < nodes.length() && node == null; i++) {
            JSONObject n = nodes.getJSONObject(i);
            // Takes the first node farther than 50 m, so the first tap is out of reach.
            if (GeoMath.calculateDistanceMeters(LAT, LON, n.getDouble("latitude"), n.getDouble("longitude")) > 50) node = n;
        }
        String name = node.getJSONObject("containedItem").getString("name");
        int held = held(name);
        // Drains the toasts shown so far, so the next call returns only what the tap shows.
        app.newToasts();

        tap("onResourceClicked", node.getString("nodeId"));
        assertEquals(List.of("Walk closer to reach " + name + "!"), app.newToasts());

        // Standing on the node's own coordinates puts it within reach.
        fix(node.getDouble("latitude"), node.getDouble("longitude"), 0f, 1f);
        tap("onResourceClicked", node.getString("nodeId"));

        assertEquals(List.of("✨ Picked up: " + name + " (x5)!"), app.newToasts());
        assertEquals(held + 5, held(name));
    }

    @Test
    public void tapOnAPowerupWithinOneAndAHalfReachCollectsItAndRegenerationHeals() throws Exception {
        app.click("fabToggleViewMode");
        JSONObject powerup;
        // Walks north each round and waits 25 s until an uncollected Regeneration powerup is
        // listed, giving up after 60 walks.
        for (int walks = 0; (powerup = regenerationPowerup()) == null; walks++) {
            assertTrue("no Regeneration powerup came", walks < 60);
            // 220 m on, the powerups stay behind (150 m) and a new one comes (one each 25 s).
            fix(LAT + 0.002 * (walks + 1), LON, 0f, 1.5f);
            app.advance(Duration.ofSeconds(25));
        }
        // 50 m south of it: beyond the 40 m reach, within 1.5 times it.
        fix(powerup.getDouble("latitude") - 50 / 111_195.0, powerup.getDouble("longitude"), 0f, 1f);
        // The player must be below full HP, or healing could not raise it.
        profile().setCurrentHp(50); // hurt, as after a fight
        app.newToasts();

        tap("onPowerupClicked", powerup.getString("powerupId"));
        assertEquals(List.of("💖 Activated: Regeneration (Heal +10 HP/sec)!"), app.newToasts());
        // Lets the timed effect run for 1.5 s, so the banner shows and HP rises.
        app.advance(Duration.ofMillis(1500));

        assertTrue(app.text("txtActivePowerupBanner").startsWith("💖 Regeneration ("));
        assertTrue(profile().getCurrentHp() > 50);
    }

    @Test
    public void tapOnATurretShowsItsInfoAndOnAMonsterOpensItsEncounter() throws Exception {
        // Deploys a turret from the map button and waits so it reaches the page's turret list.
        app.click("fabToggleViewMode").click("fabDeployTurret").advance(Duration.ofMillis(1500));
        String turret = entities()[3].getJSONObject(0).getString("turretId");

        tap("onTurretClicked", turret);

        assertEquals("🤖 Sentry Defense Turret", ((TextView) app.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Turret ID: " + turret + "\nAmmo: "));
        app.dialog().dismiss();

        // Monsters come over time, so this waits in 5 s steps for up to 20 tries.
        for (int waits = 0; entities()[2].length() == 0; waits++) {
            assertTrue("no monster came", waits < 20);
            app.advance(Duration.ofSeconds(5));
        }
        String monster = entities()[2].getJSONObject(0).getString("id");
        callBridge("onMonsterClicked", monster);
        // Only the main looper runs here: the battle screen (BattleActivity and its layout) is not followed.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the intent the tap started, checking its target class and the monster_id extra.
        Intent battle = shadowOf(app.current()).peekNextStartedActivityForResult().intent;
        assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
        assertEquals(monster, battle.getStringExtra("monster_id"));
    }

    @Test
    public void locationFixesKeepThePagesPoseAndTheSpeedAndHeadingLabels() {
        // Two fixes heading east at 5 m/s. Both poses reach the page, and the labels show the
        // latest: 5 m/s is about 11.2 mph, shown as 11, and 90° shows as E.
        fix(LAT + 0.0005, LON, 90f, 5f);
        fix(LAT + 0.0005, LON + 0.0007, 90f, 5f);

        List<String> scripts = RecordingWebView.scripts;
        assertTrue(scripts.contains("if (window.updatePlayerPose) window.updatePlayerPose(" + (LAT + 0.0005) + ", " + (LON + 0.0007) + ", 90.0, 5.0);"));
        assertTrue(scripts.contains("if (window.updatePlayerPose) window.updatePlayerPose(" + (LAT + 0.0005) + ", " + LON + ", 90.0, 5.0);"));
        assertEquals("⚡ 11 mph", app.text("txtSpeedometer"));
        assertEquals("🧭 90° E", app.text("txtCompassHeading"));
    }
}
