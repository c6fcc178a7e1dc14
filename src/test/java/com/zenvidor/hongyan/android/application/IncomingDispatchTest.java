/*
 * Checks how a connected, logged-in app reacts to messages from another user. start() logs in "Me"
 * and reaches the main screen already connected. The OtherUser alice then sends plain texts, typed
 * extension messages carrying JSON, or raw "HY:" messages. Effects are read from Robolectric's
 * shadow notifications, the receive_count column through the app database's queryRecord,
 * AccountManager, preferences, MessageRecordManager, open dialogs and the queue of started
 * activities. Most effects arrive asynchronously, so the tests wait with AppDriver.await, or with
 * a fixed pump when they check that something did not happen.
 */
package com.zenvidor.hongyan.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.MessageRecordManager;
import com.zenvidor.hongyan.android.db.QueryCallback;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.OtherUser;
import com.zenvidor.hongyan.android.function.voip.PhoneReceiptActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImStandInHub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.server.StartApi;
import standin.server.Store;

/** Incoming IM messages and pushes: local counters, the events they post, the extension types. */
public class IncomingDispatchTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    private final OtherUser alice = new OtherUser(1, "Alice");
    /**
     * Set only by start(), so receiveCount and any message sent to me need start() to have run
     * first.
     */
    private Store.User me;

    private MainActivity start() {
        me = AppDriver.loggedIn(0, "Me");
        return driver.launchConnected();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private int receiveCount() {
        // -1 means no row has been read yet, and await keeps waiting until the callback writes
        // one. If several rows match, the loop keeps the last row's count.
        int[] count = {-1};
        sfApplication.getInstance().database.queryRecord(me.uid, alice.user.uid, new QueryCallback() {
            @Override
            public void onQueryResult(Cursor cursor) {
                while (cursor != null && cursor.moveToNext()) {
                    count[0] = cursor.getInt(cursor.getColumnIndex("receive_count"));
                }
            }
        });
        AppDriver.await("the record", () -> count[0] >= 0);
        return count[0];
    }

    /** The class names of the activities started since the last call. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes that intent from the queue, so one call of
        // started() drains it and the next call sees only later starts. Intents without a
        // component are recorded by their data URI, which is how the chat's targetId shows up in
        // the online-notice test.
        for (android.content.Intent next = shadowOf(AppDriver.app()).getNextStartedActivity(); next != null;
             next = shadowOf(AppDriver.app()).getNextStartedActivity()) {
            names.add(next.getComponent() == null ? String.valueOf(next.getData()) : next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void textsAreCountedPerSenderAndShownAsANotificationOnTheMainScreen() throws Exception {
        // The server's config lets the app show messages (otherwise screens stay quiet).
        StartApi.config(AppDriver.server()).put("is_show_msg", 1);
        // The flag is removed in finally because the server's config outlives this test.
        try {
            start();
            alice.text(me, "one");
            AppDriver.await("the notification", () -> !notifications().isEmpty());
            // The notification text has the form sender:text, so the first text shows as
            // "Alice:one" and the receive count for Alice is 1.
            assertEquals("Alice:one", shadowOf(notifications().get(0)).getContentText().toString());
            assertEquals(1, receiveCount());
            alice.text(me, "two");
            // A fixed pump is used here because receiveCount only waits for any row, and the old
            // count of 1 would already satisfy it.
            AppDriver.pump(300);
            assertEquals(2, receiveCount());
            String text = shadowOf(notifications().get(0)).getContentText().toString();
            // Only the suffix is checked, so the test asserts that the shown text is now the
            // second message.
            assertTrue(text, text.endsWith(":two"));
        } finally {
            StartApi.config(AppDriver.server()).remove("is_show_msg");
        }
    }

    @Test
    public void extensionMessagesSteerTheApp() {
        start();
        // Extension type 2 sets svip to 1, type 10 opens a dialog with the JSON's title and msg,
        // and type 4 starts PhoneReceiptActivity.
        alice.extention(me, 2, "{}");
        AppDriver.await("svip", () -> AccountManager.getInstance().getAccountInfo().getSvip() == 1);

        alice.extention(me, 10, "{\"title\":\"Go VIP\",\"msg\":\"Half price today\"}");
        AppDriver.await("the VIP offer", () -> AppDriver.dialog() != null);
        List<String> texts = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Go VIP") && texts.contains("Half price today"));
        AppDriver.dialog().dismiss();

        // Drains earlier starts so the check below sees only what the type 4 message starts.
        started();
        alice.extention(me, 4, "{\"beautyUid\":\"" + alice.user.uid + "\",\"name\":\"Alice\",\"title\":\"help\"}");
        AppDriver.await("the fake call", () -> started().contains(PhoneReceiptActivity.class.getName()));
    }

    @Test
    public void upgradesNewFansAndCallInvitationsAreRecorded() {
        start();
        // The three raw messages set the level from the JSON string "7", raise new_fans_num to 1,
        // and record the invitation. With callType 1 the record's message type comes out as 1.
        alice.send(me.uid, "private", "HY:upgrade", "{\"level\":\"7\",\"content\":\"up\"}");
        alice.send(me.uid, "private", "HY:newFansAdded", "{}");
        alice.send(me.uid, "private", "HY:ConversationInvite", "{\"callType\":1,\"inviteId\":\"i1\"}");
        AppDriver.await("the level", () -> "7".equals(AccountManager.getInstance().getAccountInfo().getLevel()));
        assertEquals(1, sfApplication.getInstance().preferences.getInt("new_fans_num", 0));
        AppDriver.await("the invitation record", () -> MessageRecordManager.getInstance().getRecords().containsKey(alice.user.uid));
        assertEquals(1, MessageRecordManager.getInstance().getRecords().get(alice.user.uid).getMessageType());
    }

    @Test
    public void aBannedAccountIsLoggedOutAndTheAppStartsAgain() {
        start();
        // Drains the starts from launching so the await below matches only the restart caused by
        // the ban.
        started();
        alice.send(me.uid, "private", "HY:banaccount", "{}");
        AppDriver.await("the restart", () -> started().contains(LaunchPageActivity.class.getName()));
        // After the ban the account's uid is either null or empty, and either counts as logged
        // out.
        assertTrue(AccountManager.getInstance().getAccountInfo().getUid() == null
                || AccountManager.getInstance().getAccountInfo().getUid().isEmpty());
    }

    @Test
    public void aLoginElsewhereShowsTheDialogWhoseButtonRestartsTheApp() {
        start();
        // A new server session for the same user makes the app show LoginOtherDeviceDialog, and
        // the IM connection is then left without a current user.
        AppDriver.server().store.newSession(me);
        AppDriver.await("the dialog", () -> AppDriver.dialog() instanceof LoginOtherDeviceDialog);
        assertNull(ImStandInHub.currentUser());
        // Drains the queue before the click so the assertion after it sees only the launch page
        // the button starts.
        started();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.ikonw_btn);
        assertTrue(started().contains(LaunchPageActivity.class.getName()));
    }

    @Test
    public void whileDisconnectedAPushForThisAccountIsNotifiedAndOneForAnotherIsDropped() {
        start();
        // Logging out of IM leaves the app disconnected, so the two texts below arrive by the push
        // path.
        RongIM.getInstance().logout();
        AppDriver.pump(100);
        // The nanoTime suffix keeps the account name unique in the shared store across tests.
        Store.User other = AppDriver.server().store.addUser(0, "x" + System.nanoTime(), "secret1", "Other");
        alice.text(other, "not for you");
        // A fixed pump is needed here because the test checks that nothing happened. A push
        // addressed to another account must not produce a notification.
        AppDriver.pump(300);
        assertTrue(notifications().isEmpty());

        alice.text(me, "while away");
        AppDriver.await("the notification", () -> !notifications().isEmpty());
        assertEquals("Alice:while away", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void anOnlineNoticePopsUpOncePerHostAndItsChatButtonOpensTheChat() {
        MainActivity main = start();
        // The notice names alice as the host, and its nickName, pushContent and label array all
        // appear in the popup.
        String notice = "{\"beautyId\":\"" + alice.user.uid + "\",\"nickName\":\"Alice\",\"pushContent\":\"I'm online\",\"label\":[\"sweet\"]}";
        alice.extention(me, 9, notice);
        View decor = main.getWindow().getDecorView();
        AppDriver.await("the popup", () -> decor.findViewById(R.id.private_chat_btn) != null);
        assertTrue(AppDriver.texts(decor).containsAll(List.of("Alice", "I'm online", "sweet")));
        started();
        AppDriver.click(decor, R.id.private_chat_btn);
        // Clicking the chat button removes the popup and opens the conversation, whose intent data
        // carries targetId set to alice's uid.
        assertNull(decor.findViewById(R.id.private_chat_btn));
        assertTrue(started().toString().contains("targetId=" + alice.user.uid));

        // The same notice sent a second time shows no popup, because each host's notice pops up
        // only once.
        alice.extention(me, 9, notice);
        AppDriver.pump(300);
        assertNull(decor.findViewById(R.id.private_chat_btn));
    }
}
