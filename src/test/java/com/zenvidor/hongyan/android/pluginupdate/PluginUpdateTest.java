package com.zenvidor.hongyan.android.pluginupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.plugin.bean.AppVersionHolder;
import com.zenvidor.hongyan.android.function.plugin.download.PluginDownloadService;
import com.zenvidor.hongyan.android.function.plugin.view.EmptyDialogActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.zenvidor.hongyan.android.view.DownloadDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CoreApi;

/** The call plugin: version check, resumable download, MD5 check with one retry, install, retry dialog. */
public class PluginUpdateTest extends AppTest {
    private static final String NAME = "callplugin.apk";
    private final AppDriver driver = new AppDriver();
    private final byte[] apk = new byte[200_000];

    @Before
    public void publishPlugin() throws Exception {
        new Random(7).nextBytes(apk);
        AppVersionHolder.setAppVersion(null);
        CoreApi.publishVersion(AppDriver.server(), 1, 1000, "2.0", "call plugin", false, NAME, apk);
    }

    private MainActivity start() {
        AppDriver.loggedIn(0, "Caller");
        driver.launch();
        return driver.follow(MainActivity.class, true);
    }

    /** Plays the system's part: binding the plugin service reaches a newly created one. */
    private static void serveDownloadService() {
        PluginDownloadService service = Robolectric.buildService(PluginDownloadService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), PluginDownloadService.class), service.onBind(null));
    }

    private static File pluginFile() {
        return new File(NetworkChecker.getDownloadDir(AppDriver.app()), NAME);
    }

    /** The next activity the app starts, within the wait. */
    private static Intent awaitStarted(String what) {
        Intent[] next = new Intent[1];
        AppDriver.await(what, () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        return next[0];
    }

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
        assertEquals(1000, AppVersionHolder.getAppVersion().getVersion_code());
    }

    @Test
    public void aPartialDownloadIsResumedFromWhereItStopped() throws Exception {
        MainActivity main = start();
        pluginFile().getParentFile().mkdirs();
        Files.write(pluginFile().toPath(), Arrays.copyOf(apk, 70_000));
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertInstalls(awaitStarted("the install"), apk);
    }

    @Test
    public void aFileThatFailsTheMd5CheckIsDownloadedOnceMore() throws Exception {
        MainActivity main = start();
        byte[] stale = apk.clone();
        stale[5] ^= 1;
        pluginFile().getParentFile().mkdirs();
        Files.write(pluginFile().toPath(), stale);
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        assertInstalls(awaitStarted("the install"), apk);
    }

    @Test
    public void whenTheSecondDownloadAlsoFailsTheMd5CheckNothingIsInstalled() throws Exception {
        CoreApi.versions(AppDriver.server()).get(1).put("file_md5", "0123456789abcdef0123456789abcdef");
        MainActivity main = start();
        serveDownloadService();

        PluginUpdateManager.getInstance(main).updatePlugin(main);

        AppDriver.await("the failure", () -> "下载失败".equals(AppDriver.lastToast()));
        AppDriver.pump(300);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadOffersARetryThatCanSucceed() throws Exception {
        CoreApi.files(AppDriver.server()).remove(NAME);
        MainActivity main = start();
        serveDownloadService();
        PluginUpdateManager.getInstance(main).updatePlugin(main);

        Intent failed = awaitStarted("the retry page");
        assertEquals(EmptyDialogActivity.class.getName(), failed.getComponent().getClassName());
        Activity retryPage = driver.open(failed);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("通话插件下载失败，是否重新下载？"));

        CoreApi.files(AppDriver.server()).put(NAME, apk);
        serveDownloadService();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(retryPage.isFinishing());
        assertInstalls(awaitStarted("the install"), apk);
    }
}
