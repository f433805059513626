package com.lantelix.game.utils;

import java.net.URL;
import java.net.URLEncoder;

public class CloudSyncManager {

    private static String baseUrl() { return Constants.appHost() + "/db.php"; }
    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    public interface SyncCallback {
        void onSyncComplete(com.lantelix.game.model.PlayerProfile selectedProfile);
    }

    public static void checkAndSyncProfile(final android.app.Activity activity, final String playerId, final SyncCallback callback) {
        final com.lantelix.game.database.DatabaseManager dbManager = new com.lantelix.game.database.DatabaseManager(activity);
        final com.lantelix.game.model.PlayerProfile localProfile = dbManager.loadPlayerProfile();

        new Thread(() -> {
            try {
                URL url = new URL(baseUrl() + "?action=get&player_id=" + URLEncoder.encode(playerId, "UTF-8"));
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestMethod("GET");

                if (conn.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
                    java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    String jsonStr = sb.toString().trim();
                    final com.lantelix.game.model.PlayerProfile cloudProfile;
                    if (jsonStr.isEmpty() || jsonStr.contains("\"error\"")) {
                        cloudProfile = null;
                    } else {
                        com.lantelix.game.model.PlayerProfile parsed = null;
                        try {
                            parsed = gson.fromJson(jsonStr, com.lantelix.game.model.PlayerProfile.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unreadable reply is a failed fetch, not an empty cloud to overwrite
                            throw e;
                        }
                        cloudProfile = parsed;
                    }

                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        if (cloudProfile != null && localProfile != null && isConflict(localProfile, cloudProfile)) {
                            showConflictDialog(activity, playerId, localProfile, cloudProfile, dbManager, callback);
                        } else {
                            if (cloudProfile != null) {
                                if (localProfile != null && localProfile.getCurrentLatitude() != 0.0 && localProfile.getCurrentLongitude() != 0.0) {
                                    cloudProfile.setCurrentLatitude(localProfile.getCurrentLatitude());
                                    cloudProfile.setCurrentLongitude(localProfile.getCurrentLongitude());
                                }
                                dbManager.savePlayerProfile(cloudProfile);
                                com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(cloudProfile);
                                if (callback != null) callback.onSyncComplete(cloudProfile);
                            } else if (localProfile != null) {
                                saveToCloudAsync(playerId, localProfile);
                                com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(localProfile);
                                if (callback != null) callback.onSyncComplete(localProfile);
                            } else {
                                com.lantelix.game.model.PlayerProfile fresh = new com.lantelix.game.model.PlayerProfile();
                                dbManager.savePlayerProfile(fresh);
                                saveToCloudAsync(playerId, fresh);
                                com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(fresh);
                                if (callback != null) callback.onSyncComplete(fresh);
                            }
                        }
                    });

                } else {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        if (localProfile != null) {
                            com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(localProfile);
                            if (callback != null) callback.onSyncComplete(localProfile);
                        } else {
                            // Nothing stored and no cloud reply: play on with a new profile, not uploaded
                            com.lantelix.game.model.PlayerProfile fresh = new com.lantelix.game.model.PlayerProfile();
                            com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(fresh);
                            if (callback != null) callback.onSyncComplete(fresh);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    if (localProfile != null) {
                        com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(localProfile);
                        if (callback != null) callback.onSyncComplete(localProfile);
                    } else {
                        // Nothing stored and no cloud reply: play on with a new profile, not uploaded
                        com.lantelix.game.model.PlayerProfile fresh = new com.lantelix.game.model.PlayerProfile();
                        com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(fresh);
                        if (callback != null) callback.onSyncComplete(fresh);
                    }
                });
            }
        }).start();
    }

    private static boolean isConflict(com.lantelix.game.model.PlayerProfile local, com.lantelix.game.model.PlayerProfile cloud) {
        if (local.getLevel() != cloud.getLevel()) return true;
        if (Math.abs(local.getExperiencePoints() - cloud.getExperiencePoints()) > 10) return true;
        if (local.getInventory().size() != cloud.getInventory().size()) return true;
        if (local.getRecruitedNpcs().size() != cloud.getRecruitedNpcs().size()) return true;
        double localLat = local.getCurrentLatitude();
        double localLng = local.getCurrentLongitude();
        double cloudLat = cloud.getCurrentLatitude();
        double cloudLng = cloud.getCurrentLongitude();
        double dist = com.lantelix.game.utils.GeoMath.calculateDistanceMeters(localLat, localLng, cloudLat, cloudLng);
        return dist > 500.0;
    }

    private static void showConflictDialog(final android.app.Activity activity, final String playerId, 
                                           final com.lantelix.game.model.PlayerProfile local, final com.lantelix.game.model.PlayerProfile cloud,
                                           final com.lantelix.game.database.DatabaseManager dbManager,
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

        new android.app.AlertDialog.Builder(activity)
                .setTitle("⚠️ Profile Sync Conflict")
                .setMessage(msg)
                .setPositiveButton("☁️ Use Cloud Profile", (dialog, which) -> {
                    dbManager.savePlayerProfile(cloud);
                    com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(cloud);
                    android.widget.Toast.makeText(activity, "Loaded Cloud Database profile!", android.widget.Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onSyncComplete(cloud);
                })
                .setNegativeButton("📱 Keep Local Profile", (dialog, which) -> {
                    saveToCloudAsync(playerId, local);
                    dbManager.savePlayerProfile(local);
                    com.lantelix.game.auth.UserSession.getInstance().setActiveProfile(local);
                    android.widget.Toast.makeText(activity, "Overwrote Cloud with Local profile!", android.widget.Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onSyncComplete(local);
                })
                .setCancelable(false)
                .show();
    }

    public static void saveToCloudAsync(String playerId, com.lantelix.game.model.PlayerProfile profile) {
        new Thread(() -> {
            try {
                URL url = new URL(baseUrl() + "?action=save&player_id=" + URLEncoder.encode(playerId, "UTF-8"));
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                String json = gson.toJson(profile);
                java.io.OutputStream os = conn.getOutputStream();
                os.write(json.getBytes("UTF-8"));
                os.close();

                conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
