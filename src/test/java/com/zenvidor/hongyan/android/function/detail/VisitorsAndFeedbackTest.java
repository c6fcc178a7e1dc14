/*
 * Checks the visitor list and the feedback page end to end. Each test adds a fresh user to the
 * server's store and signs the app in through openMain, with no login screen. It then moves
 * through tabs and buttons as a person would and follows each activity that starts. Visits are
 * recorded by calling the server directly with each host's token before the list is opened, so the
 * list's first load already holds them. The feedback test checks both the stored server row and
 * the last IM message sent.
 */
package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.message.MessageFragment;
import com.zenvidor.hongyan.android.function.mine.MineFragment;
import com.zenvidor.hongyan.android.function.mine.setting.SettingActivity;
import com.zenvidor.hongyan.android.function.recommend.FeedSteps;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** Who looked at me (hosts who opened my profile), and the feedback page. */
public class VisitorsAndFeedbackTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver and
     * the activities it follows.
     */
    private final AppDriver driver = new AppDriver();

    /** The host opens the user's profile as her app does (common_user_info). */
    private static void visit(Store.User host, Store.User user) throws Exception {
        // A plain HTTP call outside the app records the visit as another client would. The token
        // header names the host as the viewer, and the uid query names the profile being viewed.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().base()
                + "common_user_info?uid=" + user.uid).openConnection();
        connection.setRequestProperty("token", host.token());
        // getResponseCode sends the request. Asserting 200 stops the test here on a failed visit,
        // instead of later with a wrong visitor count.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Consent is given first, then the login response and login flag are stored, so launch starts
     * MainActivity, which follow returns.
     */
    private MainActivity openMain(Store.User me) {
        AppDriver.agreePrivacy();
        AccountManager.getInstance().updateFromLoginResponse(me.loginJson());
        AccountManager.getInstance().setLoginState(true);
        driver.launch();
        return driver.follow(MainActivity.class, true);
    }

    /**
     * The message tab must be current, and the pump must let it settle, before the button inside
     * MessageFragment's view can be clicked.
     */
    private BeautyVisitedListActivity openVisitors(MainActivity main) {
        ((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(MainActivity.tabMessage);
        AppDriver.pump(200);
        AppDriver.click(FeedSteps.fragment(main, MessageFragment.class).getView(), R.id.btn_want_know_me);
        return driver.follow(BeautyVisitedListActivity.class, true);
    }

    @Test
    public void aNonVipUserSeesNineOfTheHostsWhoLookedAndIsAskedToBuyVipToOpenOne() throws Exception {
        // The nanoTime suffix keeps the account name unique among users added to the same store.
        Store.User me = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Uma");
        List<Store.User> hosts = new ArrayList<>();
        // Ten hosts visit, one more than a non-VIP is shown. The count text reads 10, while the
        // grid holds 1 header + 9 visitors + 1 VIP row = 11.
        for (int i = 0; i < 10; i++) {
            hosts.add(FeedSteps.host("Host" + i, ""));
            visit(hosts.get(i), me);
        }
        BeautyVisitedListActivity visitors = openVisitors(openMain(me));
        RecyclerView grid = visitors.findViewById(R.id.rvPeople);
        // The list loads asynchronously, so the test waits until more than the header is present.
        AppDriver.await("the visitors", () -> grid.getAdapter().getItemCount() > 1);
        // header, the last nine visitors, the VIP row
        assertEquals(11, grid.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(grid).contains(visitors.getString(R.string.str_visited_count, 10)));
        assertTrue(AppDriver.texts(grid).contains("Host9"));

        // Position 1 is the first visitor after the header. For a non-VIP, the tap shows a dialog
        // instead of opening the profile.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.pump(50);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(visitors.getString(R.string.little_master_view_failed)));
        FeedSteps.clickText(AppDriver.dialog().getWindow().getDecorView(), visitors.getString(R.string.confirm));
        Intent next = AppDriver.nextStarted();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aVipUserOpensTheLatestVisitorsProfile() throws Exception {
        Store.User me = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Uma");
        // This is set before openMain builds the login from this user.
        me.svip = 1;
        Store.User ann = FeedSteps.host("Ann", "");
        Store.User bea = FeedSteps.host("Bea", "");
        // bea visits before ann, so ann is the latest visitor and is expected at position 1.
        visit(bea, me);
        visit(ann, me);
        BeautyVisitedListActivity visitors = openVisitors(openMain(me));
        RecyclerView grid = visitors.findViewById(R.id.rvPeople);
        // The test waits for exactly three items: the header and the two visitors.
        AppDriver.await("the visitors", () -> grid.getAdapter().getItemCount() == 3);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(GirlDetailActivity.class.getName(), next.getComponent().getClassName());
        // The profile to open is passed as the girl_detail_id string extra, which must equal the
        // latest visitor's uid.
        assertEquals(ann.uid, next.getStringExtra("girl_detail_id"));
    }

    @Test
    public void feedbackFromTheSettingsReachesTheServerAndCustomerService() throws Exception {
        Store.User me = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", "Uma");
        MainActivity main = openMain(me);
        ((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(MainActivity.tabMine);
        AppDriver.pump(200);
        AppDriver.click(FeedSteps.fragment(main, MineFragment.class).getView(), R.id.rlSettings);
        SettingActivity settings = driver.follow(SettingActivity.class, true);
        AppDriver.click(settings.findViewById(android.R.id.content), R.id.ly_feedback);
        UserFeedbackActivity feedback = driver.follow(UserFeedbackActivity.class, true);

        // Submitting an empty field must yield the input-feedback toast before any text is typed.
        AppDriver.click(feedback.findViewById(R.id.title_bar), R.id.menu_complete);
        assertEquals(feedback.getString(R.string.msg_input_feedback), AppDriver.lastToast());

        ((EditText) feedback.findViewById(R.id.et_user_callback)).setText("calls drop");
        AppDriver.click(feedback.findViewById(R.id.title_bar), R.id.menu_complete);
        // The page finishing marks that the submission's round trip is complete.
        AppDriver.await("the reply", () -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.msg_feedback_success), AppDriver.lastToast());
        // The newest stored row is the last one in the table.
        List<JSONObject> stored = AppDriver.server().store.table("feed.feedback", ArrayList::new);
        assertEquals(me.uid, stored.get(stored.size() - 1).getString("uid"));
        assertEquals("calls drop", stored.get(stored.size() - 1).getString("content"));
        // The same text must also go out as an IM text message, so the last sent message is
        // checked.
        Message sent = ImStandInHub.sent().get(ImStandInHub.sent().size() - 1);
        assertEquals("1000", sent.getTargetId());
        assertEquals("calls drop", ((TextMessage) sent.getContent()).getContent());
    }
}
