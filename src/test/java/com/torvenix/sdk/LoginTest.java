/*
 * Robolectric tests that drive BMApi.bmLogin280Dialog against the local server from SdkTestSupport
 * and check which plugin APK ends up loaded and cached: the bundled asset, the cached
 * BmPlugin.apk, a downloaded hostTemp.apk or a storage backup. Each test puts its routes in place
 * before logging in, and any address it leaves unrouted fails as an unreachable server would. A
 * login runs the update check off the main thread, then may show an update dialog or ask for
 * permissions, and finally starts ProxyActivity. launchPluginActivity then builds ProxyActivity,
 * and only after that does the callback hold the account Bundle.
 */
package com.torvenix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.dynamicload.internal.ProxyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;

import joke.plugin.DownloadProgressTimer;
import joke.plugin.PluginLoader;
import joke.plugin.UpdateDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestSupport {
    /**
     * Update-check endpoint path; a route under this path is what lets the SDK's fixed https
     * address reach the local server.
     */
    static final String CHECK = "/api/platform/v1/sdk-version/check-update-package";
    /**
     * Exception-report path; it must be routed for a report to reach the server and appear in
     * received, because unrouted addresses go to a closed port.
     */
    static final String REPORT = "/api/temporary/v1/exception/report";

    @Test
    public void loginWithoutServerLoadsBundledPluginAndSignsIn() throws Exception {
        // 1001 is the game id; the assertion on gameId below expects this same number inside the
        // plugin.
        BMApi api = BMApi.newInstance(game, 1001, "open");
        Bundle account = login(api);
        assertEquals(10001, account.getInt("com.torvenix.sdk.UID"));
        assertEquals("standin-10001", account.getString("com.torvenix.sdk.code"));
        assertTrue(account.getBoolean("isAuthenticated"));
        assertEquals("2000-01-01", account.getString("birthday"));
        // The class is read through the plugin package's own class loader, so this checks the copy
        // the plugin runs, not a host-side class with the same name.
        assertEquals(1001, pluginField("com.torvenix.plugin.mvp.BmPluginInIt", "gameId"));
        // On a first login the bundled asset is copied into the files directory under this name.
        assertTrue(new File(game.getFilesDir(), "BmPlugin.apk").exists());

        Bundle[] again = new Bundle[1];
        api.bmLogin280Dialog(game, bundle -> again[0] = bundle);
        // The activity start is checked right away, with no await, so the second login must have
        // started the plugin activity without waiting on a request.
        assertTrue("no server request on the second login", shadowOf(game).peekNextStartedActivity() != null);
        launchPluginActivity();
        assertEquals(10001, again[0].getInt("com.torvenix.sdk.UID"));
    }

    @Test
    public void brokenCachedPluginIsReplacedByTheBundledOne() throws Exception {
        File cached = new File(game.getFilesDir(), "BmPlugin.apk");
        // Bytes that are no APK make getPackageArchiveInfo return null, so loadApk returns null
        // for this cached file.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not an apk".getBytes());
        }
        routes.put(REPORT, new Object[]{200, "{}"});
        assertEquals(10001, login(BMApi.newInstance(game, 1001, "")).getInt("com.torvenix.sdk.UID"));
        // The failed load is reported with loadPlugin_pkg in the request, and the login still
        // completes with the bundled plugin.
        assertTrue(received.stream().anyMatch(r -> r.startsWith(REPORT) && r.contains("loadPlugin_pkg")));
    }

    Bundle loginAnsweringPermission(int result) {
        // A target of 28 puts the SDK on the path that asks for storage permissions at runtime
        // before the login.
        game.getApplicationInfo().targetSdkVersion = 28;
        Bundle[] account = new Bundle[1];
        BMApi.newInstance(game, 1001, "").bmLogin280Dialog(game, bundle -> account[0] = bundle);
        // The permission request arrives only after the asynchronous update check, so this waits
        // instead of peeking once.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        // The permission request also sits in the started-activity queue; popping it here leaves
        // launchPluginActivity with the proxy intent.
        shadowOf(game).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, so the two tests below cover all
        // granted and all denied.
        Arrays.fill(results, result);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The answer uses the extra keys of the system permission dialog, which is how the SDK
        // reads which permissions were granted.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, answer);
        launchPluginActivity();
        return account[0];
    }

    @Test
    public void oldTargetAsksForStorageAndLogsInWhenGranted() {
        assertEquals(10001, loginAnsweringPermission(PackageManager.PERMISSION_GRANTED).getInt("com.torvenix.sdk.UID"));
    }

    @Test
    public void oldTargetLogsInWhenStorageIsDenied() {
        assertEquals(10001, loginAnsweringPermission(PackageManager.PERMISSION_DENIED).getInt("com.torvenix.sdk.UID"));
    }

    @Test
    public void oldTargetSkipsRequestWhenFlagIsSetAndNeedsAnActivity() {
        game.getApplicationInfo().targetSdkVersion = 28;
        // With this flag set, the SDK skips the permission request even though the target is old.
        BMApi.setPermissionFlag(game, "host_per_k", true);
        Bundle[] account = new Bundle[1];
        BMApi.newInstance(game, 1001, "").bmLogin280Dialog(game, bundle -> account[0] = bundle);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The first activity started is the proxy itself, which shows that no permission activity
        // came before it.
        assertEquals("no permission request", ProxyActivity.class.getName(), shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
        launchPluginActivity();
        assertEquals(10001, account[0].getInt("com.torvenix.sdk.UID"));

        BMApi.setPermissionFlag(game, "host_per_k", false);
        Application app = RuntimeEnvironment.getApplication();
        boolean[] called = new boolean[1];
        // An Application context is refused: the SDK shows a toast and never calls back.
        BMApi.newInstance(app, 1001, "").bmLogin280Dialog(app, bundle -> called[0] = true);
        assertEquals("context 需要传Activity的", ShadowToast.getTextOfLatestToast());
        // Pending main-thread work runs first, so a delayed activity start would still be caught
        // by the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(called[0]);
    }

    byte[] servePluginUpdate(int updateType, boolean rightMd5) throws Exception {
        // The bundled asset is served as the update, so a download that passes the check loads a
        // working plugin.
        byte[] apk = game.getAssets().open("pluginpaysdk.apk").readAllBytes();
        // When rightMd5 is false, a fixed hex string replaces the digest computed over the APK
        // bytes, so the download fails the check.
        String md5 = rightMd5 ? HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk)) : "0123456789abcdef0123456789abcdef";
        // packageUrl points straight at the local server over http. The tests treat updateType 1
        // as the update offered in a dialog and 2 as the silent one.
        routes.put(CHECK, new Object[]{200, "{\"status\":1,\"content\":{\"packageUrl\":\"" + local("/plugin.apk") + "\",\"mD5\":\"" + md5
                + "\",\"updateType\":" + updateType + ",\"packageVersionName\":\"1.1\",\"updateContent\":\"新版本\"}}"});
        routes.put("/plugin.apk", new Object[]{200, apk});
        return apk;
    }

    UpdateDialog awaitUpdateDialog(BMApi api, Bundle[] account) {
        api.bmLogin280Dialog(game, bundle -> account[0] = bundle);
        // The dialog is shown only after the check answers, so the test polls for the latest
        // dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows packageVersionName 1.1 as V1.1.
        assertEquals("V1.1", dialog.versionView.getText().toString());
        assertEquals("新版本", dialog.contentView.getText().toString());
        return dialog;
    }

    @Test
    public void updateDialogConfirmDownloadsTheUpdateAndLogsIn() throws Exception {
        servePluginUpdate(1, true);
        Bundle[] account = new Bundle[1];
        awaitUpdateDialog(BMApi.newInstance(game, 1001, ""), account).confirmView.performClick();
        launchPluginActivity();
        assertEquals(10001, account[0].getInt("com.torvenix.sdk.UID"));
        // The check request carries the installed plugin's version code, 1 for the bundled asset.
        assertTrue(received.stream().anyMatch(r -> r.startsWith(CHECK + "?") && r.contains("packageVersionCode=1")));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("/plugin.apk")));
        // The checked download is kept under this name.
        assertTrue("the checked download is loaded", new File(game.getFilesDir(), "hostTemp.apk").exists());
    }

    @Test
    public void updateWithWrongMd5FallsBackToTheBundledPlugin() throws Exception {
        servePluginUpdate(1, false);
        Bundle[] account = new Bundle[1];
        awaitUpdateDialog(BMApi.newInstance(game, 1001, ""), account).confirmView.performClick();
        launchPluginActivity();
        assertEquals(10001, account[0].getInt("com.torvenix.sdk.UID"));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("/plugin.apk")));
        // After a digest mismatch, no hostTemp.apk is left behind.
        assertFalse(new File(game.getFilesDir(), "hostTemp.apk").exists());
    }

    @Test
    public void updateDialogLaterLogsInWithTheCachedPlugin() throws Exception {
        servePluginUpdate(1, true);
        Bundle[] account = new Bundle[1];
        awaitUpdateDialog(BMApi.newInstance(game, 1001, ""), account).cancelView.performClick();
        launchPluginActivity();
        assertEquals(10001, account[0].getInt("com.torvenix.sdk.UID"));
        // Choosing later skips the download entirely.
        assertFalse(received.stream().anyMatch(r -> r.startsWith("/plugin.apk")));
    }

    @Test
    public void silentUpdateDownloadsAndLogsIn() throws Exception {
        servePluginUpdate(2, true);
        Bundle account = login(BMApi.newInstance(game, 1001, ""));
        assertEquals(10001, account.getInt("com.torvenix.sdk.UID"));
        assertTrue(new File(game.getFilesDir(), "hostTemp.apk").exists());
        // This value is set on the silent-download path; the test pins it as -100.
        assertEquals(-100, BMApi.httpAndDownloadApkTime);
    }

    @Test
    public void slowSilentDownloadIsDroppedAfterTwoPeriods() throws Exception {
        servePluginUpdate(2, true);
        // A null body makes the server hold the download until the test releases it.
        routes.put("/plugin.apk", new Object[]{200, null});
        Bundle[] account = new Bundle[1];
        BMApi.newInstance(game, 1001, "").bmLogin280Dialog(game, bundle -> account[0] = bundle);
        await(() -> received.stream().anyMatch(r -> r.startsWith("/plugin.apk")));
        // After one timer period the held download still blocks the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadProgressTimer.PERIOD_MS));
        assertNull("one period is not yet too slow", shadowOf(game).peekNextStartedActivity());
        // After a second period the SDK stops waiting and logs in with the plugin it already has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadProgressTimer.PERIOD_MS));
        launchPluginActivity();
        assertEquals(10001, account[0].getInt("com.torvenix.sdk.UID"));

        // Releasing the server lets the held download finish with an empty body, so the file
        // appears later.
        releaseServer();
        File late = new File(game.getFilesDir(), "hostTemp.apk");
        await(late::exists);
        // The sleep and the idle let any late callback post and run before the check that no
        // second activity started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the late download is dropped", shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void failedCheckTriesEachListedDomainThenUsesTheCachedPlugin() {
        // The domain list is routed, but the check path under /d1 and /d2 is not, so each listed
        // domain answers 404 in turn.
        routes.put("/yuming/bmdomains.txt", new Object[]{200, "[\"" + local("/d1/") + "\",\"" + local("/d2/") + "\"]"});
        Bundle account = login(BMApi.newInstance(game, 1001, ""));
        assertEquals(10001, account.getInt("com.torvenix.sdk.UID"));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("/d1" + CHECK + "?") && r.contains("appId=1001")));
        assertTrue(received.stream().anyMatch(r -> r.startsWith("/d2" + CHECK + "?")));
    }

    @Test
    public void aListedDomainCanOfferTheUpdate() throws Exception {
        servePluginUpdate(1, true);
        // The route is moved under /d1, so the fixed address fails and only the listed domain
        // offers the update.
        routes.put("/d1" + CHECK, routes.remove(CHECK));
        routes.put("/yuming/bmdomains.txt", new Object[]{200, "[\"" + local("/d1/") + "\"]"});
        awaitUpdateDialog(BMApi.newInstance(game, 1001, ""), new Bundle[1]);
    }

    @Test
    public void pluginThatCannotStartIsReportedResetAndClosesTheGame() {
        routes.put(REPORT, new Object[]{200, "{}"});
        BMApi api = BMApi.newInstance(game, 1001, "");
        login(api);
        // With no package loaded, startPluginActivity returns START_NO_PACKAGE, which is 1; that
        // is the errorCode=1 expected in the report.
        DLPluginManager.getInstance(game).removeLoadApk();
        api.bmLogin280Dialog(game, bundle -> { });
        // The failed start also deletes the cached plugin, so the next login installs a fresh
        // copy.
        assertFalse(new File(game.getFilesDir(), "BmPlugin.apk").exists());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button both finishes the game and kills the process.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        await(() -> received.stream().anyMatch(r -> r.startsWith(REPORT) && r.contains("errorCode=1") && r.contains("startPluginActivity")));
    }

    /**
     * Parent directories are created first, because the external-storage backup path may not exist
     * yet; the bytes are returned for later comparison.
     */
    byte[] install(InputStream apk, File to) throws Exception {
        to.getParentFile().mkdirs();
        byte[] bytes = apk.readAllBytes();
        Files.write(to.toPath(), bytes);
        return bytes;
    }

    // Robolectric keeps the package info of a path once read, so a replaced file is told by its bytes.
    @Test
    public void newerDownloadedPluginIsPromotedOnTheNextLogin() throws Exception {
        File cached = new File(game.getFilesDir(), "BmPlugin.apk");
        install(game.getAssets().open("pluginpaysdk.apk"), cached);
        File downloaded = new File(game.getFilesDir(), "hostTemp.apk");
        // The downloaded file holds a newer build than the cached one.
        byte[] newer = install(getClass().getResourceAsStream("/pluginpaysdk-v2.apk"), downloaded);
        login(BMApi.newInstance(game, 1001, ""));
        assertArrayEquals(newer, Files.readAllBytes(cached.toPath()));
        // On promotion the newer build replaces the cache and the downloaded file is removed.
        assertFalse(downloaded.exists());
    }

    @Test
    public void storageBackupIsWrittenThenRestoresANewerPlugin() throws Exception {
        // Granted storage permissions let the SDK write the backup to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PluginLoader.storagePermissions);
        login(BMApi.newInstance(game, 1001, ""));
        // The backup is checked only after a second login.
        login(BMApi.newInstance(game, 1001, ""));
        File backup = new File(Environment.getExternalStorageDirectory(), "bmsdk/.bmsdk/Bm295Plugin.apk");
        assertArrayEquals(game.getAssets().open("pluginpaysdk.apk").readAllBytes(), Files.readAllBytes(backup.toPath()));

        byte[] newer = install(getClass().getResourceAsStream("/pluginpaysdk-v2.apk"), backup);
        File cached = new File(game.getFilesDir(), "BmPlugin.apk");
        // Deleting the cache makes the next login install again, and it takes the newer build from
        // the backup.
        assertTrue(cached.delete());
        login(BMApi.newInstance(game, 1001, ""));
        assertArrayEquals(newer, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void newerStorageBackupSignedOtherwiseIsNotRestored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PluginLoader.storagePermissions);
        // The backup is a newer build signed with another key.
        install(getClass().getResourceAsStream("/pluginpaysdk-v2-other.apk"),
                new File(Environment.getExternalStorageDirectory(), "bmsdk/.bmsdk/Bm295Plugin.apk"));
        byte[] bundled = game.getAssets().open("pluginpaysdk.apk").readAllBytes();
        File cached = new File(game.getFilesDir(), "BmPlugin.apk");
        login(BMApi.newInstance(game, 1001, ""));
        assertArrayEquals("first install", bundled, Files.readAllBytes(cached.toPath()));
        login(BMApi.newInstance(game, 1001, ""));
        // A second login keeps the bundled copy, so the backup with the other signature is never
        // restored.
        assertArrayEquals("cached plugin", bundled, Files.readAllBytes(cached.toPath()));
    }
}
