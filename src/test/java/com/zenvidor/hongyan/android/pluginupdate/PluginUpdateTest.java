/*
 * Exercises PluginUpdateManager's call-plugin flow: the version check with the server, the
 * download through PluginDownloadService, the MD5 check, and the ACTION_VIEW install intent. It
 * also covers the retry page, the call-choice dialog, the install report sent at login and the
 * rating after a call. Before each test, a 200,000-byte apk from a fixed seed is published as
 * version code 1000, and the cached AppVersionHolder is cleared so that the check asks the server
 * again. Each test wires a newly created PluginDownloadService into bindService before it triggers
 * updatePlugin, and again before a retry. Results are read from started intents, toasts, dialogs
 * and the server's records. The version-check and install-report tests put back a working route in
 * finally.
 */
package com.zenvidor.hongyan.android.pluginupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.plugin.bean.AppVersionHolder;
import com.zenvidor.hongyan.android.function.plugin.download.PluginDownloadService;
import com.zenvidor.hongyan.android.function.plugin.view.EmptyDialogActivity;
import com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog;
import com.zenvidor.hongyan.android.pluginupdate.install.PluginInstallReporter;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.zenvidor.hongyan.android.view.DownloadDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ApiError;
import standin.server.CoreApi;
import standin.server.StandInServer;
import standin.server.Store;

/** The call plugin: version check, resumable download, MD5 check with one retry, install, retry dialog. */
public class PluginUpdateTest extends AppTest {
    /**
     * The same name keys the file on the server and the local file in the download directory.
     */
    private static final String NAME = "callplugin.apk";
    private final AppDriver driver = new AppDriver();
    private final byte[] apk = new byte[200_000];

    @Before
    public void publishPlugin() throws Exception {
        // Seed 7 gives the same bytes in every run. The partial and corrupted copies below are cut
        // from these bytes, so only the whole array passes the install check.
        new Random(7).nextBytes(apk);
        // Without this reset, a version cached by an earlier test could skip the server check.
        AppVersionHolder.setAppVersion(null);
        CoreApi.publishVersion(AppDriver.server(), 1, 1000, "2.0", "call plugin", false, NAME, apk);
    }

    private Store.User me;

    /**
     * Sets me, which the call-choice test later changes, and launches past the first-login tip.
     */
    private MainActivity start() {
        me = AppDriver.loggedIn(0, "Caller");
        AccountManager.getInstance().getAccountInfo().setFirstLogin(0); // no youth tip
        driver.launch();
        return driver.follow(MainActivity.class, true);
    }

