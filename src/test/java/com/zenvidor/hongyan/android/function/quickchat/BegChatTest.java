/*
 * Exercises the beg-chat page of the quick-chat tab against MatchHost objects, each standing in
 * for a host's app on the match channel. listed() holds what that host sees: a plain uid for a
 * free user, or the uid followed by " busy" during a call. Calls to the user go through
 * QuickChatScreens.hostCalls, which opens a call on the server and sends an RTM invitation that
 * rings the app. Balance, ban and free-call cases change the user's store record before tapping.
 * The match channel is dropped after every test.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.quickchat.view.BegChatFloatView;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.PhoneReceiptActivity;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.mqtt.AppChannel;
import com.zenvidor.hongyan.android.mqtt.MatchHost;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.view.CommonDialog;

import io.agora.rtm.RtmStandInHub;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.match.MatchPeer;
import standin.server.CallsApi;
import standin.server.Store;

/**
 * Beg chat: the page's cost and count, the checks before matching, the match page's request
 * that hosts see, and its cancel. Every host here asks 30 a minute.
 */
public class BegChatTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void leaveMatchChannel() throws Exception {
        // Dropping the channel after each test keeps a connection made in one test from carrying
        // into the next.
        AppChannel.drop();
    }

    private static Store.User user(long gold) {
        Store.User user = AppDriver.loggedIn(0, "Tom");
        // The tests pass 100 (enough), 29 (one short of the 30-a-minute cost) or 0 (relying on a
        // free call).
        user.gold = gold;
        return user;
    }

    /** A host watching the users who beg. */
    private static MatchHost watchingHost(String nickname) throws Exception {
        MatchHost host = new MatchHost(RobChatTest.host(nickname, 30));
        // This follows the class note that the host watches begging users. The 1 and null are
        // passed as they stand.
        host.send(MatchPeer.START_MATCH, 1, null);
        return host;
    }

    private static View tapStart(QuickChatFragment tab) {
        View page = QuickChatScreens.find(tab.getChildFragmentManager().getFragments(), BegChatFragment.class).getView();
        // The button shows the literal placeholder until the page's data loads. Waiting for the
        // text to change keeps the tap from landing before the cost is known.
        AppDriver.await("page loaded", () -> !"开始求聊".equals(((TextView) page.findViewById(R.id.tvStartBegChat)).getText().toString()));
        AppDriver.click(page, R.id.tvStartBegChat);
        return page;
    }

    @Test
    public void theBegPageShowsTheCostAndTheMatchPageBegsTheHostsWhoWatchAgainAfterACall() throws Exception {
        Store.User me = user(100);
        Store.User jack = AppDriver.server().store.addUser(0, "jack" + System.nanoTime(), "x", "Jack");
        // Jack waits through his own MatchHost, so Lily lists him before Tom begs. That is the
        // source of the "1人" count asserted below.
        try (MatchHost lily = watchingHost("Lily"); MatchHost jacksApp = new MatchHost(jack).waitIn(1)) {
            AppDriver.await("Lily sees Jack", () -> lily.listed() != null && lily.listed().contains(jack.uid));
            // This call between Jack and Lily is what the match page's marquee later reports as a
            // successful match between them.
            CallsApi.openCall(AppDriver.server(), jack, lily.account, 1, ChatScene.MALE_ROB_FEMALE.getCode());
            QuickChatFragment tab = QuickChatScreens.openTab(driver);

            View page = tapStart(tab);
            assertEquals("30红颜币/分钟", ((TextView) page.findViewById(R.id.tvStartBegChat)).getText().toString());
            assertEquals("1人正在求聊", ((TextView) page.findViewById(R.id.tvBegChatCount)).getText().toString());
            BegChatMatchActivity matching = driver.follow(BegChatMatchActivity.class, true);
            AppDriver.await("Lily sees Tom", () -> lily.listed().contains(me.uid));
            AppDriver.await("latest quick chats", () -> AppDriver.texts(matching.findViewById(R.id.marqueeView)).contains("Jack 和 Lily 速配成功"));

            // she calls him, as her app does with the user she picked
            AppDriver.await("rtm login", () -> VoipManager.getInstance().isRtmLoggedIn());
            // Lily's invitation rings Tom's app, which starts PhoneReceiptActivity, and the hosts
            // see Tom as busy while it rings.
            String channel = QuickChatScreens.hostCalls(lily.account, me, ChatScene.FEMALE_ROB_MALE.getCode());
            View ringing = driver.follow(PhoneReceiptActivity.class, true).getWindow().getDecorView();
            AppDriver.await("Tom shown in a call", () -> lily.listed().contains(me.uid + " busy"));

            // he answers, she joins, he hangs up and begs again: she sees him free
            AppDriver.click(ringing, R.id.btn_receipt);
            SingleCallActivity call = driver.follow(SingleCallActivity.class, true);
            // Lily joins the returned channel so the call connects and the hang-up button appears.
            RtmStandInHub.joinChannel(lily.account.uid, channel);
            AppDriver.await("the connected buttons", () -> call.findViewById(R.id.btn_hangup) != null);
            AppDriver.click(call.getWindow().getDecorView(), R.id.btn_hangup);
            tapStart(tab);
            driver.follow(BegChatMatchActivity.class, true);
            // contains() matches whole entries, so it passes only once "uid busy" has been
            // replaced by the bare uid, meaning Tom is free again.
            AppDriver.await("Tom free", () -> lily.listed().contains(me.uid));
            QuickChatScreens.hostCalls(lily.account, me, ChatScene.FEMALE_ROB_MALE.getCode());
            driver.follow(PhoneReceiptActivity.class, true);
        }
    }

    @Test
    public void aRefusedCallLeavesTheUserFreeForTheNextHost() throws Exception {
        Store.User me = user(100);
        try (MatchHost lily = watchingHost("Lily"); MatchHost rose = watchingHost("Rose"); MatchHost ivy = watchingHost("Ivy")) {
            QuickChatFragment tab = QuickChatScreens.openTab(driver);
            // Lily and then Rose each call Tom, and he rejects both. Ivy only watches, confirming
            // his state flips from free to busy and back in each round.
            for (MatchHost caller : new MatchHost[]{lily, rose}) {
                tapStart(tab);
                driver.follow(BegChatMatchActivity.class, true);
                // listed() can be null before the first listing arrives, hence the null check.
                AppDriver.await("the hosts see Tom free", () -> ivy.listed() != null && ivy.listed().contains(me.uid));
                AppDriver.await("rtm login", () -> VoipManager.getInstance().isRtmLoggedIn());
                QuickChatScreens.hostCalls(caller.account, me, ChatScene.FEMALE_ROB_MALE.getCode());
                View ringing = driver.follow(PhoneReceiptActivity.class, true).getWindow().getDecorView();
                AppDriver.await("Tom shown in a call", () -> ivy.listed().contains(me.uid + " busy"));
                AppDriver.click(ringing, R.id.btn_reject);
            }
            AppDriver.await("Tom free again", () -> ivy.listed().contains(me.uid) && lily.listed().contains(me.uid));
            // Ivy's call still rings after two refusals, so a rejected call leaves no lasting
            // block.
            QuickChatScreens.hostCalls(ivy.account, me, ChatScene.FEMALE_ROB_MALE.getCode());
            driver.follow(PhoneReceiptActivity.class, true);
        }
    }

    @Test
    public void closingTheMatchPageCancelsTheRequest() throws Exception {
        Store.User me = user(100);
        try (MatchHost lily = watchingHost("Lily")) {
            tapStart(QuickChatScreens.openTab(driver));
            BegChatMatchActivity matching = driver.follow(BegChatMatchActivity.class, true);
            AppDriver.await("Lily sees Tom", () -> lily.listed() != null && lily.listed().contains(me.uid));

            AppDriver.click(matching.getWindow().getDecorView(), R.id.ivClose);
            ((CommonDialog) AppDriver.dialog()).getConfirmButton().performClick();

            AppDriver.await("request cancelled", () -> !lily.listed().contains(me.uid));
            assertTrue(matching.isFinishing());
        }
    }

    @Test
    public void leavingTheMatchPageForOverASecondCancelsAndComingBackBegsAgain() throws Exception {
        Store.User me = user(100);
        // Granting camera and audio makes the shadow application report both as held when the app
        // checks.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        try (MatchHost lily = watchingHost("Lily")) {
            tapStart(QuickChatScreens.openTab(driver));
            Intent started = null;
            // Other screens may be started first, so started intents are drained until the match
            // page's intent appears. The test then builds that activity itself to control its
            // lifecycle.
            while (started == null || !started.getComponent().getClassName().equals(BegChatMatchActivity.class.getName())) {
                AppDriver.pump(20);
                started = AppDriver.nextStarted();
            }
            ActivityController<BegChatMatchActivity> page = Robolectric.buildActivity(BegChatMatchActivity.class, started).setup();
            AppDriver.await("Lily sees Tom", () -> lily.listed() != null && lily.listed().contains(me.uid));

            page.pause();
            // A 600 ms pause stays under a second, so Lily must still list Tom afterwards.
            AppDriver.pump(600);
            page.resume();
            AppDriver.pump(1000);
            assertTrue(lily.listed().contains(me.uid));

            // A pause with no resume runs past a second, so the request is cancelled, and resuming
            // sends it again.
            page.pause();
            AppDriver.await("request cancelled", () -> !lily.listed().contains(me.uid));
            page.resume();
            AppDriver.await("begging again", () -> lily.listed().contains(me.uid));
            page.pause().stop().destroy();
        }
    }

    @Test
    public void aBalanceBelowTheCostOpensTheChargeScreen() {
        // Tom has 29 gold against a host asking 30 a minute, so tapping start must open the charge
        // screen rather than the match page.
        user(29);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RobChatTest.host("Lily", 30);

        tapStart(QuickChatScreens.openTab(driver));

        AppDriver.await("charge screen", () -> QuickChatScreens.started(ChargeActivity.class));
    }

    @Test
    public void aUserBannedFromQuickChatCannotBeg() {
        // The quick_chat_ban extra marks the user as barred from begging. The tap must toast the
        // ban, and the drain in started() must find no match page.
        user(100).extra.put("quick_chat_ban", 1);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        QuickChatFragment tab = QuickChatScreens.openTab(driver);
        tapStart(tab);

        AppDriver.await("ban toast", () -> tab.getString(R.string.your_account_is_banned_to_beg).equals(AppDriver.lastToast()));
        assertFalse(QuickChatScreens.started(BegChatMatchActivity.class));
    }

    @Test
    public void theFloatingButtonIsFreeWhileFreeCallsLastAndStartsBegging() {
        Store.User me = user(0);
        // One remaining free call makes begging possible with 0 gold, and the button swaps its
        // price for the free icon.
        me.extra.put("remain_free_call", 1);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        BegChatFloatView button = new BegChatFloatView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(button);
        // The price view turns gone once the config has loaded, so this wait also covers the free
        // icon's state.
        AppDriver.await("config loaded", () -> button.findViewById(R.id.tvPrice).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, button.findViewById(R.id.ivFree).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the floating button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        AppDriver.await("match page", () -> QuickChatScreens.started(BegChatMatchActivity.class));
    }
}
