package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.recommend.FeedSteps;
import com.zenvidor.hongyan.android.function.recommend.RecommendedFragment;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.server.FeedApi;
import standin.server.Store;

/** The host's profile page, opened from the recommend tab. */
public class GirlDetailTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Set by openDetail or by the test itself; server lookups use its uid.
     */
    private Store.User me;

    @Before
    public void setUp() {
        // Runs before each test so the host a test creates is the one the carousel shows first.
        FeedSteps.noOtherHosts();
    }

    /** Opens the main screen and, from the recommend carousel's info panel, the first host's page. */
    private GirlDetailActivity openDetail() {
        me = AppDriver.loggedIn(0, "Viewer");
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        // Waits for the recommend fragment and for more than three texts in it, so a host card is
        // filled before its info panel is tapped.
        AppDriver.await("the carousel", () -> FeedSteps.fragment(main, RecommendedFragment.class) != null
                && AppDriver.texts(FeedSteps.fragment(main, RecommendedFragment.class).getView()).size() > 3);
        AppDriver.click(FeedSteps.fragment(main, RecommendedFragment.class).getView(), R.id.rl_info);
        GirlDetailActivity detail = driver.follow(GirlDetailActivity.class, true);
        // The profile is loaded once its loading view is gone.
        AppDriver.await("the profile", () -> detail.findViewById(R.id.loadding).getVisibility() == View.GONE);
        return detail;
    }

    private static void gift(Store.User from, Store.User to, int count, int gold) throws Exception {
        // Appends a row straight to the server's gift_log table, bypassing the app, with gift id 1
        // and the current time; count and gold are stored as given.
        List<JSONObject> log = AppDriver.server().store.table("gift_log", ArrayList::new);
        log.add(new JSONObject().put("from", from.uid).put("to", to.uid).put("gift_id", 1).put("count", count)
                .put("gold", gold).put("time", System.currentTimeMillis()));
    }

    @Test
    public void theProfileShowsTheHostHerPricesLabelsAndHerGivers() throws Exception {
        Store.User bea = FeedSteps.host("Bea", "likes tea", "http://127.0.0.1/p1.jpg", "http://127.0.0.1/p2.jpg");
        bea.extra.put("job", "模特");
        bea.extra.put("height", 168);
        bea.extra.put("video_price", 60);
        bea.extra.put("labels", Arrays.asList("温柔", "爱笑"));
        Store.User ada = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Ada");
        Store.User bob = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Bob");
        gift(ada, bea, 1, 10);
        // Two givers, so the count title must read 2.
        gift(bob, bea, 2, 100);

        GirlDetailActivity detail = openDetail();
        View root = detail.findViewById(R.id.rl_beauty_detail_layout);
        AppDriver.await("the givers", () -> AppDriver.texts(root).contains(detail.getString(R.string.title_gongxianbang_count, 2)));
        List<String> texts = AppDriver.texts(root);
        // Height is shown with cm, the video price as gold per minute, and the id through the
        // str_id format.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bea", "likes tea", "模特", "168 cm", "60金币/分钟", "温柔", "爱笑",
                detail.getString(R.string.str_id, bea.uid))));
        View banner = detail.findViewById(R.id.vp_head_banner);
        AppDriver.await("the banner", () -> ((android.support.v4.view.ViewPager) banner).getAdapter().getCount() > 0);
        // The banner ends with one page although the host has two photo URLs.
        assertEquals(1, ((android.support.v4.view.ViewPager) banner).getAdapter().getCount());
    }

    @Test
    public void followThenUnfollowFromTheProfile() {
        Store.User bea = FeedSteps.host("Bea", "likes tea");
        GirlDetailActivity detail = openDetail();

        AppDriver.click(detail.findViewById(android.R.id.content), R.id.ll_attend);
        // The follow is checked three ways: the toast, the server's follow list and the button
        // text.
        AppDriver.await("the follow", () -> detail.getString(R.string.attention_success).equals(AppDriver.lastToast()));
        assertTrue(FeedApi.follows(AppDriver.server().store, me.uid).contains(bea.uid));
        assertEquals(detail.getString(R.string.str_add_attented), ((android.widget.TextView) detail.findViewById(R.id.tv_attend)).getText().toString());

        AppDriver.pump(1100);
        AppDriver.click(detail.findViewById(android.R.id.content), R.id.ll_attend);
        AppDriver.await("the unfollow", () -> detail.getString(R.string.msg_remove_attention).equals(AppDriver.lastToast()));
        assertFalse(FeedApi.follows(AppDriver.server().store, me.uid).contains(bea.uid));
    }

    @Test
    public void theGiversListAndThePhotoOpenTheirScreens() throws Exception {
        Store.User bea = FeedSteps.host("Bea", "likes tea", "http://127.0.0.1/p1.jpg", "http://127.0.0.1/p2.jpg",
                "http://127.0.0.1/p3.jpg", "http://127.0.0.1/p4.jpg", "http://127.0.0.1/p5.jpg");
        Store.User ada = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Ada");
        gift(ada, bea, 1, 10);
        GirlDetailActivity detail = openDetail();

        AppDriver.click(detail.findViewById(android.R.id.content), R.id.ly_gongxianbang);
        com.zenvidor.hongyan.android.function.honey.HoneyListActivity honey =
                driver.follow(com.zenvidor.hongyan.android.function.honey.HoneyListActivity.class, true);
        AppDriver.await("the givers", () -> AppDriver.texts(honey.findViewById(R.id.rv_honey)).contains("Ada"));

        android.support.v4.view.ViewPager banner = detail.findViewById(R.id.vp_head_banner);
        AppDriver.pump(1100);
        banner.getChildAt(0).performClick();
        com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity photo =
                driver.follow(com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity.class, true);
        android.support.v4.view.ViewPager pages = photo.findViewById(R.id.lp_fullscreen_banner_view);
        // The fullscreen pager holds all five photos.
        assertEquals(5, pages.getAdapter().getCount());
        // a user without VIP sees the first three photos; the fourth asks to unlock the rest
        pages.setCurrentItem(3);
        AppDriver.pump(100);
        // The unlock dialog counts the 2 photos beyond the three shown freely.
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(photo.getString(R.string.str_unlook_pic, 2)));
        // The pager goes back to the first photo.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void chatAndCallOpenTheirScreens() {
        Store.User bea = FeedSteps.host("Bea", "likes tea");
        GirlDetailActivity detail = openDetail();

        AppDriver.click(detail.findViewById(android.R.id.content), R.id.ll_im_talk);
        // Chat starts through an intent whose URI carries the host's uid as targetId.
        Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(bea.uid, chat.getData().getQueryParameter("targetId"));

        AppDriver.pump(1100);
        AppDriver.click(detail.findViewById(android.R.id.content), R.id.ll_watch);
        // The call button asks for voice or video first.
        AppDriver.await("the call type dialog", () -> AppDriver.dialog() instanceof com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog);
    }

    @Test
    public void aBannedHostsPageExplainsAndCloses() {
        Store.User bea = FeedSteps.host("Bea", "likes tea");
        me = AppDriver.loggedIn(0, "Viewer");
        // Banned after login, then the page is opened by intent straight to her uid.
        bea.banned = true;
        GirlDetailActivity detail = (GirlDetailActivity) driver.open(new Intent(AppDriver.app(), GirlDetailActivity.class)
                .putExtra("girl_detail_id", bea.uid));
        AppDriver.await("the dialog", () -> AppDriver.dialog() != null);
        // The page stays open until the dialog's acknowledge button is pressed.
        assertFalse(detail.isFinishing());
        FeedSteps.clickText(AppDriver.dialog().getWindow().getDecorView(), detail.getString(R.string.str_ikown));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anUnknownHostsPageSaysSoAndCloses() {
        me = AppDriver.loggedIn(0, "Viewer");
        // The viewer's own uid is given as the host, which the page rejects with the
        // invalid-account toast before finishing.
        GirlDetailActivity detail = (GirlDetailActivity) driver.open(new Intent(AppDriver.app(), GirlDetailActivity.class)
                .putExtra("girl_detail_id", me.uid));
        AppDriver.await("the toast", () -> org.robolectric.shadows.ShadowToast.showedToast(detail.getString(R.string.str_girldetail_invalidaccount)));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theMoreMenuBlocksTheHostAndThenOffersToUnblock() {
        Store.User bea = FeedSteps.host("Bea", "likes tea");
        GirlDetailActivity detail = openDetail();

        AppDriver.click(detail.findViewById(R.id.title_bar), R.id.menu_more);
        // Block sits in the popup from the more menu and needs the dialog's sure button; the
        // server blacklist must then hold the host.
        AppDriver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), R.id.pull_black_tv);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.suer_btn);
        AppDriver.await("the block", () -> org.robolectric.shadows.ShadowToast.showedToast(detail.getString(R.string.str_lahei_success)));
        assertTrue(FeedApi.blacklist(AppDriver.server().store, me.uid).contains(bea.uid));

        AppDriver.click(detail.findViewById(R.id.title_bar), R.id.menu_more);
        // The same item now unblocks without any dialog being tapped.
        AppDriver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), R.id.pull_black_tv);
        AppDriver.await("the unblock", () -> !FeedApi.blacklist(AppDriver.server().store, me.uid).contains(bea.uid));
    }

    @Test
    public void theIntroductionVideoPageShowsItsTextAndLeadsToTheHost() {
        Store.User bea = FeedSteps.host("Bea", "likes tea");
        // One intro video URL for the page to load.
        bea.extra.put("videos", Arrays.asList("http://127.0.0.1/v1.mp4"));
        AppDriver.loggedIn(0, "Viewer");
        // nothing in the app opens this page: it is opened as its start() would
        VideoGirlMediaPlayActivity video = (VideoGirlMediaPlayActivity) driver.open(new Intent(AppDriver.app(),
                VideoGirlMediaPlayActivity.class).putExtra("BEAUTYUID_MEDIA", bea.uid));
        // The page shows the host's intro after its fixed prefix.
        AppDriver.await("the video", () -> AppDriver.texts(video.findViewById(android.R.id.content)).contains("红颜小蜜: likes tea"));

        AppDriver.click(video.findViewById(android.R.id.content), R.id.header_pic);
        // The avatar opens the host's profile by uid.
        assertEquals(bea.uid, AppDriver.nextStarted().getStringExtra("girl_detail_id"));
        AppDriver.click(video.findViewById(android.R.id.content), R.id.video_chat);
        // Video chat also asks for voice or video.
        AppDriver.await("the call type dialog", () -> AppDriver.dialog() instanceof com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog);
    }
}
