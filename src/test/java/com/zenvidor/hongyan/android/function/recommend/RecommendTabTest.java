package com.zenvidor.hongyan.android.function.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.ApiError;
import standin.server.FeedApi;
import standin.server.Store;

/** The recommend tab of the main screen: the carousel, its follow and boost buttons, the grids. */
public class RecommendTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    private Store.User me;

    @Before
    public void setUp() {
        FeedSteps.noOtherHosts();
    }

    private MainActivity openMain(int svip) {
        me = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Viewer");
        me.city = "杭州";
        me.svip = svip;
        AppDriver.agreePrivacy();
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().updateFromLoginResponse(me.loginJson());
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().setLoginState(true);
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.await("the carousel", () -> recommended(main) != null && recommended(main).recyclerView.getItemList().size() > 0);
        return main;
    }

    private static RecommendedFragment recommended(MainActivity main) {
        return FeedSteps.fragment(main, RecommendedFragment.class);
    }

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
        assertEquals("Bea", shown.get(0));
        assertTrue(shown.contains(main.getString(R.string.str_age_tag, java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).getYears(), main.getString(R.string.idle))));
        assertTrue(shown.contains("sings"));
        assertEquals(Arrays.asList("Bea", "Ann", "Cat"), names(recommended(main).recyclerView.getItemList()));
        AppDriver.await("the grids", () -> FeedSteps.fragment(main, NoobsFragment.class).recyclerView.getItemList().size() == 3
                && FeedSteps.fragment(main, AroundsFragment.class).recyclerView.getItemList().size() == 1);
        assertEquals(Arrays.asList("Cat", "Bea", "Ann"), names(FeedSteps.fragment(main, NoobsFragment.class).recyclerView.getItemList()));
        assertEquals(Arrays.asList("Cat"), names(FeedSteps.fragment(main, AroundsFragment.class).recyclerView.getItemList()));
    }

    @Test
    public void followInTheCarouselFollowsAndUnfollowsTheShownHost() {
        Store.User ann = FeedSteps.host("Ann", "likes tea");
        MainActivity main = openMain(0);
        View carousel = recommended(main).getView();
        AppDriver.pump(300);

        AppDriver.click(carousel, R.id.ll_follow);
        AppDriver.await("the follow", () -> carousel.findViewById(R.id.tv_followed).getVisibility() == View.VISIBLE);
        assertTrue(FeedApi.follows(AppDriver.server().store, me.uid).contains(ann.uid));

        AppDriver.click(carousel, R.id.ll_follow);
        AppDriver.await("the unfollow", () -> carousel.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
        assertFalse(FeedApi.follows(AppDriver.server().store, me.uid).contains(ann.uid));
    }

    @Test
    public void theBoostAsksANonVipUserToBuyVip() {
        FeedSteps.host("Ann", "likes tea");
        MainActivity main = openMain(0);

        AppDriver.click(recommended(main).getView(), R.id.iv_hot_tweet);
        Dialog dialog = AppDriver.dialog();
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
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(main.getString(R.string.str_hot_tweet_success)));
        AppDriver.dialog().dismiss();
        AppDriver.click(carousel, R.id.iv_hot_tweet);
        List<String> texts = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.str_hot_tweet_fail)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.str_hot_tweet_time_left, 29))
                || texts.contains(main.getString(R.string.str_hot_tweet_time_left, 30)));
    }

    @Test
    public void theGridLoadsItsNextPageAndAPullStartsAgainFromTheFirst() {
        List<Store.User> near = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            near.add(FeedSteps.host("Near" + i, ""));
            near.get(i).city = "杭州";
        }
        MainActivity main = openMain(0);
        AroundsFragment arounds = FeedSteps.fragment(main, AroundsFragment.class);
        AppDriver.await("page 1", () -> arounds.recyclerView.getItemList().size() == 10);

        arounds.recyclerView.getRecyclerView().scrollToPosition(arounds.recyclerView.getCount() - 1);
        AppDriver.await("page 2", () -> arounds.recyclerView.getItemList().size() == 12);

        near.get(0).banned = true;
        arounds.recyclerView.getRecyclerView().scrollToPosition(0);
        arounds.recyclerView.autoRefresh();
        AppDriver.await("the refresh", () -> "Near1".equals(names(arounds.recyclerView.getItemList()).get(0)));
        assertEquals(10, arounds.recyclerView.getItemList().size());
    }

    @Test
    public void aListThatCannotBeLoadedShowsTheServersMessage() {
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
}
