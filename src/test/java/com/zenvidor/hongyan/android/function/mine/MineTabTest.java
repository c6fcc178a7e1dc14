/*
 * Drives the mine tab end to end against the server that AppDriver runs. Each test seeds the
 * logged-in user in the server's Store, opens the tab through openMineTab, then checks bound
 * views, toasts or started screens. openMineTab is shared with SettingsTest and VerificationTest,
 * which build on the MineFragment it returns and its userBean. Tests that swap a server route or
 * add share data take it out again afterwards.
 */
package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountSteps;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.Test;

import standin.server.ApiError;
import standin.server.StandInServer;
import standin.server.Store;

/** The mine tab: the profile the server keeps, the cached one offline, and the rows it opens. */
public class MineTabTest extends AppTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own driver and
     * no launch state carries over.
     */
    private final AppDriver driver = new AppDriver();

    /** Starts the app logged in and shows the mine tab once its profile is bound. */
    static MineFragment openMineTab(AppDriver driver) {
        // Order matters: the tab can only be tapped once MainActivity is the followed screen and
        // the pump has let its start-up work run. The fragment is looked up by a tag equal to the
        // mine title string, so a changed title makes the lookup return null.
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        AppDriver.tapTab(main, MainActivity.tabMine);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.title_mine));
        // Waiting until userBean is non-null means callers see the profile bound before they read
        // views or pass userBean on as an extra.
        AppDriver.await("the profile", () -> mine.userBean != null);
        return mine;
    }

    @Test
    public void theMineTabShowsTheProfileWithCountsAndSummary() {
        // The user is edited in the server's store before the tab opens, so the first profile load
        // already carries the birthday, city, gold and the extra height and job.
        Store.User me = AppDriver.loggedIn(0, "Tester");
        me.birthday = "1990-03-05";
        me.city = "广州";
        me.gold = 120;
        me.extra.put("height", 172);
        me.extra.put("job", "教师");
        // System.nanoTime keeps these account names distinct from any added earlier in the same
        // store.
        Store.User fan = AppDriver.server().store.addUser(0, "fan" + System.nanoTime(), "x", "Fan");
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "x", "Host");
        follow(fan, me);
        follow(me, host);

        MineFragment mine = openMineTab(driver);

        List<String> texts = AppDriver.texts(mine.getView());
        assertTrue(texts.toString(), texts.contains("ID:" + me.uid));
        assertTrue(texts.contains("Tester"));
        assertEquals("1", text(mine, R.id.tv_mine_attention));
        assertEquals("1", text(mine, R.id.tv_mine_fans));
        android.content.Context app = AppDriver.app();
        // The summary is one string joined from five resource formats in a fixed order: age, job,
        // height, star, city. Age is computed from today's date, so the expectation stays right as
        // years pass. A run the day before the birthday counts one year fewer than a run on it.
        assertEquals(app.getString(R.string.str_user_detail_age, String.valueOf(age("1990-03-05")))
                + app.getString(R.string.str_user_detail_job, "教师") + app.getString(R.string.str_user_detail_height, "172")
                + app.getString(R.string.str_user_detail_star, "双鱼座") + app.getString(R.string.str_user_detail_city, "广州"),
                text(mine, R.id.tv_detail));
        // The 120 gold set on the server shows as the number followed by the coin word, with no
        // space between them.
        assertEquals("120红颜币", text(mine, R.id.tv_hongyanbi_status));
    }

    @Test
    public void offlineTheTabShowsTheCachedProfile() {
        Store.User me = AppDriver.loggedIn(0, "Cached");
        MineFragment mine = openMineTab(driver);
        // The nickname is changed on the server only after the first load, so seeing the old name
        // proves the second load used the cached profile.
        me.nickname = "Changed on server";
        ConnectivityManager manager = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees itself offline before loadUserInfo runs again.
        shadowOf(manager).setActiveNetworkInfo(null);

        mine.loadUserInfo();
        AppDriver.pump(200);

        assertEquals("Cached", text(mine, R.id.tv_nickname));
        assertEquals("网络异常，请稍后重试", AppDriver.lastToast());
    }

    @Test
    public void aProfileThatFailsToLoadOffersARetryThatShowsIt() {
        AppDriver.loggedIn(0, "Retried");
        // The working handler is saved first so the finally block can put it back. Without that,
        // the failing route would stay in place for the retry below, which must succeed.
        StandInServer.Endpoint profile = AccountSteps.endpoint("usercenterbaseV3");
        AppDriver.server().route("usercenterbaseV3", call -> {
            throw new ApiError(500, "profile down");
        });
        MineFragment mine;
        try {
            // These steps repeat openMineTab without its wait for userBean, because that wait
            // would never end while the profile call fails.
            driver.launch();
            MainActivity main = driver.follow(MainActivity.class, true);
            AppDriver.pump(200);
            AppDriver.tapTab(main, MainActivity.tabMine);
            mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.title_mine));
            // The toast carries the server's own error message, so waiting on it proves the failed
            // call has answered.
            AppDriver.await("the error", () -> "profile down".equals(AppDriver.lastToast()));
            AppDriver.pump(200);
        } finally {
            AppDriver.server().route("usercenterbaseV3", profile);
        }

        // isShown is true only if the view and every parent are visible, so this checks that the
        // retry can really be seen.
        View retry = mine.getView().findViewById(R.id.iv_no_network_refresh);
        assertTrue("the retry is shown", retry != null && retry.isShown());
        retry.performClick();
        AppDriver.await("the profile", () -> mine.userBean != null);
        assertEquals("Retried", text(mine, R.id.tv_nickname));
        // After the successful retry, the loading frame must be hidden again.
        assertEquals(View.GONE, mine.getView().findViewById(R.id.loading_frame).getVisibility());
    }

    @Test
    public void theRowsOfTheTabOpenTheirScreens() {
        AppDriver.loggedIn(0, "Rows");
        MineFragment mine = openMineTab(driver);
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i. Both the vip row and the gold row open PurchaseActivity, and the avatar opens
        // ImageDetailActivity.
        int[] rows = {R.id.rlSettings, R.id.rl_mine_vip, R.id.rl_mine_hongyanbi, R.id.rl_youth_mode, R.id.civAvatar};
        Class<?>[] screens = {com.zenvidor.hongyan.android.function.mine.setting.SettingActivity.class,
                com.zenvidor.hongyan.android.function.buy.PurchaseActivity.class,
                com.zenvidor.hongyan.android.function.buy.PurchaseActivity.class,
                com.zenvidor.hongyan.android.function.youth.YouthGuideActivity.class,
                com.zenvidor.hongyan.android.function.common.ImageDetailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AppDriver.pump(1100); // the rows ignore a second tap within a second
            mine.getView().findViewById(rows[i]).performClick();
            android.content.Intent started = AppDriver.nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void myLevelShowsTheLevelAndHeroismProgress() {
        Store.User me = AppDriver.loggedIn(0, "Leveled");
        // A level of "2" on the server must show as LV3 in the level screen, with heroism progress
        // 0/3000.
        me.level = "2";
        MineFragment mine = openMineTab(driver);
        // MyLevelActivity is opened directly, with the profile the tab bound passed under the
        // mine_userbean extra.
        android.content.Intent intent = new android.content.Intent(AppDriver.app(), MyLevelActivity.class)
                .putExtra("mine_userbean", mine.userBean);
        MyLevelActivity level = (MyLevelActivity) driver.open(intent);
        List<String> texts = AppDriver.texts(level.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("LV3") && texts.contains("0/3000"));
    }

    @Test
    public void theInvitePageShowsTheSharedImageOrKeepsLoadingWithoutOne() {
        AppDriver.loggedIn(0, "Inviter");
        android.content.Intent intent = new android.content.Intent(AppDriver.app(),
                com.zenvidor.hongyan.android.function.mine.invitefriend.InviteFriendActivity.class);
        android.app.Activity page = driver.open(intent);
        AppDriver.pump(500);
        // Without hd_bg in the share data, the content frame stays hidden while the page keeps
        // loading.
        assertEquals(View.GONE, page.findViewById(R.id.fl_content).getVisibility());

        // JSONObject.put declares a checked JSONException, which is rethrown unchecked so the test
        // needs no throws clause.
        try {
            standin.server.MineApi.share(AppDriver.server()).put("hd_bg", AppDriver.server().base() + "files/invite.png");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        // The page is opened a second time so that it fetches share data that now holds the image
        // address. shown is a separate final variable because the lambda cannot capture page,
        // which is reassigned.
        page = driver.open(intent);
        android.app.Activity shown = page;
        AppDriver.await("the share image", () -> shown.findViewById(R.id.fl_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.findViewById(R.id.loading).getVisibility());
        standin.server.MineApi.share(AppDriver.server()).remove("hd_bg");
    }

    @Test
    public void theTradeHistoryListsGoldChangesAndFiltersByMonth() {
        Store.User me = AppDriver.loggedIn(0, "Trader");
        // One top-up of 600 and one gift of 200 are recorded for the user. The list must show the
        // gift's text first and contain both signs and both amounts.
        standin.server.MineApi.trade(AppDriver.server(), me.uid, "充值", 501, 600);
        standin.server.MineApi.trade(AppDriver.server(), me.uid, "送礼物 玫瑰x2", 101, 200);
        android.content.Intent intent = new android.content.Intent(AppDriver.app(),
                com.zenvidor.hongyan.android.function.mine.mywallet.tradequery.TradeQueryActivity.class);
        android.app.Activity trades = driver.open(intent);
        // RecyclerView creates no row views until it is measured and laid out, so listed lays out
        // the window first and only then reads the texts.
        MineFlows.awaitRows(trades, R.id.mRecyclerView, 2);
        List<String> texts = MineFlows.listed(trades, R.id.mRecyclerView);
        assertEquals(texts.toString(), "送礼物 玫瑰x2", texts.get(0));
        assertTrue(texts.containsAll(java.util.Arrays.asList("-", "200", "充值", "+", "600")));

        // Opens the monthly bill picker. A tap on the top edge of the year wheel moves it to an
        // earlier year, which has no trades, so the empty view must appear once the choice is
        // confirmed.
        MineFlows.tap(trades, R.id.menu_monthlybill);
        MineFlows.tapTopOf(trades.findViewById(R.id.year)); // an earlier year
        MineFlows.tap(trades, R.id.tv_ok);
        AppDriver.await("the empty month", () -> trades.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
    }

    /**
     * Follows are kept in the store's follows table as a map from a follower's uid to an ordered
     * set of followed uids. The table and each set are created on first use.
     */
    static void follow(Store.User follower, Store.User followed) {
        AppDriver.server().store.table("follows", java.util.HashMap<String, java.util.Set<String>>::new)
                .computeIfAbsent(follower.uid, k -> new java.util.LinkedHashSet<>()).add(followed.uid);
    }

    /**
     * The cast means this only works for ids that point at a TextView or a subclass of it.
     */
    static String text(MineFragment mine, int id) {
        View view = mine.getView().findViewById(id);
        return ((android.widget.TextView) view).getText().toString();
    }

    /**
     * Counts whole years from the birthday to today on the machine's clock, so the expected age
     * moves with the date just as the app's does.
     */
    private static int age(String birthday) {
        return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
    }
}
