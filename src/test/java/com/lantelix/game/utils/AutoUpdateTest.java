/*
 * Runs the app against an AppHost on a free local port, reached through the lantelix.host system
 * property, and checks what the update check does on start for a newer and for an equal version
 * code. @Before zeroes the static timestamp that AutoUpdateManager keeps across tests. @After
 * stops the host and restores the property, so the tests can run in any order.
 */
package com.lantelix.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import apphost.AppHost;

import com.lantelix.game.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The update check against the web host's stand-in (stubs/app-host), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    private AppHost host;
    /**
     * The property's value before the test, or null; stopHost() restores it.
     */
    private String hostBefore;

    /** Starts the stand-in with a version (the app is 22, "2.1.1") and the app against it. */
    private AppDriver launchAgainstHost(int versionCode, String versionName) throws IOException {
        // Port 0 lets the system pick a free port; the version given here is compared with the
        // app's own 22.
        host = AppHost.start(0, versionCode, versionName);
        hostBefore = System.setProperty("lantelix.host", "http://127.0.0.1:" + host.port());
        return AppDriver.launch();
    }

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // a new app process has made no update check yet (Robolectric keeps the app's statics between tests)
        Field lastCheck = AutoUpdateManager.class.getDeclaredField("lastCheckTimestampMs");
        lastCheck.setAccessible(true);
        // The field is static, so the instance argument is null. With 0 the last check lies far in
        // the past, so the 800 ms skip cannot apply.
        lastCheck.setLong(null, 0);
    }

    @After
    public void stopHost() {
        host.stop();
        // clearProperty is needed because System.setProperty throws a NullPointerException for a
        // null value.
        if (hostBefore == null) System.clearProperty("lantelix.host");
        else System.setProperty("lantelix.host", hostBefore);
    }

    private static String message(AppDriver app) {
        return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOnStartAndLaterClosesIt() throws IOException {
        // 23 is above the app's 22, so the dialog appears on launch without any tap.
        AppDriver app = launchAgainstHost(23, "2.2.0");

        assertNotNull(app.find("🚀 LanteLix Update Available (v2.2.0)"));
        assertTrue(message(app).contains("• New Version: v2.2.0"));
        assertTrue(message(app).contains(AppHost.CHANGELOG));

        app.click("Later");
        assertNull(app.dialog());
    }

    @Test
    public void downloadQueuesTheHostsApkAndRefusesOneNotSignedLikeTheApp() throws IOException {
        AppDriver app = launchAgainstHost(23, "2.2.0").click("📥 Download & Install Now");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.current().getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest queued = shadowOf(downloads.getRequest(0));
        // The queued address is the host's apkUrl, which the host builds from the request's Host
        // header, so it carries the same port.
        assertEquals("http://127.0.0.1:" + host.port() + "/LanteLix.apk", queued.getUri().toString());

        // what the download manager does: fetch the file to the destination, then announce it
        try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
            Files.copy(in, Paths.get(queued.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Marks the request done and broadcasts completion with id 0, the id the request was read
        // with; settle() lets the receiver run.
        queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.current().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        app.settle();

        // The file is the host's plain-text body, so the app toasts a failure and sends no install
        // intent out.
        assertTrue(app.newToasts().contains("❌ Download failed. Please try again."));
        assertTrue(app.externalIntents.isEmpty());
    }

    @Test
    public void inGameModsOpensTheModsDialog() throws IOException {
        AppDriver app = launchAgainstHost(23, "2.2.0");

        app.click("🧩 In-Game Mods");

        assertNotNull(app.find("🧩 In-Game Mods & Addons Manager"));
    }

    @Test
    public void theSameVersionIsSilentOnStartAndTheVersionLabelOpensTheUpdatesCenter() throws IOException {
        // With the equal code 22, the whole guest flow reaches the map with no dialog.
        AppDriver app = launchAgainstHost(22, "2.1.1").click("btnGuestPlay").type("editPlayerName", "Aria").click("btnConfirmAvatar");
        assertNull(app.dialog());

        // the check skips calls within 800 ms (wall clock) of the last one, the map's own: look at the map first
        long mapOpened = System.currentTimeMillis();
        while (System.currentTimeMillis() - mapOpened < 1000) app.settle();
        // The version label opens the updates center on demand, even when the versions are equal.
        app.click("txtGameVersion");

        assertNotNull(app.find("🚀 LanteLix Updates & Addons Center"));
        assertTrue(message(app).contains("Server Version:    v2.1.1 (Up-to-date ✔️)"));
        assertTrue(message(app).contains(AppHost.CHANGELOG));
    }
}
