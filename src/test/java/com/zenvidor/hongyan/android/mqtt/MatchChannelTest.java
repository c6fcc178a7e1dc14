/*
 * Tests the app's MQTT match channel against the broker the server names, with MatchHost playing
 * another account's app on it. Each test signs an account into AccountManager, launches, opens the
 * quick-chat tab, and then reads what the broker side believes from the host's last user list or
 * from the rob-chat RecyclerView. The @After step forcibly breaks the app's connection and clears
 * its session, so no channel state carries into the next test. One test checks that the will
 * message sent after a logout and an account switch names the new account. The other checks that a
 * lost connection is restored only after a connectivity broadcast.
 */
package com.zenvidor.hongyan.android.mqtt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.quickchat.BegChatMatchActivity;
import com.zenvidor.hongyan.android.function.quickchat.QuickChatFragment;
import com.zenvidor.hongyan.android.function.quickchat.RobChatFragment;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.view.CommonDialog;

import org.junit.After;
import org.junit.Test;

import standin.match.Broker;
import standin.match.MatchPeer;
import standin.server.QuickApi;
import standin.server.Store;

/** The match channel itself: the will message of a dropped app, and reconnecting. */
public class MatchChannelTest extends AppTest {
    /**
     * An instance field, because launch and follow are instance calls that act on the same
     * launched app.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leaveMatchChannel() throws Exception {
        // Runs after every test, even a failed one, so the next test starts with no live app
        // connection.
        AppChannel.drop();
    }

    /**
     * nanoTime makes each login name unique, so accounts made in earlier tests or earlier calls
     * never collide. Each account starts with 100 gold.
     */
    private static Store.User account(String nickname) {
        Store.User user = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", nickname);
        user.gold = 100;
        return user;
    }

    /**
     * Returns the first fragment of the type. It throws AssertionError when there is none, so the
     * test fails with the type's name instead of a null pointer.
     */
    private static <T> T find(Class<T> type, java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Taps the quick-chat tab first, then looks the fragment up among the activity's attached
     * fragments.
     */
    private static QuickChatFragment quickChatTab(MainActivity main) {
        AppDriver.tapTab(main, MainActivity.tabQiuliao);
        return find(QuickChatFragment.class, main.getSupportFragmentManager().getFragments());
    }

    /** Taps the beg page's start button and opens the match page it starts. */
    private BegChatMatchActivity beg(QuickChatFragment tab) {
        View start = tab.getView().findViewById(R.id.tvStartBegChat);
        // The start button keeps its initial label until the page has loaded. Clicking it before
        // the label changes would act on an unready page.
        AppDriver.await("page loaded", () -> !"开始求聊".equals(((android.widget.TextView) start).getText().toString()));
        start.performClick();
        return driver.follow(BegChatMatchActivity.class, true);
    }

    @Test
    public void whenTheConnectionBreaksOffTheWillMessageNamesTheAccountSignedInNow() throws Exception {
        Store.User tom = account("Tom");
        Store.User jack = account("Jack");
        // Camera and audio permissions are granted up front, before the beg flow starts.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppDriver.agreePrivacy();
        AccountManager.getInstance().updateFromLoginResponse(tom.loginJson());
        AccountManager.getInstance().setLoginState(true);
        // Lily is a role-1 account. Closing the try sends OFFLINE for her and disconnects her
        // client.
        try (MatchHost lily = new MatchHost(AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "x", "Lily"))) {
            // START_MATCH with match type 1 makes Lily receive the lists of users waiting in that
            // type, which is what listed() reads.
            lily.send(MatchPeer.START_MATCH, 1, null);
            driver.launch();
            QuickChatFragment tab = quickChatTab(driver.follow(MainActivity.class, true));
            BegChatMatchActivity tomBegs = beg(tab);
            AppDriver.await("Lily sees Tom", () -> lily.listed() != null && lily.listed().contains(tom.uid));
            // Closing the match page and confirming the dialog should take Tom off Lily's list;
            // the next wait checks it.
            AppDriver.click(tomBegs.getWindow().getDecorView(), R.id.ivClose);
            ((CommonDialog) AppDriver.dialog()).getConfirmButton().performClick();
            AppDriver.await("Tom gave up", () -> !lily.listed().contains(tom.uid));
            // Tom logs out (the settings page leaves the channel) and Jack logs in on this phone
            MQTTManager.getInstance().disconnect();
            // Jack's login replaces Tom's in AccountManager while the tab and its views stay the
            // same.
            AccountManager.getInstance().updateFromLoginResponse(jack.loginJson());

            beg(tab);
            AppDriver.await("Lily sees Jack", () -> lily.listed().contains(jack.uid));
            // Breaking off without a goodbye makes the broker send the will message. Jack leaving
            // Lily's list proves that the will carries Jack's uid and not Tom's.
            AppChannel.drop();

            AppDriver.await("Jack gone", () -> !lily.listed().contains(jack.uid));
        }
    }

    @Test
    public void afterALostConnectionTheAppReconnectsWhenTheNetworkComesBack() throws Exception {
        Store.User tom = account("Tom");
        AppDriver.agreePrivacy();
        AccountManager.getInstance().updateFromLoginResponse(tom.loginJson());
        AccountManager.getInstance().setLoginState(true);
        // The broker is fetched before the hosts connect so that it can be stopped and started
        // later.
        Broker broker = QuickApi.broker(AppDriver.server());
        try (MatchHost lily = new MatchHost(AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "x", "Lily")).waitIn(2)) {
            driver.launch();
            QuickChatFragment tab = quickChatTab(driver.follow(MainActivity.class, true));
            // Child 0 of the tab strip holds the page titles. Clicking title 1 selects the second
            // page, where RobChatFragment lives, and the pump lets it attach.
            ViewGroup titles = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.pstsQuickChat)).getChildAt(0);
            titles.getChildAt(1).performClick();
            AppDriver.pump(300);
            RecyclerView grid = find(RobChatFragment.class, tab.getChildFragmentManager().getFragments())
                    .getView().findViewById(R.id.rvRobChat);
            // One row means the app has received the list holding only Lily, who is waiting in
            // match type 2.
            AppDriver.await("Lily listed", () -> grid.getChildCount() == 1);

            broker.stop();
            // told of the loss, the app tries once at once, and then waits for the network
            AppDriver.await("connection lost", () -> sfApplication.getEventBus().isRegistered(MQTTManager.getInstance()));
            AppDriver.pump(500);
            // The broker comes back; MatchHost reconnects by itself with a delay of at most 500
            // ms, so Lily is connected again before the app is checked.
            broker.start();
            AppDriver.await("Lily's app back", lily::connected);
            AppDriver.pump(1000);
            // A second later the app is still not connected: after its one attempt at the time of
            // the loss, it waits for a network signal.
            assertFalse(MQTTManager.getInstance().isConnected());

            // The connectivity broadcast is the signal that makes the app reconnect.
            AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.await("reconnected", () -> MQTTManager.getInstance().isConnected());
            AppDriver.pump(500);
            // A new host joining after the reconnect must show up as a second row. This proves the
            // app receives list updates again, not only that it is connected.
            try (MatchHost amy = new MatchHost(AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "x", "Amy")).waitIn(2)) {
                AppDriver.await("Amy listed", () -> grid.getChildCount() == 2);
                assertTrue(AppDriver.texts(grid).contains("Amy"));
            }
        }
    }
}