    /** Plays the system's part: binding the plugin service reaches a newly created one. */
    private static void serveDownloadService() {
        // The service is built and created by Robolectric. Its binder is registered for the
        // component, so the app's bindService connects to this instance.
        PluginDownloadService service = Robolectric.buildService(PluginDownloadService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), PluginDownloadService.class), service.onBind(null));
    }

    /**
     * This is where the download lands; tests seed it beforehand to play a partial or a corrupted
     * earlier download.
     */
    private static File pluginFile() {
        return new File(NetworkChecker.getDownloadDir(AppDriver.app()), NAME);
    }

    /** The next activity the app starts, within the wait. */
    private static Intent awaitStarted(String what) {
        // A one-element array carries the result out of the lambda. getNextStartedActivity
        // consumes the queue, so the intent must be kept from the call that found it.
        Intent[] next = new Intent[1];
        AppDriver.await(what, () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Checks that the intent is an install (ACTION_VIEW with the apk MIME type) and that the file
     * it points to holds exactly the expected bytes.
     */
    private static void assertInstalls(Intent intent, byte[] expected) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertArrayEquals(expected, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
    }

    @Test
    public void thePluginIsDownloadedFromTheServerAndInstalled() throws Exception {
        MainActivity main = start();
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertInstalls(awaitStarted("the install"), apk);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // The version check stored the published version, whose code is 1000.
        assertEquals(1000, AppVersionHolder.getAppVersion().getVersion_code());
    }

    @Test
    public void aPartialDownloadIsResumedFromWhereItStopped() throws Exception {
        MainActivity main = start();
        pluginFile().getParentFile().mkdirs();
        // Leaves the first 70,000 of the 200,000 bytes on disk. Only the final contents are
        // asserted, so the test shows that the file ends up whole and equal to apk.
        Files.write(pluginFile().toPath(), Arrays.copyOf(apk, 70_000));
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertInstalls(awaitStarted("the install"), apk);
    }

    @Test
    public void aFileThatFailsTheMd5CheckIsDownloadedOnceMore() throws Exception {
        MainActivity main = start();
        byte[] stale = apk.clone();
        // Flipping the low bit of byte 5 keeps the length at 200,000 but changes the MD5, so only
        // the checksum can reject this file.
        stale[5] ^= 1;
        pluginFile().getParentFile().mkdirs();
        Files.write(pluginFile().toPath(), stale);
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertInstalls(awaitStarted("the install"), apk);
    }

    @Test
    public void whenTheSecondDownloadAlsoFailsTheMd5CheckNothingIsInstalled() throws Exception {
        // No download can match this MD5, so the first attempt and the one retry both fail.
        CoreApi.versions(AppDriver.server()).get(1).put("file_md5", "0123456789abcdef0123456789abcdef");
        MainActivity main = start();
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        AppDriver.await("the failure", () -> "下载失败".equals(AppDriver.lastToast()));
        // The pump after the failure toast gives a late install a chance to appear; the null then
        // shows that none was started.
        AppDriver.pump(300);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadOffersARetryThatCanSucceed() throws Exception {
        // With the file gone from the server, the download fails and the app starts the retry
        // page.
        CoreApi.files(AppDriver.server()).remove(NAME);
        MainActivity main = start();
        serveDownloadService();
        PluginUpdateManager.getInstance(main).updatePlugin(main);

        Intent failed = awaitStarted("the retry page");
        assertEquals(EmptyDialogActivity.class.getName(), failed.getComponent().getClassName());
        Activity retryPage = driver.open(failed);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("通话插件下载失败，是否重新下载？"));

        // The file is put back and the service wired again before OK is pressed, so the retry can
        // succeed.
        CoreApi.files(AppDriver.server()).put(NAME, apk);
        serveDownloadService();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(retryPage.isFinishing());
        assertInstalls(awaitStarted("the install"), apk);
    }

    @Test
    public void anErrorStatusForTheRangedDownloadIsAFailureNotAFile() throws Exception {
        // Requests that carry a Range header get a 503 with a short body, and all other requests
        // get the whole apk.
        AppDriver.server().routeRaw("files/" + NAME, (call, exchange) -> {
            boolean ranged = exchange.getRequestHeaders().containsKey("Range");
            StandInServer.send(exchange, ranged ? 503 : 200, "application/octet-stream", ranged ? "busy".getBytes() : apk);
        });
        MainActivity main = start();
        serveDownloadService();
        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertEquals(EmptyDialogActivity.class.getName(), awaitStarted("the retry page").getComponent().getClassName());
        // File.length gives 0 for both an empty and an absent file, so the 503 body was not saved
        // as the plugin.
        assertEquals(0, pluginFile().length());
    }

    @Test
    public void whenTheVersionCheckFailsTheUserIsTold() {
        MainActivity main = start();
        AppDriver.server().route("appversion", call -> {
            throw new ApiError(500, "busy");
        });
        try {
            PluginUpdateManager.getInstance(main).updatePlugin(main);

            AppDriver.await("the notice", () -> main.getString(R.string.network_unknow_error).equals(AppDriver.lastToast()));
            assertNull(AppVersionHolder.getAppVersion());
        } finally {
            // Restores the normal route: it returns the published version of the requested type
            // only when its code is above the client's code, and null otherwise.
            AppDriver.server().route("appversion", call -> {
                org.json.JSONObject version = CoreApi.versions(AppDriver.server()).get(call.getInt("type", 0));
                return version == null || version.getInt("version_code") <= call.getInt("version_code", 0) ? null : version;
            });
        }
    }

    @Test
    public void theCallChoiceShowsTheHostsPricesAndTheCallersCoins() {
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "pw", "Lily");
        // Voice costs 30 and video 60 per minute. can_video 0 marks video as off for this host.
        host.extra.put("voice_price", 30);
        host.extra.put("video_price", 60);
        host.extra.put("can_video", 0);
        MainActivity main = start();
        // Set after start, because start assigns me. The dialog is expected to show a balance of
        // 45.
        me.gold = 45;

        PluginUpdateManager.getInstance(main).prepareBeautyCall(main, host.uid, 3, null, 0, null);

        AppDriver.await("the call choice", () -> AppDriver.dialog() instanceof VoiceOrVideoDialog);
        View panel = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(panel).containsAll(Arrays.asList("30红颜币/分钟", "60红颜币/分钟", "红颜币余额：45")));
        assertEquals(View.GONE, panel.findViewById(R.id.hongyanbi_pay).getVisibility());
        // Video is off for this host, so tapping it only shows a refusal toast.
        AppDriver.click(panel, R.id.ll_video);
        assertEquals("对方已关闭视频通话", AppDriver.lastToast());
    }

    @Test
    public void theLoginReportsThePluginInstallRetryingAtMostThreeTimes() {
        StandInServer server = AppDriver.server();
        AtomicInteger calls = new AtomicInteger();
        // Every report fails here. Four calls, the login's report plus three retries, are the most
        // the app may make, and the pump shows that no fifth call follows.
        server.route("user/plugininstall", call -> {
            calls.incrementAndGet();
            throw new ApiError(500, "busy");
        });
        try {
            Store.User me = AppDriver.loggedIn(0, "Caller");
            AppDriver.await("four reports", () -> calls.get() == 4);
            AppDriver.pump(300);
            assertEquals(4, calls.get());
            PreferenceHelper settings = PreferenceHelper.getPreferences(sfApplication.getContext(), "preference_settings", 0);
            assertFalse(settings.getBoolean("has_upload_install_plugin_status" + me.uid, false));

            // The counter goes on from 4, so calls 5 and 6 fail and call 7 succeeds: three
            // attempts in all. Then the flag is stored and the server records the install.
            server.route("user/plugininstall", call -> {
                if (calls.incrementAndGet() < 7) {
                    throw new ApiError(500, "busy");
                }
                CoreApi.pluginInstalls(server).put(call.me().uid, call.getInt("version_code", 0));
                return null;
            });
            PluginInstallReporter.reportPluginInstall(sfApplication.getContext());
            AppDriver.await("the stored flag", () -> settings.getBoolean("has_upload_install_plugin_status" + me.uid, false));
            assertEquals(7, calls.get());
            assertTrue(CoreApi.pluginInstalls(server).containsKey(me.uid));
        } finally {
            // Puts back a route that records the install, so later tests' logins succeed.
            server.route("user/plugininstall", call -> {
                CoreApi.pluginInstalls(server).put(call.me().uid, call.getInt("version_code", 0));
                return null;
            });
        }
    }

    @Test
    public void theRatingAfterACallReachesTheServerAndClosesItsPage() {
        start();
        Intent intent = new Intent(AppDriver.app(), EmptyDialogActivity.class)
                .putExtra("type", 2).putExtra("channel_id", 77).putExtra("channel_time", 95).putExtra("call_type", 0);
        Activity page = driver.open(intent);

        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_fine);
        AppDriver.await("the rating", () -> page.isFinishing());
        // The first feedback record, joined as 77/2/95/0, shows that the fine button sent feedback
        // 2 together with the intent's values.
        java.util.Map<String, String> rating = CoreApi.callFeedback(AppDriver.server()).get(0);
        assertEquals("77/2/95/0", rating.get("channel_id") + "/" + rating.get("feedback") + "/"
                + rating.get("channel_time") + "/" + rating.get("call_type"));
    }
}
