/*
 * Checks the app host for a newer build, shows either an update prompt or an up-to-date center
 * dialog, and downloads and installs the APK through the system DownloadManager. checkForUpdates
 * fetches version data on a background thread, trying the static JSON file first and the PHP
 * endpoint second, then posts to the main looper to pick a dialog by comparing version codes. Both
 * dialogs lead to downloadAndInstall, which enqueues the download and registers a receiver that
 * checks the finished file's signatures before handing it to the system installer. Two static
 * fields are shared by every caller: a timestamp that throttles repeated checks, and the open
 * update dialog, which keeps a second one from opening.
 */
package com.lantelix.game.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lantelix.game.ui.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class AutoUpdateManager {

    // Built from Constants.appHost() at each use, so the setting can change while the app runs
    public static String defaultApkUrl() { return Constants.appHost() + "/LanteLix.apk"; }
    public static String webEditionUrl() { return Constants.appHost() + "/"; }
    public static String changelogUrl() { return Constants.appHost() + "/changelog.html"; }

    private static String staticVersionUrl() { return Constants.appHost() + "/version.json"; }
    private static String phpVersionUrl() { return Constants.appHost() + "/db.php?action=version"; }
    /**
     * Epoch milliseconds of the last accepted check. It starts at 0, so the first call always
     * passes the 800 ms throttle. It is read and written only on the calling thread in
     * checkForUpdates.
     */
    private static long lastCheckTimestampMs = 0;
    /**
     * Holds the update-available dialog while it is open. Each of its buttons sets this back to
     * null, and checkForUpdates and showUpdateAvailableDialog do nothing while it is showing.
     */
    private static AlertDialog activeUpdateDialog = null;

    /**
     * Starts an asynchronous check and returns at once. With silentIfLatest set, no UI appears
     * unless a newer build is found. Calls within 800 ms of the last accepted one are dropped:
     * after a call at t=500, a call at t=1000 returns early, while one at t=1300 goes ahead and
     * becomes the new mark.
     */
    public static void checkForUpdates(Context context, boolean silentIfLatest) {
        long now = System.currentTimeMillis();
        if (now - lastCheckTimestampMs < 800) return;
        lastCheckTimestampMs = now;

        // The timestamp has already moved by this point, so a check skipped here still resets the
        // 800 ms window.
        if (activeUpdateDialog != null && activeUpdateDialog.isShowing()) return;

        if (context instanceof MainActivity && !silentIfLatest) {
            ((MainActivity) context).logAction("📡 Checking server for game updates & mods...");
        }

        new Thread(() -> {
            // These fallbacks apply if the package lookup throws. They also seed the remote values
            // below, so a failed lookup combined with a failed fetch compares equal and shows no
            // update.
            int currentVersionCode = 22;
            String currentVersionName = "2.1.1";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                currentVersionCode = pInfo.versionCode;
                currentVersionName = pInfo.versionName;
            } catch (Exception ignored) {}

            // The remote values start equal to the local ones. If neither endpoint answers, the
            // codes match and the update prompt never opens.
            int remoteVersionCode = currentVersionCode;
            String remoteVersionName = currentVersionName;
            String apkUrl = defaultApkUrl();
            String changelog = defaultChangelog();

            String[] targets = {
                    staticVersionUrl(),
                    phpVersionUrl()
            };

            // The targets are tried in order, and the loop stops at the first one that returns 200
            // with an object-shaped body. A non-200 code, an exception or a non-object body, such
            // as an HTML error page, falls through to the next target.
            for (String target : targets) {
                try {
                    // Cache-busting parameter, appended to any existing query string
                    URL url = new URL(target + (target.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(4000);
                    conn.setReadTimeout(4000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 15; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 LanteLix-Android");
                    conn.setRequestProperty("Accept", "application/json, */*");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) sb.append(line);
                        reader.close();

                        String body = sb.toString().trim();
                        // This shape check skips a body like "<html>..." without throwing. Missing
                        // keys keep the values already held: a reply of {"versionCode":25} changes
                        // only the code and keeps the default APK URL and changelog.
                        if (body.startsWith("{") && body.endsWith("}")) {
                            JSONObject json = new JSONObject(body);
                            remoteVersionCode = json.optInt("versionCode", remoteVersionCode);
                            remoteVersionName = json.optString("versionName", remoteVersionName);
                            apkUrl = json.optString("apkUrl", apkUrl);
                            changelog = json.optString("changelog", changelog);
                            break;
                        }
                    }
                } catch (Exception ignored) {}
            }

            final int finalRemoteCode = remoteVersionCode;
            final String finalRemoteName = remoteVersionName;
            final String finalApkUrl = apkUrl;
            final String finalChangelog = changelog;
            final String finalLocalName = currentVersionName;
            final int finalLocalCode = currentVersionCode;

            // Dialogs must be built on the main thread, so the decision is posted to the main
            // looper. Only the version code decides: remote 23 against local 22 shows the update
            // prompt, while an equal or lower code counts as up to date whatever the names say.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (finalRemoteCode > finalLocalCode) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).logAction("🚀 Update Available: v" + finalRemoteName + " — showing update dialog.");
                    }
                    showUpdateAvailableDialog(context, finalLocalName, finalRemoteName, finalChangelog, finalApkUrl);
                } else {
                    if (!silentIfLatest) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).logAction("✔️ LanteLix is up-to-date! Running v" + finalLocalName + ".");
                        }
                        showUpdatesAndModsCenterDialog(context, finalLocalName, finalRemoteName, finalChangelog, finalApkUrl);
                    }
                }
            });

        }).start();
    }

    /**
     * Puts the APK in the external cache through DownloadManager and registers a receiver for this
     * download's id. It shows a Toast directly, so it must run on a thread with a Looper, as the
     * dialog buttons do.
     */
    public static void downloadAndInstall(Context context, String apkUrl) {
        File destination = new File(context.getExternalCacheDir(), "LanteLix-update.apk");
        // Removes any earlier copy, so the file checked and installed later is the one this
        // download wrote.
        if (destination.exists()) destination.delete();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                .setTitle("LanteLix Update")
                .setDescription("Downloading latest LanteLix.apk...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(destination))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);

        Toast.makeText(context, "📥 Downloading LanteLix update... Check notification bar.", Toast.LENGTH_LONG).show();
        if (context instanceof MainActivity) {
            ((MainActivity) context).logAction("📥 Downloading LanteLix.apk via DownloadManager (ID: " + downloadId + ")...");
        }

        // This receiver fires for every finished download on the device, and the id comparison
        // filters out the others. Once it has handled its own id it unregisters itself, whether
        // the download succeeded or not, even when the query returns no row.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor cursor = manager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // A missing status column counts as a failure, so index -1 is never read.
                        int status = DownloadManager.STATUS_FAILED;
                        if (columnIndex != -1) {
                            status = cursor.getInt(columnIndex);
                        }
                        // Installation needs both a successful status and signatures that match
                        // the running app. If either check fails, the player sees the same
                        // "Download failed" toast.
                        if (status == DownloadManager.STATUS_SUCCESSFUL && isSignedLikeInstalledApp(ctx, destination)) {
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).logAction("✅ LanteLix.apk download complete. Launching installer...");
                            }
                            installApk(ctx, destination);
                        } else {
                            Toast.makeText(ctx, "❌ Download failed. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                    if (cursor != null) cursor.close();
                    ctx.unregisterReceiver(this);
                }
            }
        };

        // Registered on the application, so the download's end is heard after the screen is gone
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The overload that takes an export flag exists only from TIRAMISU onward, so older
        // releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(onComplete, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(onComplete, filter);
        }
    }

    /**
     * Returns true only when the archive parses, names the same package as the running app,
     * carries at least one signature, and its signature set equals the installed app's. Any
     * exception yields false. Because sets are compared, order and duplicates do not matter: {A,B}
     * matches {B,A}.
     */
    @SuppressWarnings("deprecation")
    private static boolean isSignedLikeInstalledApp(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A null result means the file could not be parsed as a package, for example an error
            // page saved in place of the APK.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // An empty archive list is rejected here because two empty sets would otherwise
            // compare equal.
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) return false;
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exposes the file through the FileProvider authority "<package>.provider". getUriForFile
     * throws unless that provider is declared with a path that covers the external cache.
     */
    private static void installApk(Context context, File apkFile) {
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because the
        // context passed in from the receiver is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows a prompt that cannot be cancelled, and skips it when the activity is finishing or
     * destroyed or a prompt is already open. Every button clears activeUpdateDialog before acting,
     * which lets later checks open a prompt again.
     */
    public static void showUpdateAvailableDialog(Context context, String localVer, String remoteVer, String changelog, String apkUrl) {
        if (!isActivityAlive(context)) return;
        if (activeUpdateDialog != null && activeUpdateDialog.isShowing()) return;

        String msg = "A newer version of LanteLix is available!\n\n" +
                "• Installed: v" + localVer + "\n" +
                "• New Version: v" + remoteVer + "\n\n" +
                "What's New:\n" + changelog;

        // The dialog is stored before any button can fire, because show() returns it right away.
        activeUpdateDialog = new AlertDialog.Builder(context)
                .setTitle("🚀 LanteLix Update Available (v" + remoteVer + ")")
                .setMessage(msg)
                .setPositiveButton("📥 Download & Install Now", (dialog, which) -> {
                    activeUpdateDialog = null;
                    downloadAndInstall(context, apkUrl);
                })
                .setNeutralButton("🧩 In-Game Mods", (dialog, which) -> {
                    activeUpdateDialog = null;
                    if (context instanceof Activity) {
                        // With a non-Activity context this button only closes the prompt.
                        ModsManager.showModsDialog((Activity) context);
                    }
                })
                .setNegativeButton("Later", (dialog, which) -> {
                    activeUpdateDialog = null;
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opened when a non-silent check finds no newer build. It is not stored in activeUpdateDialog,
     * so it never blocks a later check or prompt.
     */
    public static void showUpdatesAndModsCenterDialog(Context context, String localVer, String remoteVer, String changelog, String apkUrl) {
        if (!isActivityAlive(context)) return;

        String msg = "🎮 Installed Version: v" + localVer + "\n" +
                "🌐 Server Version:    v" + remoteVer + " (Up-to-date ✔️)\n\n" +
                "📜 Recent Patch Notes:\n" + changelog + "\n\n" +
                "Use the buttons below to reinstall the latest APK or manage your in-game mods & addons:";

        new AlertDialog.Builder(context)
                .setTitle("🚀 LanteLix Updates & Addons Center")
                .setMessage(msg)
                .setPositiveButton("📥 Reinstall APK", (dialog, which) -> {
                    downloadAndInstall(context, apkUrl);
                })
                .setNeutralButton("🧩 In-Game Mods", (dialog, which) -> {
                    if (context instanceof Activity) {
                        ModsManager.showModsDialog((Activity) context);
                    }
                })
                .setNegativeButton("Close", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * A non-Activity context counts as alive, so dialogs are still attempted with it.
     */
    private static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            return !act.isFinishing() && !act.isDestroyed();
        }
        return true;
    }

    /**
     * Shown as the changelog when the server reply leaves it out or no endpoint answers.
     */
    private static String defaultChangelog() {
        return "• Version 2.1.1 Grand Quality-of-Life & Balance Suite!\n" +
                "• In-App APK Auto-Updater via DownloadManager\n" +
                "• In-Game Mods & Addons Manager (6 enhancers)\n" +
                "• Fast Travel Base Proximity Restrictions\n" +
                "• AFK Inactivity Detection System\n" +
                "• Procedural AI Dynamic NPC Fantasy Names\n" +
                "• RPG Rarity Colors & Interaction Radii Overlays\n" +
                "• Level Cap 30 & Smooth Starter Progression Curve";
    }
}
