/*
 * Holds app-wide settings that other classes read statically: preference keys, the host lookup, a
 * default map center, spawn and gather radii, a resource cap, and AI endpoint settings.
 */
package com.lantelix.game.utils;

/**
 * Game-wide configurations and constants.
 */
public class Constants {
    // Shared Preferences keys
    public static final String PREF_NAME = "lantelix_game_prefs";
    public static final String KEY_USER_PROFILE = "key_user_profile";
    public static final String KEY_INVENTORY_JSON = "key_inventory_json";
    public static final String KEY_LOGGED_IN = "key_logged_in";

    // The app's web host (version, APK, changelog, profile store db.php), read at each use;
    // -Dlantelix.host=http://127.0.0.1:8077 points the app at the stand-in in stubs/app-host
    public static String appHost() {
        // Reads the lantelix.host system property on every call and falls back to the built-in
        // host when it is unset. Because every URL is built through this method, a property
        // changed while the app runs affects the next URL.
        return System.getProperty("lantelix.host", "https://app-host.example");
    }

    // Default map center coordinates
    public static final double DEFAULT_LATITUDE = 37.7749; // San Francisco
    public static final double DEFAULT_LONGITUDE = -122.4194;

    // Radii and resource limits
    public static final double SPAWN_RADIUS_METERS = 150.0;
    public static final double GATHER_RADIUS_METERS = 40.0;
    public static final int MAX_MAP_RESOURCES = 12;

    // AI Integration Keys
    public static final String GEMINI_API_KEY = "YOUR_GEMINI_API_KEY_HERE"; // Placeholder; replace with a real Gemini API key
    public static final String GEMINI_API_URL = "https://generativelanguage.googleapis.com/v1beta/models/gemini-1.5-flash:generateContent";
}
