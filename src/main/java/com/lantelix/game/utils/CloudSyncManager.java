/*
 * Reconciles the player profile kept in local storage with the copy held by db.php on the app
 * host, then publishes the chosen profile to UserSession. checkAndSyncProfile loads the local
 * profile on the calling thread and fetches the cloud copy on a background thread. It then posts
 * to the main looper, which either shows a conflict dialog or chooses a profile directly, and each
 * path ends by setting the active profile and calling the callback. saveToCloudAsync uploads a
 * profile as JSON on a fire-and-forget thread; it backs the choices made here and can also be
 * called on its own.
 */
package com.lantelix.game.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.PlayerProfile;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CloudSyncManager {

    private static String baseUrl() { return Constants.appHost() + "/db.php"; }
    /**
     * A single Gson instance is shared by the background threads that parse replies and serialize
     * uploads.
     */
    private static final Gson gson = new Gson();

    public interface SyncCallback {
        void onSyncComplete(PlayerProfile selectedProfile);
    }

    /**
     * Reads local storage on the caller's thread, and the callback always runs on the main thread.
     * With a 200 reply: if both profiles exist and conflict, the player picks in a dialog; a cloud
     * profile alone, or one that agrees with local, is saved locally; a local profile alone is
     * uploaded; with neither, a new profile is saved and uploaded. If the fetch fails, the local
     * profile or an unsaved new one is used.
     */
    public static void checkAndSyncProfile(final Activity activity, final String playerId, final SyncCallback callback) {
        final DatabaseManager dbManager = new DatabaseManager(activity);
        final PlayerProfile localProfile = dbManager.loadPlayerProfile();

        new Thread(() -> {
            try {
                URL url = new URL(baseUrl() + "?action=get&player_id=" + URLEncoder.encode(playerId, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestMethod("GET");

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    String jsonStr = sb.toString().trim();
                    final PlayerProfile cloudProfile;
                    // An empty body, or any reply containing "error", counts as no cloud profile,
                    // which leads to uploading the local one.
                    if (jsonStr.isEmpty() || jsonStr.contains("\"error\"")) {
                        cloudProfile = null;
                    } else {
                        // An unreadable reply throws to the failed-fetch path below, so it overwrites nothing
                        cloudProfile = gson.fromJson(jsonStr, PlayerProfile.class);
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        // When both profiles exist and isConflict finds no difference, the cloud
                        // copy is taken without asking.
                        if (cloudProfile != null && localProfile != null && isConflict(localProfile, cloudProfile)) {
                            showConflictDialog(activity, playerId, localProfile, cloudProfile, dbManager, callback);
                        } else {
                            if (cloudProfile != null) {
                                // The device's last position replaces the cloud's unless either
                                // local coordinate is exactly 0.0, which is read as unset. For
                                // example, a local position of (48.1, 0.0) does not replace the
                                // cloud position.
                                if (localProfile != null && localProfile.getCurrentLatitude() != 0.0 && localProfile.getCurrentLongitude() != 0.0) {
                                    cloudProfile.setCurrentLatitude(localProfile.getCurrentLatitude());
                                    cloudProfile.setCurrentLongitude(localProfile.getCurrentLongitude());
                                }
                                dbManager.savePlayerProfile(cloudProfile);
                                UserSession.getInstance().setActiveProfile(cloudProfile);
                                if (callback != null) callback.onSyncComplete(cloudProfile);
                            } else if (localProfile != null) {
                                // The upload runs in the background, and the callback does not
                                // wait for it.
                                saveToCloudAsync(playerId, localProfile);
                                UserSession.getInstance().setActiveProfile(localProfile);
                                if (callback != null) callback.onSyncComplete(localProfile);
                            } else {
                                PlayerProfile fresh = new PlayerProfile();
                                dbManager.savePlayerProfile(fresh);
                                saveToCloudAsync(playerId, fresh);
                                UserSession.getInstance().setActiveProfile(fresh);
                                if (callback != null) callback.onSyncComplete(fresh);
                            }
                        }
                    });

                } else {
                    // A non-200 reply leaves both stores untouched, and the local profile is used
                    // as stored.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (localProfile != null) {
                            UserSession.getInstance().setActiveProfile(localProfile);
                            if (callback != null) callback.onSyncComplete(localProfile);
                        } else {
                            // Nothing stored and no cloud reply: play on with a new profile, not uploaded
                            PlayerProfile fresh = new PlayerProfile();
                            UserSession.getInstance().setActiveProfile(fresh);
                            if (callback != null) callback.onSyncComplete(fresh);
                        }
                    });
                }
            } catch (Exception e) {
                // Network errors, bad URLs and unparsable JSON all end here and take the same
                // fallback as a non-200 reply.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (localProfile != null) {
                        UserSession.getInstance().setActiveProfile(localProfile);
                        if (callback != null) callback.onSyncComplete(localProfile);
                    } else {
                        // Nothing stored and no cloud reply: play on with a new profile, not uploaded
                        PlayerProfile fresh = new PlayerProfile();
                        UserSession.getInstance().setActiveProfile(fresh);
                        if (callback != null) callback.onSyncComplete(fresh);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when the levels differ, experience differs by more than 10, the inventory or
     * recruited-NPC counts differ, or the positions are more than 500 m apart. For example, 1200
     * against 1208 XP with all else equal is not a conflict, but 1200 against 1211 is. Only counts
     * are compared, so different items in equal numbers pass.
     */
    private static boolean isConflict(PlayerProfile local, PlayerProfile cloud) {
        if (local.getLevel() != cloud.getLevel()) return true;
        if (Math.abs(local.getExperiencePoints() - cloud.getExperiencePoints()) > 10) return true;
        if (local.getInventory().size() != cloud.getInventory().size()) return true;
        if (local.getRecruitedNpcs().size() != cloud.getRecruitedNpcs().size()) return true;
        double localLat = local.getCurrentLatitude();
        double localLng = local.getCurrentLongitude();
        double cloudLat = cloud.getCurrentLatitude();
        double cloudLng = cloud.getCurrentLongitude();
        double dist = GeoMath.calculateDistanceMeters(localLat, localLng, cloudLat, cloudLng);
        return dist > 500.0;
    }

    /**
     * Because the dialog cannot be cancelled, the callback runs only when the player picks a side.
     * Choosing the cloud copy overwrites local storage only. Keeping the local copy starts the
     * upload and saves locally, and the toast appears without waiting for the upload to finish.
     */
    private static void showConflictDialog(final Activity activity, final String playerId, 
                                           final PlayerProfile local, final PlayerProfile cloud,
                                           final DatabaseManager dbManager,
                                           final SyncCallback callback) {
        String msg = "A profile for your account already exists in the Cloud Database with different stats/loot:\n\n" +
                "☁️ Cloud Database:\n" +
                "• Level: Lvl " + cloud.getLevel() + " " + cloud.getAvatarId().toUpperCase() + "\n" +
                "• Backpack: " + cloud.getInventory().size() + " item types\n" +
                "• Allies: " + cloud.getRecruitedNpcs().size() + " recruited\n\n" +
                "📱 Local Device:\n" +
                "• Level: Lvl " + local.getLevel() + " " + local.getAvatarId().toUpperCase() + "\n" +
                "• Backpack: " + local.getInventory().size() + " item types\n" +
                "• Allies: " + local.getRecruitedNpcs().size() + " recruited\n\n" +
                "Which profile would you like to continue playing with?";

        new AlertDialog.Builder(activity)
                .setTitle("⚠️ Profile Sync Conflict")
                .setMessage(msg)
                .setPositiveButton("☁️ Use Cloud Profile", (dialog, which) -> {
                    dbManager.savePlayerProfile(cloud);
                    UserSession.getInstance().setActiveProfile(cloud);
                    Toast.makeText(activity, "Loaded Cloud Database profile!", Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onSyncComplete(cloud);
                })
                .setNegativeButton("📱 Keep Local Profile", (dialog, which) -> {
                    saveToCloudAsync(playerId, local);
                    dbManager.savePlayerProfile(local);
                    UserSession.getInstance().setActiveProfile(local);
                    Toast.makeText(activity, "Overwrote Cloud with Local profile!", Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onSyncComplete(local);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Serializes the profile with Gson and POSTs it as UTF-8 JSON to db.php?action=save. Errors
     * are only printed, and the caller never learns the outcome.
     */
    public static void saveToCloudAsync(String playerId, PlayerProfile profile) {
        new Thread(() -> {
            try {
                URL url = new URL(baseUrl() + "?action=save&player_id=" + URLEncoder.encode(playerId, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                String json = gson.toJson(profile);
                OutputStream os = conn.getOutputStream();
                os.write(json.getBytes("UTF-8"));
                os.close();

                // Reading the response code completes the exchange, but the code itself is not
                // checked.
                conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
