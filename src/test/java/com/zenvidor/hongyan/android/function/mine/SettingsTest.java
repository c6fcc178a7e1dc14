/*
 * Covers the settings screen reached from the mine tab. Each test logs a user in, opens
 * SettingActivity through openSettings, taps a row, and checks the server's store, the toast, the
 * started intent or service, or the web page that opened. The version list and start config are
 * changed before opening and restored in finally, so a failing assertion does not leave them
 * behind for later tests. Web rows are checked by the title and the start of the body that
 * WebPagesTest.openedPage returns.
 */
package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ClientUpdateActivity;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.setting.NoticeActivity;
import com.zenvidor.hongyan.android.function.mine.setting.SettingActivity;
import com.zenvidor.hongyan.android.function.mine.setting.about.AboutActivity;
import com.zenvidor.hongyan.android.function.recommend.FeedSteps;
import com.zenvidor.hongyan.android.function.webview.WebPagesTest;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.view.CommonDialog;

import java.io.File;

import org.junit.Test;

import standin.server.CoreApi;
import standin.server.StartApi;
import standin.server.Store;

/** The settings screen from the mine tab: update, rating, cache, notices, about, logout. */
public class SettingsTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Reaches settings the way a user does, by tapping the settings row on the mine tab. The 300
     * ms pump lets the screen's start-up work run before tests read it.
     */
    private SettingActivity openSettings() {
        MineFragment mine = MineTabTest.openMineTab(driver);
        mine.getView().findViewById(R.id.rlSettings).performClick();
        SettingActivity settings = driver.follow(SettingActivity.class, true);
        AppDriver.pump(300);
        return settings;
    }

    @Test
    public void aNewerVersionIsShownAndItsDownloadStarts() throws Exception {
        AppDriver.loggedIn(0, "Updater");
        // The published version code is one above the app's own. It is removed at index 0 in
        // finally, so later tests such as the no-update one see no newer version.
        int next = ImageCropper.getAppVersionCode() + 1;
        CoreApi.publishVersion(AppDriver.server(), 0, next, "9.9.9", "Fixes", false, "update-" + next + ".apk", new byte[]{1, 2, 3});
        try {
            checkAndStartUpdate();
        } finally {
            CoreApi.versions(AppDriver.server()).remove(0);
        }
    }

    private void checkAndStartUpdate() {
        SettingActivity settings = openSettings();
        // The new-version mark only appears once the check has answered, so the test waits for it
        // instead of reading it at once.
        AppDriver.await("the new-version mark", () -> settings.findViewById(R.id.iv_newversion).getVisibility() == View.VISIBLE);

        // The upgrade dialog must show the published name and notes, "9.9.9" and "Fixes".
        MineFlows.tap(settings, R.id.ly_appversion);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_appupgrade_dialog).getVisibility());
        assertEquals("9.9.9", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Fixes", ((TextView) settings.findViewById(R.id.tv_updatecontent)).getText().toString());

        MineFlows.tap(settings, R.id.btn_downloadapp);
        assertEquals("正在下载新版本…", AppDriver.lastToast());
        // Started services are drained, skipping any with no action, until one with an action
        // turns up. If the queue empties first, service is null and the next line throws.
        Intent service;
        do {
            service = shadowOf(AppDriver.app()).getNextStartedService();
        } while (service != null && service.getAction() == null);
        assertEquals("com.zenvidor.hongyan.android.downloader.clientupdate", service.getAction());
        // Besides starting the download service, the tap also starts ClientUpdateActivity and
        // hides the upgrade dialog.
        assertEquals(ClientUpdateActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, settings.findViewById(R.id.ly_appupgrade_dialog).getVisibility());
    }

    @Test
    public void withoutANewerVersionTheVersionRowOnlyTellsSo() {
        AppDriver.loggedIn(0, "Current");
        SettingActivity settings = openSettings();
        // With no newer version published, the mark stays hidden and the tap only shows the
        // version_tag toast, without opening the dialog.
        assertEquals(View.GONE, settings.findViewById(R.id.iv_newversion).getVisibility());
        MineFlows.tap(settings, R.id.ly_appversion);
        assertEquals(View.GONE, settings.findViewById(R.id.ly_appupgrade_dialog).getVisibility());
        assertEquals(settings.getString(R.string.version_tag), AppDriver.lastToast());
    }

    @Test
    public void ratingWithoutAMarketTheHelpAndThePolicyRowsOpenTheirPages() throws Exception {
        AppDriver.loggedIn(0, "Rater");
        SettingActivity settings = openSettings();
        // As the test name says, with no market app to take the rating, the row opens a web page
        // instead.
        MineFlows.tap(settings, R.id.ly_appgrade);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>给我们评分</title></head><body>喜欢红颜就给我们五星好评吧"));
        MineFlows.tap(settings, R.id.ly_act_about);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>话费说明</title></head><body>视频和语音通话按分钟扣除红颜币"));
        MineFlows.tap(settings, R.id.ly_help);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>帮助说明</title></head><body>遇到问题请在设置里提交意见反馈"));
        // The privacy and agreement links are found by their visible text instead of an id.
        FeedSteps.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.str_setting_about_prvivate));
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>隐私政策</title></head><body>红颜只在提供服务所需的范围内使用你的信息"));
        FeedSteps.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.str_setting_about_protocol));
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>用户协议</title></head><body>使用红颜前请阅读并同意本协议"));
    }

    @Test
    public void clearingTheCacheDeletesTheCachedFiles() throws Exception {
        AppDriver.loggedIn(0, "Cleaner");
        SettingActivity settings = openSettings();
        // The 2048-byte file is written after the screen opened, so clearing must delete files
        // that were not there when the screen first showed.
        File cached = new File(AppConstants.StoragePaths.imageCachePath, "a.jpg");
        MineFlows.write(cached, new byte[2048]);

        MineFlows.tap(settings, R.id.ly_cleanCache);
        ((CommonDialog) AppDriver.dialog()).getConfirmButton().performClick();
        AppDriver.pump(100);

        assertFalse(cached.exists());
        // After clearing, the size text is empty rather than showing a zero size.
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_cacheSize)).getText().toString());
    }

    @Test
    public void theLiveNoticeSwitchFollowsTheServerAndSavesChanges() {
        Store.User me = AppDriver.loggedIn(0, "Notified");
        // live_switch set to 1 on the server must show as a checked switch.
        me.extra.put("live_switch", 1);
        SettingActivity settings = openSettings();
        MineFlows.tap(settings, R.id.ly_notice);
        NoticeActivity notice = driver.follow(NoticeActivity.class, true);
        CompoundButton live = notice.findViewById(R.id.switchbtn_hongyanlive);
        View loading = notice.findViewById(R.id.loading);
        // Two waits are needed: first the switch takes the server's state, then the loading that
        // follows it ends. This way the tap below starts from an idle screen.
        AppDriver.await("the server's state", () -> live.isChecked());
        AppDriver.pump(300);
        AppDriver.await("the echo of that state", () -> loading.getVisibility() == View.GONE);

        live.performClick();
        AppDriver.pump(300);
        AppDriver.await("the switch saved", () -> loading.getVisibility() == View.GONE);
        // One tap must change all three places: the server's live_switch to 0, the switch itself,
        // and the ishongyanlive preference. The preference is read with true as its default, so a
        // missing key also fails.
        assertEquals(0, me.extra.get("live_switch"));
        assertFalse(live.isChecked());
        assertFalse(PreferenceHelper.getInstance(AppDriver.app()).getBoolean("ishongyanlive", true));
    }

    @Test
    public void feedbackAndAboutOpenTheirPages() throws Exception {
        AppDriver.loggedIn(0, "Reader");
        SettingActivity settings = openSettings();
        MineFlows.tap(settings, R.id.ly_feedback);
        // Feedback is only checked as a started intent, while About is followed so that its own
        // rows can be tapped.
        assertEquals(com.zenvidor.hongyan.android.function.detail.UserFeedbackActivity.class.getName(),
                AppDriver.nextStarted().getComponent().getClassName());

        MineFlows.tap(settings, R.id.ly_about);
        AboutActivity about = driver.follow(AboutActivity.class, true);
        MineFlows.tap(about, R.id.ly_serviceprotocol);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>服务协议</title></head><body>红颜为用户提供交友和通话服务"));
        MineFlows.tap(about, R.id.ly_appprotocol);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>用户协议</title></head><body>注册和使用红颜即表示同意本协议"));
        MineFlows.tap(about, R.id.ly_userhelp);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>使用帮助</title></head><body>在推荐页关注喜欢的主播"));
    }

    @Test
    public void logoutEndsTheSessionAndRestartsTheApp() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Leaving");
        // The start config gets platform_shenhe_status 1 so that the logout row is shown, as the
        // first assertion checks.
        StartApi.config(AppDriver.server()).put("platform_shenhe_status", 1);
        // The token is read before logout so the store can then be checked to no longer know it.
        String token = me.token();
        try {
            SettingActivity settings = openSettings();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_login_logout).getVisibility());
            MineFlows.tap(settings, R.id.ly_login_logout);
            // Started intents are polled, and any others are skipped, until the launch page turns
            // up.
            AppDriver.await("the restart", () -> {
                Intent next = AppDriver.nextStarted();
                return next != null && LaunchPageActivity.class.getName().equals(next.getComponent().getClassName());
            });
            assertFalse(AccountManager.getInstance().isLogin());
            assertNull(AppDriver.server().store.byToken(token));
        } finally {
            StartApi.config(AppDriver.server()).remove("platform_shenhe_status");
        }
    }
}
