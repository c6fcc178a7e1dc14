/*
 * Tests the update offered at start. startWithUpdate publishes a version on the server, with a
 * chosen version code and a 150,000-byte pseudo-random APK, then logs in and follows the start to
 * MainActivity, after which the app shows UpdateDialog. downloadAndInstall confirms the dialog,
 * runs by hand the DownloadService the app asked for, follows to ClientUpdateActivity, waits for
 * the install button, and checks the install intent and the saved file's bytes. The other tests
 * cover an already finished file, a partial file that is resumed, a download the server refuses,
 * no newer version, and a forced update.
 */
package com.zenvidor.hongyan.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ClientUpdateActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.downloader.DownloadService;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.view.UpdateDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CoreApi;

/** The app update offered at start: its dialog, the download service, the progress page, install. */
public class AppUpdateTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Filled with Random(3). The fixed seed yields the same bytes each time it is filled, so a
     * partial file written early still matches what is published later.
     */
    private final byte[] apk = new byte[150_000];
    /** Its own package name per test: the app's download manager outlives a test. */
    private final String name = "hongyan-" + System.nanoTime() + ".apk";

    /** FileProvider keeps its roots per JVM, while each test has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static sCache map and empties it, so the next lookup
        // reads this test's roots again.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private MainActivity startWithUpdate(int versionCode, boolean force) throws Exception {
        new Random(3).nextBytes(apk);
        // A version code of 99999 makes the published version newer than the app. Passing
        // ImageCropper.getAppVersionCode() makes it equal, so nothing newer is offered.
        CoreApi.publishVersion(AppDriver.server(), 0, versionCode, "3.1", "faster calls", force, name, apk);
        AppDriver.loggedIn(0, "Updater");
        AccountManager.getInstance().getAccountInfo().setFirstLogin(0); // no youth tip
        driver.launch();
        return driver.follow(MainActivity.class, true);
    }

    private static UpdateDialog awaitUpdateDialog() {
        AppDriver.await("the update dialog", () -> AppDriver.dialog() instanceof UpdateDialog);
        return (UpdateDialog) AppDriver.dialog();
    }

    /** Plays the system's part: runs the download service the app started. */
    private static void runDownloadService() {
        Intent[] started = new Intent[1];
        // The await loop takes started services off the queue until it finds one whose action is
        // ACTION_CLIENT_UPDATE. Any other service intents before it are dropped.
        AppDriver.await("the download service", () -> (started[0] = shadowOf(AppDriver.app()).getNextStartedService()) != null
                && DownloadService.ACTION_CLIENT_UPDATE.equals(started[0].getAction()));
        // Robolectric does not run started services by itself, so the service is created and given
        // the app's intent, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
    }

    private void downloadAndInstall() throws Exception {
        awaitUpdateDialog().getConfirmButton().performClick();
        runDownloadService();
        ClientUpdateActivity page = driver.follow(ClientUpdateActivity.class, true);
        View install = page.findViewById(R.id.btn_update_install);
        // The install button becomes visible only once the download has finished.
        AppDriver.await("the finished download", () -> install.getVisibility() == View.VISIBLE);
        install.performClick();

        Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The install intent points at a content URI of the app's FileProvider, with the APK MIME
        // type.
        assertEquals("cn.mmh.msxa.FileProvider", intent.getData().getAuthority());
        // The saved file must equal the published APK byte for byte, which also proves a resumed
        // download appended the right bytes.
        assertArrayEquals(apk, Files.readAllBytes(updateFile().toPath()));
    }

    private File updateFile() {
        // The update file is the cache directory, then download, then this test's unique name.
        return new File(new File(ImageCropper.getCacheDirectory(AppDriver.app()), "download"), name);
    }

    @Test
    public void aNewerVersionIsOfferedAtStartDownloadedAndInstalled() throws Exception {
        startWithUpdate(99999, false);
        assertTrue(AppDriver.texts(awaitUpdateDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("3.1版本更新", "faster calls")));
        downloadAndInstall();
    }

    @Test
    public void anUpdateAlreadyDownloadedPassesTheMd5CheckAndIsInstalledAtOnce() throws Exception {
        MainActivity main = startWithUpdate(99999, false);
        downloadAndInstall();

        // Creating the helper again runs the update check a second time. With the full file
        // already present, confirming starts the install directly and starts no download service.
        new UpdateDialogHelper(main);
        awaitUpdateDialog().getConfirmButton().performClick();
        Intent[] next = new Intent[1];
        AppDriver.await("the install", () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());
    }

    @Test
    public void aPartlyDownloadedUpdateIsResumed() throws Exception {
        new Random(3).nextBytes(apk);
        updateFile().getParentFile().mkdirs();
        // Writes the first 60,000 of the 150,000 bytes. downloadAndInstall then needs the file to
        // equal the whole APK, so the other 90,000 bytes must be fetched and appended.
        Files.write(updateFile().toPath(), Arrays.copyOf(apk, 60_000));
        startWithUpdate(99999, false);
        downloadAndInstall();
    }

    @Test
    public void aDownloadTheServerRefusesShowsTheFailure() throws Exception {
        startWithUpdate(99999, false);
        // The file is removed from the server after the version is published, so the offer still
        // appears but the download fails.
        CoreApi.files(AppDriver.server()).remove(name);
        awaitUpdateDialog().getConfirmButton().performClick();
        runDownloadService();
        ClientUpdateActivity page = driver.follow(ClientUpdateActivity.class, true);
        AppDriver.await("the failure", () -> AppDriver.texts(page.getWindow().getDecorView()).contains("下载失败"));
        // After a failed download the install button stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.btn_update_install).getVisibility());
    }

    @Test
    public void noDialogWhenTheServerHasNothingNewer() throws Exception {
        startWithUpdate(ImageCropper.getAppVersionCode(), false);
        // This checks that no dialog appears, so it waits a fixed 500 ms rather than awaiting a
        // condition.
        AppDriver.pump(500);
        assertNull(AppDriver.dialog());
    }

    @Test
    public void aForcedUpdateOffersNoCancelAndBackClosesTheApp() throws Exception {
        MainActivity main = startWithUpdate(99999, true);
        UpdateDialog dialog = awaitUpdateDialog();
        assertEquals(View.GONE, dialog.getCancelButton().getVisibility());

        // Back on a forced update dialog finishes MainActivity and closes the dialog. The dialog
        // is still the latest one shown, only no longer showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }
}
