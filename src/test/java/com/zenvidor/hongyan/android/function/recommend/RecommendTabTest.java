/*
 * Tests the viewer's recommend tab and the host-side recommend screen against the test server.
 * setUp bans every host left by earlier tests, so each test's lists hold only the hosts it
 * creates. openMain makes a viewer, logs it in through AccountManager, launches, and waits for the
 * carousel to fill. Tests then check the carousel, the newest and nearby grids, following, the VIP
 * boost, paging and the weekly gift ranking, reading both the views and the server's store. Tests
 * that replace a server route restore the normal routes with FeedApi.register in a finally block.
 */
package com.zenvidor.hongyan.android.function.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.RecommendUserFragment;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.GiftRankingFragment;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.server.ApiError;
import standin.server.CallsApi;
import standin.server.FeedApi;
import standin.server.Store;

/** The recommend tab of the main screen: the carousel, its follow and boost buttons, the grids. */
public class RecommendTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Set by openMain; the follow checks look up this viewer's follows in the server's store.
     */
    private Store.User me;

    @Before
    public void setUp() {
        // Banned hosts are in no list, so ordering and size assertions count only this test's
        // hosts.
        FeedSteps.noOtherHosts();
    }

    /**
     * Logs the viewer in directly, putting the login JSON into AccountManager and setting the
     * logged-in flag before launch, so the launch lands on MainActivity. svip 0 or 1 picks the
     * non-VIP or VIP boost path. The city matches the one the nearby tests give their hosts.
     */
    private MainActivity openMain(int svip) {
        me = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Viewer");
        me.city = "杭州";
        me.svip = svip;
        AppDriver.agreePrivacy();
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().updateFromLoginResponse(me.loginJson());
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().setLoginState(true);
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        // Returns only once the carousel holds at least one item, so callers can read it at once.
        AppDriver.await("the carousel", () -> recommended(main) != null && recommended(main).recyclerView.getItemList().size() > 0);
        return main;
    }

    private static RecommendedFragment recommended(MainActivity main) {
        return FeedSteps.fragment(main, RecommendedFragment.class);
    }

    /**
     * Keeps host items in their order and skips any other item type, so an index in the result
     * need not match the same index in the list.
     */
    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BeautyItemBean) {
                names.add(((BeautyItemBean) item).getNickname());
            }
        }
        return names;
    }

    @Test
    public void theTabShowsTheOnlineHostsFirstTheNewestInNoobsAndTheSameCityInArounds() {
        FeedSteps.host("Ann", "likes tea");
        Store.User bea = FeedSteps.host("Bea", "sings");
        bea.extra.put("online", 1);
        FeedSteps.host("Cat", "reads").city = "杭州";

        MainActivity main = openMain(0);

        View carousel = recommended(main).getView();
        List<String> shown = AppDriver.texts(carousel);
        // Bea is first because she alone is online. The grids below order by newest, Cat being
        // created last, and keep only the viewer's city, which only Cat shares.
        assertEquals("Bea", shown.get(0));
        // The expected age is the whole years from the birthday FeedSteps.host sets to today,
        // computed at run time so the check does not go stale.
        assertTrue(shown.contains(main.getString(R.string.str_age_tag, java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).getYears(), main.getString(R.string.idle))));
        assertTrue(shown.contains("sings"));
        assertEquals(Arrays.asList("Bea", "Ann", "Cat"), names(recommended(main).recyclerView.getItemList()));
        AppDriver.await("the grids", () -> FeedSteps.fragment(main, NoobsFragment.class).recyclerView.getItemList().size() == 3
                && FeedSteps.fragment(main, AroundsFragment.class).recyclerView.getItemList().size() == 1);
        assertEquals(Arrays.asList("Cat", "Bea", "Ann"), names(FeedSteps.fragment(main, NoobsFragment.class).recyclerView.getItemList()));
        assertEquals(Arrays.asList("Cat"), names(FeedSteps.fragment(main, AroundsFragment.class).recyclerView.getItemList()));
    }

    /** Follows the host the carousel shows, once her profile has come (the button waits for it). */
    private static View followInTheCarousel(MainActivity main) {
        View carousel = recommended(main).getView();
        // The follow button acts only once the host's profile has arrived, so the test first waits
        // for item 1's girl bean.
        AppDriver.await("the host's profile", () -> ((BeautyItemBean) recommended(main).recyclerView.getItemList().get(1)).getGirlBean() != null);
        AppDriver.click(carousel, R.id.ll_follow);
        AppDriver.await("the follow", () -> carousel.findViewById(R.id.tv_followed).getVisibility() == View.VISIBLE);
        return carousel;
    }

    /**
     * Opens the host's page from the newest grid and follows her there; the main screen stops
     * meanwhile, as on a phone.
     */
    private void followOnHerPage(MainActivity main, Store.User host) {
        AppDriver.tapTab(main, MainActivity.tabRecommend);
        View grid = FeedSteps.fragment(main, NoobsFragment.class).getView();
        AppDriver.await(host.nickname + " in the grid", () -> FeedSteps.withText(grid, host.nickname) != null);
        FeedSteps.clickText(grid, host.nickname);
        // Stops the main screen while the host page is in front, as a phone would. It is restarted
        // and resumed at the end, which is the return the mine-tab test checks.
        driver.controller(main).pause().stop();
        GirlDetailActivity page = driver.follow(GirlDetailActivity.class, true);
        // Waits for the loading view to be gone before tapping follow on the page.
        AppDriver.await("her profile", () -> page.findViewById(R.id.loadding).getVisibility() == View.GONE);
        AppDriver.click(page.findViewById(android.R.id.content), R.id.ll_attend);
        // Success is read from the server's follow list, not from the page.
        AppDriver.await("the follow", () -> FeedApi.follows(AppDriver.server().store, me.uid).contains(host.uid));
        driver.controller(page).pause().stop().destroy();
        driver.controller(main).restart().resume();
    }

    @Test
    public void followInTheCarouselFollowsAndUnfollowsTheShownHost() {
        Store.User ann = FeedSteps.host("Ann", "likes tea");
        MainActivity main = openMain(0);
        View carousel = followInTheCarousel(main);
        assertTrue(FeedApi.follows(AppDriver.server().store, me.uid).contains(ann.uid));

        // A second tap on the same button unfollows: tv_follow shows again and the server no
        // longer lists Ann.
        AppDriver.click(carousel, R.id.ll_follow);
        AppDriver.await("the unfollow", () -> carousel.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
        assertFalse(FeedApi.follows(AppDriver.server().store, me.uid).contains(ann.uid));
    }

    @Test
    public void whenTheCarouselStopsTheHostNearestTheSnapLineIsHighlightedAndShown() {
        for (String name : Arrays.asList("Ann", "Bea", "Cat", "Dea", "Eve", "Fay")) {
            FeedSteps.host(name, "");
        }
        MainActivity main = openMain(0);
        android.support.v7.widget.RecyclerView list = recommended(main).recyclerView.getRecyclerView();
        List<?> items = recommended(main).recyclerView.getItemList();
        // Bea stops a few pixels right of the snap line, with hosts after her still in view
        list.smoothScrollBy((int) list.getLayoutManager().findViewByPosition(2).getX() - (int) (list.getWidth() * 0.15f) - 5, 0);
        // Waits for any host from index 2 on to shine, then asserts it is Bea. A snap to a later
        // host then fails the assertion rather than the wait.
        AppDriver.await("the snap", () -> items.stream().skip(2).anyMatch(item -> item instanceof BeautyItemBean && ((BeautyItemBean) item).isShine()));
        assertTrue(((BeautyItemBean) items.get(2)).isShine());
        assertEquals("Bea", ((TextView) recommended(main).getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theMineTabCountsTheHostsFollowedInTheFeedWhenItOpensAndWhenComingBack() {
        FeedSteps.host("Ann", "");
        Store.User bea = FeedSteps.host("Bea", "");
        Store.User cat = FeedSteps.host("Cat", "");
        MainActivity main = openMain(0);
        followOnHerPage(main, bea);
        followInTheCarousel(main); // Ann, the carousel's first
        AppDriver.tapTab(main, MainActivity.tabMine);
        // Bea followed on her page plus Ann in the carousel make two. Following Cat and coming
        // back must raise the count to three.
        AppDriver.await("关注 2", () -> "2".equals(((TextView) main.findViewById(R.id.tv_mine_attention)).getText().toString()));

        followOnHerPage(main, cat);
        AppDriver.tapTab(main, MainActivity.tabMine);
        AppDriver.await("关注 3", () -> "3".equals(((TextView) main.findViewById(R.id.tv_mine_attention)).getText().toString()));
    }

    @Test
    public void theBoostAsksANonVipUserToBuyVip() {
        FeedSteps.host("Ann", "likes tea");
        MainActivity main = openMain(0);

        AppDriver.click(recommended(main).getView(), R.id.iv_hot_tweet);
        Dialog dialog = AppDriver.dialog();
        // A viewer with svip 0 gets the open-VIP dialog, and its confirm button starts the
        // purchase screen.
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.title_open_vip)));
        FeedSteps.clickText(dialog.getWindow().getDecorView(), main.getString(R.string.confirm));
        Intent next = AppDriver.nextStarted();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aVipUserIsBoostedOnceEveryThirtySeconds() {
        FeedSteps.host("Ann", "likes tea");
        MainActivity main = openMain(1);
        View carousel = recommended(main).getView();

        AppDriver.click(carousel, R.id.iv_hot_tweet);
        // The first boost succeeds. The second, straight after, fails and shows the seconds left
        // to wait.
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(main.getString(R.string.str_hot_tweet_success)));
        AppDriver.dialog().dismiss();
        AppDriver.click(carousel, R.id.iv_hot_tweet);
        List<String> texts = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.str_hot_tweet_fail)));
        int left = -1;
        // Scans 0 to 30 for the seconds value in the shown text; left stays -1 if none matches.
        // Requiring more than 20 means the retry came soon after the boost, e.g. with 29 left.
        for (int seconds = 0; seconds <= 30; seconds++) {
            if (texts.contains(main.getString(R.string.str_hot_tweet_time_left, seconds))) {
                left = seconds;
            }
        }
        assertTrue(texts.toString(), left > 20);
    }

    @Test
    public void theGridLoadsItsNextPageAndAPullStartsAgainFromTheFirst() {
        List<Store.User> near = new ArrayList<>();
        // Twelve nearby hosts with a page of ten: page 1 shows 10, and scrolling to the end loads
        // page 2 for 12.
        for (int i = 0; i < 12; i++) {
            near.add(FeedSteps.host("Near" + i, ""));
            near.get(i).city = "杭州";
        }
        MainActivity main = openMain(0);
        AroundsFragment arounds = FeedSteps.fragment(main, AroundsFragment.class);
        AppDriver.await("page 1", () -> arounds.recyclerView.getItemList().size() == 10);

        arounds.recyclerView.getRecyclerView().scrollToPosition(arounds.recyclerView.getCount() - 1);
        AppDriver.await("page 2", () -> arounds.recyclerView.getItemList().size() == 12);

        // Banning Near0 before the pull shows the refresh refetched. The first row becomes Near1
        // and the list drops back to one page, 10 of the 11 left.
        near.get(0).banned = true;
        arounds.recyclerView.getRecyclerView().scrollToPosition(0);
        // a pull while the last one is still settling is ignored, as on a device: pull until it takes
        AppDriver.await("the refresh", () -> {
            boolean refreshed = "Near1".equals(names(arounds.recyclerView.getItemList()).get(0));
            if (!refreshed) {
                // The await's condition re-triggers the pull each time it finds the list
                // unchanged.
                arounds.recyclerView.autoRefresh();
            }
            return refreshed;
        });
        assertEquals(10, arounds.recyclerView.getItemList().size());
    }

    @Test
    public void aGridPageThatFailedToLoadIsAskedForAgainByItsRetryRow() {
        for (int i = 0; i < 12; i++) {
            FeedSteps.host("Near" + i, "").city = "杭州";
        }
        MainActivity main = openMain(0);
        AroundsFragment arounds = FeedSteps.fragment(main, AroundsFragment.class);
        AppDriver.await("page 1", () -> arounds.recyclerView.getItemList().size() == 10);

        // Every list call fails from here on, so the page 2 load ends in the retry row.
        AppDriver.server().route("beauty_listsV3", call -> {
            throw new ApiError(500, "lists are down");
        });
        View failed;
        try {
            arounds.recyclerView.getRecyclerView().scrollToPosition(arounds.recyclerView.getCount() - 1);
            AppDriver.await("the retry row", () -> arounds.getView().findViewById(R.id.dv_fail) != null
                    && arounds.getView().findViewById(R.id.dv_fail).isShown());
            failed = arounds.getView().findViewById(R.id.dv_fail);
        } finally {
            // Restores the normal routes before the retry, so the retry's request succeeds and
            // later tests are unaffected even if the wait fails.
            FeedApi.register(AppDriver.server());
        }
        ((View) failed.getParent()).performClick();
        // After the retry row's parent is clicked, page 2 must bring the list to all 12 hosts.
        AppDriver.await("page 2", () -> arounds.recyclerView.getItemList().size() == 12);
    }

    @Test
    public void aHostSeesTheNewestUsersAndABroadcastThatOpensItsHost() throws Exception {
        // Uma is a plain account in another city; the host-side screen must list her with that
        // city.
        Store.User uma = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Uma");
        uma.city = "苏州";
        Store.User bea = FeedSteps.host("Bea", "");
        // The broadcast's ext carries Bea's uid. Tapping it must open her detail page with that
        // uid as girl_detail_id.
        FeedApi.broadcasts(AppDriver.server()).add(new JSONObject().put("content", "Bea收到了火箭")
                .put("ext", new JSONObject().put("beauty_uid", bea.uid)));
        // This login leads the launch to BeautyMainActivity, which the driver follows next.
        AppDriver.loggedIn(1, "Host");
        driver.launch();
        BeautyMainActivity main = driver.follow(BeautyMainActivity.class, true);

        AppDriver.await("the users", () -> FeedSteps.fragment(main, RecommendUserFragment.class) != null
                && AppDriver.texts(FeedSteps.fragment(main, RecommendUserFragment.class).getView()).contains("Uma"));
        assertTrue(AppDriver.texts(FeedSteps.fragment(main, RecommendUserFragment.class).getView()).contains("苏州"));
        View banner = FeedSteps.fragment(main, BeautyRecommendFragment.class).getView();
        AppDriver.await("the broadcast", () -> AppDriver.texts(banner.findViewById(R.id.msg_layout)).contains("Bea收到了火箭"));

        AppDriver.click(banner, R.id.msg_content);
        Intent next = AppDriver.nextStarted();
        assertEquals(GirlDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bea.uid, next.getStringExtra("girl_detail_id"));
    }

    @Test
    public void theRankTabRanksHostsByTheWeeksGiftsWithTheirTopGiver() throws Exception {
        Store.User bea = FeedSteps.host("Bea", "");
        Store.User cat = FeedSteps.host("Cat", "");
        Store.User ada = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Ada");
        Store.User bob = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Bob");
        // Creates the gift panel under key 0 if it is absent and adds two gifts whose names the
        // star page must show.
        List<JSONObject> panel = CallsApi.gifts(AppDriver.server()).computeIfAbsent(0, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        panel.add(new JSONObject().put("id", 9501).put("name", "火箭").put("gold", 100)
                .put("img", new JSONObject().put("img1", "").put("img2", "")));
        panel.add(new JSONObject().put("id", 9502).put("name", "玫瑰").put("gold", 1)
                .put("img", new JSONObject().put("img1", "").put("img2", "")));
        // This week's activity covers both gifts, last week's only 9501.
        FeedApi.starActivities(AppDriver.server()).put("this_week_star_gift",
                new JSONObject().put("activity_id", 7).put("gift_ids", new JSONArray().put(9501).put(9502)));
        FeedApi.starActivities(AppDriver.server()).put("last_week_star_gift",
                new JSONObject().put("activity_id", 6).put("gift_ids", new JSONArray().put(9501)));
        List<JSONObject> log = AppDriver.server().store.table("gift_log", ArrayList::new);
        long now = System.currentTimeMillis();
        // This week Bea receives 3 from Ada plus 1 from Bob, 4 in all, with Ada her top giver. Cat
        // receives 5, all from Bob, so she ranks first.
        log.add(new JSONObject().put("from", ada.uid).put("to", bea.uid).put("gift_id", 9501).put("count", 3).put("gold", 100).put("time", now));
        log.add(new JSONObject().put("from", bob.uid).put("to", bea.uid).put("gift_id", 9501).put("count", 1).put("gold", 100).put("time", now));
        log.add(new JSONObject().put("from", bob.uid).put("to", cat.uid).put("gift_id", 9501).put("count", 5).put("gold", 100).put("time", now));
        // Dated seven days back (7*24*3600*1000 ms), this gift counts only in last week's ranking:
        // Cat 9, all from Ada.
        log.add(new JSONObject().put("from", ada.uid).put("to", cat.uid).put("gift_id", 9501).put("count", 9).put("gold", 100)
                .put("time", now - 7L * 24 * 3600 * 1000));

        MainActivity main = openMain(0);
        FeedSteps.clickText(FeedSteps.fragment(main, MainRecommendFragment.class).getView(), main.getString(R.string.rank));
        StarBeautyFragment star = FeedSteps.fragment(main, StarBeautyFragment.class);
        AppDriver.await("the ranking", () -> FeedSteps.fragment(main, GiftRankingFragment.class) != null
                && AppDriver.texts(FeedSteps.fragment(main, GiftRankingFragment.class).getView()).contains("Cat"));

        List<String> rows = AppDriver.texts(FeedSteps.fragment(main, GiftRankingFragment.class).getView());
        // Each row reads rank, host, count received, top giver and count given, highest total
        // first.
        assertEquals(Arrays.asList("1", "Cat", "收到5个", "Bob", "送出5个", "2", "Bea", "收到4个", "Ada", "送出3个"), rows);
        assertTrue(AppDriver.texts(star.getView()).containsAll(Arrays.asList("火箭", "玫瑰")));

        android.widget.TabWidget tabs = ((android.widget.TabHost) star.getView().findViewById(R.id.tabhost)).getTabWidget();
        // Tab 1 is last week and tab 2 the rules page; the pump lets each switch settle.
        tabs.getChildAt(1).performClick();
        AppDriver.pump(200);
        View lastWeek = star.getChildFragmentManager().findFragmentByTag(main.getString(R.string.girlstarglastweek)).getView();
        AppDriver.await("last week", () -> AppDriver.texts(lastWeek).contains("Ada"));
        assertEquals(Arrays.asList("火箭", "1", "Cat", "收到9个", "Ada", "送出9个"), AppDriver.texts(lastWeek));
        tabs.getChildAt(2).performClick();
        AppDriver.pump(200);
        android.webkit.WebView rules = star.getView().findViewById(R.id.webview);
        // The rules tab loads the server's star_rule page.
        assertEquals(AppDriver.server().base() + "web/star_rule", org.robolectric.Shadows.shadowOf(rules).getLastLoadedUrl());
    }

    @Test
    public void withoutAnActivityEachWeekOfTheRankTabSaysItHasNoRanking() {
        FeedApi.starActivities(AppDriver.server()).remove("this_week_star_gift");
        FeedApi.starActivities(AppDriver.server()).remove("last_week_star_gift");
        MainActivity main = openMain(0);
        FeedSteps.clickText(FeedSteps.fragment(main, MainRecommendFragment.class).getView(), main.getString(R.string.rank));
        StarBeautyFragment star = FeedSteps.fragment(main, StarBeautyFragment.class);
        View thisWeek = star.getChildFragmentManager().findFragmentByTag(main.getString(R.string.girlstargthisweek)).getView();
        AppDriver.await("this week's empty text", () -> thisWeek.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.str_starbeauty_act_nodata), ((TextView) thisWeek.findViewById(R.id.tv_nodata)).getText().toString());

        ((android.widget.TabHost) star.getView().findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        AppDriver.pump(200);
        View lastWeek = star.getChildFragmentManager().findFragmentByTag(main.getString(R.string.girlstarglastweek)).getView();
        AppDriver.await("last week's empty text", () -> lastWeek.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.str_starbeauty_act_nodata_lastweek), ((TextView) lastWeek.findViewById(R.id.tv_nodata)).getText().toString());
    }

    @Test
    public void theRankTabOpensWhenItsAdvertGroupHasNoAdverts() {
        // Answers with empty activities for both weeks and an advert group that holds no adverts.
        // The tab must still open and show this week's no-data text.
        AppDriver.server().route("star_beauty_short_info", call -> {
            JSONObject week = new JSONObject().put("activity_id", 0).put("gift_ids", new JSONArray());
            return new JSONObject().put("h5_url", AppDriver.server().base() + "web/star_rule")
                    .put("this_week_star_gift", new JSONObject(week.toString()).put("if_this_week", 1))
                    .put("last_week_star_gift", new JSONObject(week.toString()).put("if_this_week", 0))
                    .put("advert", new JSONArray().put(new JSONObject().put("advert", new JSONArray())));
        });
        try {
            MainActivity main = openMain(0);
            FeedSteps.clickText(FeedSteps.fragment(main, MainRecommendFragment.class).getView(), main.getString(R.string.rank));
            StarBeautyFragment star = FeedSteps.fragment(main, StarBeautyFragment.class);
            View thisWeek = star.getChildFragmentManager().findFragmentByTag(main.getString(R.string.girlstargthisweek)).getView();
            AppDriver.await("this week's empty text", () -> thisWeek.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        } finally {
            FeedApi.register(AppDriver.server());
        }
    }

    @Test
    public void aGridAnsweredWithoutAListStopsRefreshing() {
        java.util.Set<Integer> answered = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // Answers with only isLastPage and no list, recording each requested type.
        AppDriver.server().route("beauty_listsV3", call -> {
            answered.add(call.getInt("type", 0));
            return new JSONObject().put("isLastPage", 1);
        });
        try {
            AppDriver.loggedIn(0, "Viewer");
            driver.launch();
            MainActivity main = driver.follow(MainActivity.class, true);
            // Waits until the server has seen types 1 and 2, then checks that both grids' pull
            // layouts stopped refreshing.
            AppDriver.await("both grids answered", () -> answered.contains(1) && answered.contains(2));
            in.srain.cube.views.ptr.PtrFrameLayout noobs = FeedSteps.fragment(main, NoobsFragment.class).recyclerView.findViewById(R.id.ptr_fl);
            in.srain.cube.views.ptr.PtrFrameLayout arounds = FeedSteps.fragment(main, AroundsFragment.class).recyclerView.findViewById(R.id.ptr_fl);
            AppDriver.await("the refreshes ended", () -> !noobs.isRefreshing() && !arounds.isRefreshing());
        } finally {
            FeedApi.register(AppDriver.server());
        }
    }

    @Test
    public void aListThatCannotBeLoadedShowsTheServersMessage() {
        // The ApiError's message must reach the user as a toast.
        AppDriver.server().route("beauty_listsV3", call -> {
            throw new ApiError(500, "lists are down");
        });
        try {
            AppDriver.loggedIn(0, "Viewer");
            driver.launch();
            driver.follow(MainActivity.class, true);
            AppDriver.await("the toast", () -> "lists are down".equals(AppDriver.lastToast()));
        } finally {
            FeedApi.register(AppDriver.server());
        }
    }

    @Test
    public void aSlowPlainHttpLinkInTheRulesLoadsWithoutHoldingTheScreen() {
        MainActivity main = openMain(0);
        FeedSteps.clickText(FeedSteps.fragment(main, MainRecommendFragment.class).getView(), main.getString(R.string.rank));
        StarBeautyFragment star = FeedSteps.fragment(main, StarBeautyFragment.class);
        ((android.widget.TabHost) star.getView().findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        AppDriver.pump(200);
        android.webkit.WebView rules = star.getView().findViewById(R.id.webview);
        // This route answers after three seconds; the catch restores the thread's interrupt flag.
        AppDriver.server().routeRaw("slow/rule", (call, exchange) -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            standin.server.StandInServer.send(exchange, 200, "text/html", "<html><body>slow</body></html>".getBytes());
        });
        String url = AppDriver.server().base() + "slow/rule";
        long start = System.currentTimeMillis();
        // Calling the client's override directly must return within a second, while the page still
        // loads afterwards, so the slow fetch does not block the caller.
        org.robolectric.Shadows.shadowOf(rules).getWebViewClient().shouldOverrideUrlLoading(rules, url);
        assertTrue(System.currentTimeMillis() - start < 1000);
        AppDriver.await("the page", () -> url.equals(org.robolectric.Shadows.shadowOf(rules).getLastLoadedUrl()));
    }
}
