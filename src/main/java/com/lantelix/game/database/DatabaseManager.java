package com.lantelix.game.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.Constants;
import com.google.gson.Gson;

/**
 * Wraps one private SharedPreferences file that holds the player profile as Gson JSON and a
 * logged-in flag.
 */
public class DatabaseManager {
    private Context context;
    private SharedPreferences prefs;
    private Gson gson;

    public DatabaseManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Saves the player profile as JSON and marks the player as logged in.
     */
    public void savePlayerProfile(PlayerProfile profile) {
        // A null profile writes nothing, so the stored profile and the logged-in flag stay as they
        // were.
        if (profile == null) return;
        String json = gson.toJson(profile);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.KEY_USER_PROFILE, json);
        editor.putBoolean(Constants.KEY_LOGGED_IN, true);
        // Both keys go in one edit, so they are saved together; apply() writes to disk in the
        // background.
        editor.apply();
    }

    /**
     * Reads the player profile back from the device's local storage.
     */
    public PlayerProfile loadPlayerProfile() {
        String json = prefs.getString(Constants.KEY_USER_PROFILE, null);
        // An empty stored string is treated the same as having no profile.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, PlayerProfile.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the stored profile and marks the player as logged out.
     */
    public void clearSavedState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.KEY_USER_PROFILE);
        // The flag is set to false rather than removed, so it still reads as logged out.
        editor.putBoolean(Constants.KEY_LOGGED_IN, false);
        editor.apply();
    }
}
