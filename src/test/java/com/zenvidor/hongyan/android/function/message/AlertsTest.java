/*
 * Checks how an incoming message reaches the user in three settings. With the app in the
 * background, it arrives as system notifications, and the test checks where each tap leads. With
 * drawing over other apps allowed, it arrives as a card over other apps. With the screen locked,
 * it arrives as a lock-screen activity. inBackground connects IM and pauses and stops the main
 * screen, while inForeground switches on is_show_msg in the start config and launches connected.
 * Messages are pushed through the other user's helper. Notifications, overlay views and started
 * intents are then read back from Robolectric's shadows. quiet undoes the config and overlay
 * setting after each test.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.RongConnector;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.function.voip.PhoneReceiptActivity;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.StartApi;
import standin.server.Store;

/**
 * How an incoming message reaches the user: system notifications and where a tap leads, the card
 * over other apps (MessageNotificationWindow) and the card over the lock screen.
 */
public class AlertsTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    private final OtherUser alice = new OtherUser(1, "Alice");
    /**
     * me is assigned by inBackground or inForeground, so one of them must run before the other
     * user sends anything.
     */
    private Store.User me;

    @After
    public void quiet() {
        // After each test, the config key only the foreground setup adds, and the overlay
        // permission some tests grant, are reset, so neither leaks into the next test.
        StartApi.config(AppDriver.server()).remove("is_show_msg");
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** Logged in and connected as the launch page does it, the main screen sent to the background. */
    private void inBackground() {
        me = AppDriver.loggedIn(0, "Me");
        sfApplication.getInstance().isProtocolAgreed();
        RongConnector.connectRongIm();
        // The test waits until the IM connection has a current user, so incoming messages are not
        // sent before the client is connected.
        AppDriver.await("IM connected", () -> ImStandInHub.currentUser() != null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        // Pausing and stopping the main screen leaves the app without a visible activity, so
        // messages become notifications.
        driver.controller(main).pause().stop();
        AppDriver.pump(100);
        Screens.started();
    }

    private MainActivity inForeground() throws Exception {
        // The is_show_msg setting is placed in the start config before launch, so the app reads it
        // during start-up.
        StartApi.config(AppDriver.server()).put("is_show_msg", 1);
        me = AppDriver.loggedIn(0, "Me");
        MainActivity main = driver.launchConnected();
        Screens.started();
        return main;
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits until at least one notification exists, then returns the newest, because
        // earlier ones stay in the list.
        AppDriver.await("a notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** The card the app added over other apps, if one is showing. */
    private static View card() {
        // Every view the app added to the window manager is scanned. A view holding either look
        // button counts as the card, and null means none is showing, which is how the tests check
        // that it was dismissed.
        ShadowWindowManagerImpl windows = Shadow.extract(AppDriver.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.look_btn) != null || view.findViewById(R.id.wake_up_btn_look) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void inTheBackgroundANotificationTapOpensTheChatOrWhenOfflineTheLaunchPage() throws Exception {
        inBackground();
        alice.text(me, "ping");
        Notification notification = lastNotification();
        // Alice was never seen before: the app's user info provider finds her name.
        assertEquals("Alice:ping", shadowOf(notification).getContentText().toString());

        // While IM is connected, the tap opens the chat, whose title must show the sender's name.
        notification.contentIntent.send();
        ImConversationActivity chat = driver.follow(ImConversationActivity.class, true);
        assertEquals("Alice", ((android.widget.TextView) chat.findViewById(R.id.title_text)).getText().toString());

        // After logging out, the same pending intent must go to the launch page, carrying the
        // sender's uid as targetId.
        RongIM.getInstance().logout();
        notification.contentIntent.send();
        AppDriver.pump(100);
        Intent next = AppDriver.nextStarted();
        assertEquals(LaunchPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(alice.user.uid, next.getStringExtra("targetId"));
    }

    @Test
    public void visitorAndOnlineNoticesInTheBackgroundLeadToTheVisitorListAndTheHostsChat() throws Exception {
        inBackground();
        // The extension message of type 3 must raise a notification whose tap starts the visitor
        // list.
        alice.extention(me, 3, "{\"num\":2}");
        lastNotification().contentIntent.send();
        AppDriver.pump(100);
        assertTrue(Screens.started().contains(BeautyVisitedListActivity.class.getName()));

        // The type 9 extension carries its own notification text in pushContent, which the
        // notification must show, and its tap must start the chat.
        alice.extention(me, 9, "{\"beautyId\":\"" + alice.user.uid + "\",\"nickName\":\"Alice\",\"pushContent\":\"I'm up\"}");
        Notification online = lastNotification();
        assertEquals("I'm up", shadowOf(online).getContentText().toString());
        online.contentIntent.send();
        AppDriver.pump(100);
        assertTrue(Screens.started().contains(ImConversationActivity.class.getName()));
    }

    @Test
    public void whereTheAppMayDrawOverOthersAMessageShowsACardWhoseLookButtonOpensTheChat() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        inForeground();
        alice.text(me, "card text");
        AppDriver.await("the card", () -> card() != null);
        View card = card();
        assertTrue(AppDriver.texts(card).contains("card text"));
        // The message text is on the card at once, but the sender's name may arrive later, hence
        // the separate wait.
        AppDriver.await("the sender's name", () -> AppDriver.texts(card).contains("Alice"));
        card.findViewById(R.id.look_btn).performClick();
        AppDriver.pump(100);
        // Tapping look must remove the card and start the chat.
        assertNull(card());
        assertTrue(Screens.started().contains(ImConversationActivity.class.getName()));
    }

    @Test
    public void aFakeCallPushRingsOnACardThatDeclinesAnswersOrTimesOut() throws Exception {
        // the card's looping ring needs a length longer than the minute it rings, or Robolectric's player restarts it every second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowSettings.setCanDrawOverlays(true);
        inBackground();
        // IM is logged out before the fake calls arrive, so answering goes through the launch
        // page.
        RongIM.getInstance().logout();
        String fakeCall = "{\"beautyUid\":\"" + alice.user.uid + "\",\"name\":\"Alice\",\"title\":\"calls you\"}";

        alice.extention(me, 4, fakeCall);
        AppDriver.await("the ringing card", () -> card() != null);
        // Declining removes the card at once.
        card().findViewById(R.id.cancel_btn).performClick();
        assertNull(card());

        alice.extention(me, 4, fakeCall);
        AppDriver.await("the ringing card", () -> card() != null);
        // Idling the main looper just past a minute lets the ring time out, which removes the
        // card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(card());

        alice.extention(me, 4, fakeCall);
        AppDriver.await("the ringing card", () -> card() != null);
        Screens.started();
        card().findViewById(R.id.look_btn).performClick();
        // The started intent is opened as a real activity, so the launch page can carry the notify
        // flag on to the call screen.
        LaunchPageActivity launch = (LaunchPageActivity) driver.open(AppDriver.nextStarted());
        assertTrue(launch.getIntent().getBooleanExtra("isNotify", false));
        driver.follow(PhoneReceiptActivity.class, true);
    }

    @Test
    public void aMessageOverACallInvitationOnTheLockScreenCardLeavesItRingingUntilItsTimeoutIsRecorded() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        inForeground();
        VoipBean invitation = new VoipBean();
        invitation.setTarget_uid(alice.user.uid);
        invitation.setTarget_nickname("Alice");
        // The lock-screen activity is opened with a call invitation already on it.
        LockedMsgNotificationActivity locked = (LockedMsgNotificationActivity) driver.open(
                new Intent(AppDriver.app(), LockedMsgNotificationActivity.class).putExtra("voipBean", invitation));
        KeyguardManager keyguard = (KeyguardManager) AppDriver.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        alice.text(me, "are you there");
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent. Intents without a message extra are skipped
        // until the message's card intent appears.
        AppDriver.await("the message's card", () -> (next[0] = AppDriver.nextStarted()) != null && next[0].hasExtra("message"));
        // The message is delivered to the already open activity as a new intent, instead of
        // starting a second one.
        driver.controller(locked).newIntent(next[0]);
        // Idling past a minute lets the invitation time out under the message, so the activity
        // finishes and records the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(keyguard).setKeyguardLocked(false);

        assertTrue(locked.isFinishing());
        // The newest message in the private conversation with the caller must be the call-result
        // record.
        List<Message> messages = ImStandInHub.getMessages(Conversation.ConversationType.PRIVATE, alice.user.uid, -1, 10);
        assertTrue(messages.get(messages.size() - 1).getContent() instanceof VoiceOrVideoCallResultMessage);
    }

    @Test
    public void onALockedScreenAMessageShowsTheLockScreenCardWhichOpensTheChat() throws Exception {
        inForeground();
        KeyguardManager keyguard = (KeyguardManager) AppDriver.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        alice.text(me, "wake up");
        LockedMsgNotificationActivity locked = driver.follow(LockedMsgNotificationActivity.class, true);
        AppDriver.await("the sender's name", () -> AppDriver.texts(locked.getWindow().getDecorView()).contains("Alice"));
        assertTrue(AppDriver.texts(locked.getWindow().getDecorView()).contains("wake up"));
        // Tapping the message area must close the lock-screen card and start the chat.
        AppDriver.click(locked.getWindow().getDecorView(), R.id.message_rl);
        assertTrue(locked.isFinishing());
        assertTrue(Screens.started().contains(ImConversationActivity.class.getName()));
        // The keyguard is unlocked again after the checks.
        shadowOf(keyguard).setKeyguardLocked(false);
    }
}
