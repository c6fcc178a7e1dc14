/*
 * Exercises the quick-chat rob page against the test server. Each test creates a logged-in user
 * with a gold balance and one or more hosts. Each host's MatchHost session waits on the match
 * channel only inside its try-with-resources block. openRobPage waits until the grid shows the
 * expected rows, then the test taps a row's rob button. The outcome is checked through the
 * server's call records, a toast, or which activity was started.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.mqtt.AppChannel;
import com.zenvidor.hongyan.android.mqtt.MatchHost;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.match.MatchPeer;
import standin.server.CallsApi;
import standin.server.QuickApi;
import standin.server.Store;

/** Rob chat: the hosts waiting on the match channel, and calling one of them. */
public class RobChatTest extends AppTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver for
     * opening the tab and following started activities.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * JUnit runs this after each test, passing or failing, so the app's match channel from one
     * test does not carry into the next.
     */
    @After
    public void leaveMatchChannel() throws Exception {
        AppChannel.drop();
    }

    /**
     * The nanoTime suffix keeps login names unique in a store shared across tests. video_price is
     * the price the grid shows, so Lily's 30 appears as the text "30".
     */
    static Store.User host(String nickname, int videoPrice) {
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "secret1", nickname);
        host.extra.put("video_price", videoPrice);
        return host;
    }

    /**
     * Gold is set after login and is set against the host's price, so 29 against Lily's 30 sends
     * the rob to the charge screen.
     */
    private static Store.User user(long gold) {
        Store.User user = AppDriver.loggedIn(0, "Tom");
        user.gold = gold;
        return user;
    }

    private static RecyclerView grid(RobChatFragment rob) {
        return rob.getView().findViewById(R.id.rvRobChat);
    }

    /** Opens the rob page once the given number of hosts is listed on it. */
    private RobChatFragment openRobPage(int listed) {
        RobChatFragment rob = QuickChatScreens.page(QuickChatScreens.openTab(driver), 1, RobChatFragment.class);
        // Waits on laid-out rows rather than adapter items, so getChildAt(0) exists when the test
        // taps it. An extra waiting host keeps the count from matching and fails the wait.
        AppDriver.await(listed + " hosts listed", () -> grid(rob).getChildCount() == listed);
        return rob;
    }

    /**
     * Grants through Robolectric's shadow application, so the call attempt goes on without a
     * permission prompt.
     */
    private static void grantCameraAndMicrophone() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void theRobPageListsTheWaitingHostsAndCallsTheOneTapped() throws Exception {
        Store.User me = user(100);
        Store.User lily = host("Lily", 30);
        try (MatchHost lilysApp = new MatchHost(lily).waitIn(2)) {
            RobChatFragment rob = openRobPage(1);
            List<String> texts = AppDriver.texts(grid(rob));
            assertTrue(texts.toString(), texts.contains("Lily") && texts.contains("30"));
            try (MatchHost amysApp = new MatchHost(host("Amy", 20)).waitIn(2)) {
                AppDriver.await("Amy listed too", () -> grid(rob).getChildCount() == 2);
                // The rob tap comes only after VoipManager reports its RTM login.
                AppDriver.await("rtm login", () -> VoipManager.getInstance().isRtmLoggedIn());

                // Row 0 is Lily, who began waiting before Amy; the callee check below depends on
                // that order.
                AppDriver.click(grid(rob).getChildAt(0), R.id.tvRob);

                driver.follow(SingleCallActivity.class, true);
                CallsApi.CallRecord call = null;
                // Keeps the last record whose caller is this very user object (==). If none
                // matches, call stays null and the assertion line throws.
                for (CallsApi.CallRecord record : CallsApi.calls(AppDriver.server()).values()) {
                    call = record.caller == me ? record : call;
                }
                assertEquals(lily, call.callee);
            }
        }
    }

    @Test
    public void aHostInACallIsShownRobbedAndCannotBeCalled() throws Exception {
        user(100);
        grantCameraAndMicrophone();
        Store.User lily = host("Lily", 30);
        try (MatchHost lilysApp = new MatchHost(lily).waitIn(2)) {
            RobChatFragment rob = openRobPage(1);
            // Lily's app announces an incoming call on the channel; the pump gives the page time
            // to take it in before the tap.
            lilysApp.send(MatchPeer.CALL_INCOMING, 0, lily.uid);
            AppDriver.pump(1000);

            AppDriver.click(grid(rob).getChildAt(0), R.id.tvRob);

            assertEquals(rob.getString(R.string.voip_had_rob), AppDriver.lastToast());
            AppDriver.pump(300);
            assertFalse(QuickChatScreens.started(SingleCallActivity.class));
        }
    }

    @Test
    public void robbingAHostDearerThanTheBalanceOpensTheChargeScreen() throws Exception {
        user(29);
        grantCameraAndMicrophone();
        try (MatchHost lilysApp = new MatchHost(host("Lily", 30)).waitIn(2)) {
            RobChatFragment rob = openRobPage(1);

            AppDriver.click(grid(rob).getChildAt(0), R.id.tvRob);

            AppDriver.await("charge screen", () -> QuickChatScreens.started(ChargeActivity.class));
        }
    }

    @Test
    public void aUserBannedFromQuickChatCannotRob() throws Exception {
        user(100).extra.put("quick_chat_ban", 1);
        grantCameraAndMicrophone();
        try (MatchHost lilysApp = new MatchHost(host("Lily", 30)).waitIn(2)) {
            RobChatFragment rob = openRobPage(1);

            AppDriver.click(grid(rob).getChildAt(0), R.id.tvRob);

            AppDriver.await("ban toast", () -> rob.getString(R.string.your_account_is_banned_to_rob).equals(AppDriver.lastToast()));
            assertFalse(QuickChatScreens.started(ChargeActivity.class) || QuickChatScreens.started(SingleCallActivity.class));
        }
    }

    @Test
    public void leavingTheTabStopsMatchingAndComingBackStartsItAgain() throws Exception {
        user(100);
        MatchPeer peer = QuickApi.peer(AppDriver.server());
        try (MatchHost lilysApp = new MatchHost(host("Lily", 30)).waitIn(2)) {
            RobChatFragment rob = openRobPage(1);
            MainActivity main = (MainActivity) rob.getActivity();
            // This is the baseline watcher count. Leaving the tab must lower it by exactly one,
            // e.g. from 3 to 2, so only this page's session stopped.
            int watching = peer.watchingCount(2, 0);

            AppDriver.tapTab(main, MainActivity.tabMine);
            AppDriver.await("matching stopped", () -> peer.watchingCount(2, 0) == watching - 1);
            assertEquals(View.VISIBLE, rob.getView().findViewById(R.id.tvNoData).getVisibility());
            try (MatchHost amysApp = new MatchHost(host("Amy", 20)).waitIn(2)) {
                // Amy joins while the tab is away. Half a second later the adapter is still empty,
                // so the page holds no rows until it is shown again.
                AppDriver.pump(500);
                assertEquals(0, grid(rob).getAdapter().getItemCount());

                AppDriver.tapTab(main, MainActivity.tabQiuliao);
                AppDriver.await("both listed again", () -> grid(rob).getChildCount() == 2);
            }
        }
    }
}
