/*
 * Drives the chat and profile screens to check call history, blocking and unblocking, reporting,
 * the intimacy level and the no-reply wait. Each test first calls start, which logs in the fixed
 * user and launches the connected main screen; openChat and menu work on top of that, so they must
 * come after it. Messages from the other side come from the OtherUser field, whose server replies
 * say whether the IM service delivered them. Results are read back through the IM hub, toasts,
 * shared preferences and the app database.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;

import org.junit.Test;

import standin.server.MessagesApi;
import standin.server.Store;

/** Call history, blocking, unblocking and reporting a partner, and the intimacy level of a chat. */
public class FriendsAndBlockingTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly registered
     * partner.
     */
    private final OtherUser alice = new OtherUser(1, "Alice");
    /**
     * Set by start and null until then, so anything that reads its uid must run after start.
     */
    private Store.User me;

    /**
     * Logging in comes before the launch so the main screen starts as that user.
     */
    private MainActivity start() {
        me = AppDriver.loggedIn(0, "Me");
        return driver.launchConnected();
    }

    /**
     * Does not call start itself, unlike the helper of the same name in PrivateChatTest; every
     * caller here runs start first.
     */
    private ImConversationActivity openChat() {
        return Screens.openChat(driver, alice.user.uid, "Alice");
    }

    /** Opens the menu of the screen's title bar and taps the entry with that id. */
    private static void menu(android.app.Activity screen, int entry) {
        AppDriver.click(screen.getWindow().getDecorView(), R.id.menu_more);
        // The popup is taken as the latest one the application shadow saw, so the click above must
        // be what opened it; the pump then lets the chosen entry's work run.
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        AppDriver.pump(50);
    }

    @Test
    public void theCallHistoryEntryListsThePeopleCalledAndOpensAChat() {
        MainActivity main = start();
        // The call is recorded on the server before the tab opens, so the history screen finds it
        // on its first load.
        MessagesApi.addCall(AppDriver.server(), me.uid, alice.user.uid);
        main.switchTab(MainActivity.tabMessage);
        AppDriver.pump(100);
        AppDriver.click(main.getWindow().getDecorView(), R.id.btn_call_history);

        CalledFriendActivity history = driver.follow(CalledFriendActivity.class, true);
        ListView list = Screens.find(history.findViewById(R.id.fragment_container), ListView.class);
        AppDriver.await("the call partner", () -> AppDriver.texts(list).contains("Alice"));
        // Alice is the only call partner, so her row is at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ImConversationActivity chat = driver.follow(ImConversationActivity.class, true);
        assertEquals(alice.user.uid, chat.getTargetId());
    }

    @Test
    public void blockingFromTheChatMenuRemovesTheConversationAndTheMenuThenOffersUnblocking() {
        start();
        // Alice writes first so that a private conversation exists for the block to remove.
        alice.text(me, "hi");
        ImConversationActivity chat = openChat();
        menu(chat, R.id.tv_pull_black);
        // Confirms the block in the dialog that the menu entry raised.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.suer_btn);
        AppDriver.await("blocked", () -> chat.getString(R.string.str_lahei_success).equals(AppDriver.lastToast()));
        assertTrue(ImStandInHub.getConversationList(Conversation.ConversationType.PRIVATE).isEmpty());
        // The IM service refuses the blocked user's messages, so the conversation stays gone.
        assertFalse(alice.text(me, "still there?").optBoolean("delivered"));
        assertTrue(ImStandInHub.getConversationList(Conversation.ConversationType.PRIVATE).isEmpty());

        chat.finish();
        // The reopened chat's menu offers unblocking under the same entry id, so one view toggles
        // between the two actions.
        ImConversationActivity again = openChat();
        AppDriver.click(again.getWindow().getDecorView(), R.id.menu_more);
        View menu = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertTrue(AppDriver.texts(menu).contains(again.getString(R.string.str_remove_pull_black)));
        menu.findViewById(R.id.tv_pull_black).performClick();
        AppDriver.await("unblocked", () -> again.getString(R.string.str_release_success).equals(AppDriver.lastToast()));
        // Once unblocked, the IM service delivers again and the new message recreates exactly one
        // conversation.
        assertTrue(alice.text(me, "back").optBoolean("delivered"));
        assertEquals(1, ImStandInHub.getConversationList(Conversation.ConversationType.PRIVATE).size());
    }

    @Test
    public void reportOpensTheReportScreenForThePartner() {
        start();
        ImConversationActivity chat = openChat();
        menu(chat, R.id.tv_report);
        ReportActivity report = driver.follow(ReportActivity.class, true);
        // The report screen receives the partner through its report_target_id extra.
        assertEquals(alice.user.uid, report.getIntent().getStringExtra("report_target_id"));
    }

    @Test
    public void theProfileMenuBlocksAndThenUnblocksTheHost() {
        start();
        GirlDetailActivity.start(AppDriver.app(), alice.user.uid);
        GirlDetailActivity profile = driver.follow(GirlDetailActivity.class, true);
        // Gives the profile time to load before its menu is used.
        AppDriver.pump(500);
        menu(profile, R.id.pull_black_tv);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.suer_btn);
        AppDriver.await("blocked", () -> profile.getString(R.string.str_lahei_success).equals(AppDriver.lastToast()));

        AppDriver.click(profile.getWindow().getDecorView(), R.id.menu_more);
        View menu = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertTrue(AppDriver.texts(menu).contains(profile.getString(R.string.str_remove_pull_black)));
        menu.findViewById(R.id.pull_black_tv).performClick();
        AppDriver.await("unblocked", () -> profile.getString(R.string.str_release_success).equals(AppDriver.lastToast()));
        // Tapping the same entry again asks for a second unblock in a row, which ends in the
        // release-failure toast.
        menu.findViewById(R.id.pull_black_tv).performClick();
        AppDriver.await("refused", () -> profile.getString(R.string.str_release_fail).equals(AppDriver.lastToast()));
    }

    @Test
    public void tenExchangesRaiseTheIntimacyLevelShownInTheChat() {
        start();
        ImConversationActivity chat = openChat();
        // Opening a chat with this partner shows a tip popup at once, and the intimacy icon has no
        // background until the level rises.
        PopupWindow tip = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(AppDriver.texts(tip.getContentView()).contains(chat.getString(R.string.qin_mi_du_meet_friend)));
        ImageView level = chat.findViewById(R.id.iv_qinmi_level);
        assertEquals(null, level.getBackground());

        View container = chat.findViewById(R.id.conversation_container);
        // Ten rounds of one sent message and one reply from Alice; after them the level icon must
        // get a background.
        for (int i = 0; i < 10; i++) {
            Screens.find(container, EditText.class).setText("hello " + i);
            Screens.find(container, Button.class).performClick();
            // The flag is read with a default of false, so a missing key counts as no wait
            // started.
            if (i == 0) {
                // A user's first message to a host starts the no-reply tip's wait.
                AppDriver.await("the wait", () -> sfApplication.getInstance().preferences.getBoolean("beauty_reply_is_start", false));
            }
            alice.text(me, "reply " + i);
        }
        AppDriver.await("the new level", () -> level.getBackground() != null);
        // The chat with a host also records the visit to the host for the next upload of visits.
        try (android.database.Cursor visits = com.zenvidor.hongyan.android.db.DatabaseHelper.getInstance(chat).getReadableDatabase()
                .rawQuery("select * from enter_beauty where beauty_id = ? and isUpload = 0", new String[]{alice.user.uid})) {
            // Exactly one not-yet-uploaded visit row is expected for Alice, however many messages
            // went back and forth.
            assertEquals(1, visits.getCount());
        }
    }

    @Test
    public void theHostsReplyEndsTheNoReplyWaitSoTheNextMessageStartsItAgain() {
        start();
        ImConversationActivity chat = openChat();
        View container = chat.findViewById(R.id.conversation_container);
        // Two rounds: the send sets beauty_reply_is_start, Alice's reply clears it, and the second
        // send must set it again.
        for (int i = 0; i < 2; i++) {
            Screens.find(container, EditText.class).setText("hello " + i);
            Screens.find(container, Button.class).performClick();
            AppDriver.await("the wait", () -> sfApplication.getInstance().preferences.getBoolean("beauty_reply_is_start", false));
            alice.text(me, "reply " + i);
            // The default here is true, so a missing key does not pass; the reply must store false
            // explicitly.
            AppDriver.await("the wait ended", () -> !sfApplication.getInstance().preferences.getBoolean("beauty_reply_is_start", true));
        }
    }
}
