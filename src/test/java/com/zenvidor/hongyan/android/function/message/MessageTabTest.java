/*
 * Checks the messages tab of the main screen: conversations that arrive from other users, the
 * header buttons, and the edit mode that deletes rows. Each test logs in first; openMessagesTab
 * then launches connected, lets the given action send messages and only afterwards switches to the
 * tab, so the list's first load already contains them.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.mine.HoneyFriendActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import io.rong.imlib.ImStandInHub;

import org.junit.Test;

import standin.server.Store;

/** The messages tab: the conversation list and its header entries. */
public class MessageTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Launches logged in, waits for the IM connection, lets the other users send, opens the tab. */
    private MainActivity openMessagesTab(Runnable before) {
        MainActivity main = driver.launchConnected();
        // The action runs after the IM connection is up and before the tab is shown.
        before.run();
        main.switchTab(MainActivity.tabMessage);
        AppDriver.pump(300);
        return main;
    }

    @Test
    public void aMessageFromAnotherUserIsListedUnderTheSendersName() {
        // Login must come before openMessagesTab, which launches as the logged-in user.
        Store.User me = AppDriver.loggedIn(0, "Me");
        OtherUser alice = new OtherUser(1, "Alice");
        MainActivity main = openMessagesTab(() -> alice.text(me, "hello there"));

        View list = main.findViewById(R.id.rong_content);
        AppDriver.await("the sender's name", () -> AppDriver.texts(list).contains("Alice"));
        assertTrue(AppDriver.texts(list).contains("hello there"));
    }

    @Test
    public void theHeaderEntriesOpenTheirScreensAndTabs() {
        AppDriver.loggedIn(0, "Me");
        MainActivity main = openMessagesTab(() -> { });
        View root = main.getWindow().getDecorView();
        // Drains the activities started so far, so the next call lists only what the two header
        // taps start.
        Screens.started();
        AppDriver.click(root, R.id.btn_honey_friend);
        AppDriver.click(root, R.id.btn_want_know_me);
        List<String> started = Screens.started();
        // Order is not checked: both screens must start and nothing else, and the list is printed
        // if the check fails.
        assertTrue(started.toString(), started.size() == 2 && started.containsAll(
                List.of(HoneyFriendActivity.class.getName(), BeautyVisitedListActivity.class.getName())));
        AppDriver.click(root, R.id.btn_service);
        assertEquals(main.getString(R.string.str_service_unavailable), AppDriver.lastToast());

        // The room row starts no screen; it switches the main screen to the voice chat tab.
        AppDriver.click(root, R.id.ll_room);
        assertEquals(MainActivity.tabVoiceChat, ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void inEditModeATapRemovesAConversationAndTheSystemConversationOpensItsNotices() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        OtherUser alice = new OtherUser(1, "Alice");
        OtherUser system = new OtherUser(0, "System");
        MainActivity main = openMessagesTab(() -> {
            alice.text(me, "hello");
            system.send(me.uid, "system", "HY:onenews", "{\"title\":\"Notice\",\"content\":\"Rules changed\"}");
        });
        ListView list = Screens.find(main.findViewById(R.id.rong_content), ListView.class);
        AppDriver.await("both conversations", () -> list.getChildCount() == 2);
        // Row order is not fixed, so the system row is found by its title and the other
        // conversation sits at the remaining index, 1 - systemRow.
        int systemRow = AppDriver.texts(list.getChildAt(0)).contains(main.getString(R.string.title_system_message)) ? 0 : 1;
        list.performItemClick(list.getChildAt(systemRow), systemRow, 0);
        SystemMessageActivity notices = driver.follow(SystemMessageActivity.class, true);
        // The notice shows the title and content of the HY:onenews payload on two lines.
        AppDriver.await("the notice", () -> AppDriver.texts(notices.getWindow().getDecorView()).contains("Notice\nRules changed"));

        AppDriver.click(main.getWindow().getDecorView(), R.id.btn_edit);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.cancel)));
        // In edit mode the tap deletes Alice's conversation instead of opening it, leaving one row
        // in the adapter and one conversation in the IM hub.
        list.performItemClick(list.getChildAt(1 - systemRow), 1 - systemRow, 0);
        AppDriver.await("the removal", () -> list.getAdapter().getCount() == 1);
        assertFalse(Screens.started().contains(ImConversationActivity.class.getName()));
        assertEquals(1, ImStandInHub.getConversationList().size());
    }
}
