/*
 * Exercises the private chat screen with Alice as the other side: texts both ways, gift and
 * call-invitation bubbles, a room invitation, and the long-press menu. Every test begins with
 * start or openChat, which log in and launch connected. Alice's messages arrive through OtherUser,
 * while the app's own sends are read back from ImStandInHub. messages and row locate what is
 * shown: the first list in the conversation container, and the row that holds a given text.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.InviteRecordManager;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.server.ApiError;
import standin.server.RoomsApi;
import standin.server.Store;

/** The private chat screen: text both ways, the custom bubbles and their buttons, long press. */
public class PrivateChatTest extends AppTest {
    private final AppDriver driver = new AppDriver();
    private Store.User me;
    private final OtherUser alice = new OtherUser(1, "Alice");

    /** Logged in and connected, on the main screen. */
    private MainActivity start() {
        me = AppDriver.loggedIn(0, "Me");
        return driver.launchConnected();
    }

    /** Opens the chat with Alice the way the app's entries do (sfApplication.startConversation). */
    private ImConversationActivity openChat() {
        start();
        return Screens.openChat(driver, alice.user.uid, "Alice");
    }

    private static ListView messages(ImConversationActivity chat) {
        return Screens.find(chat.findViewById(R.id.conversation_container), ListView.class);
    }

    /** The row of the list that shows the text: the one on screen, else one the adapter makes. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    @Test
    public void tappingAConversationOpensTheChatWhereTextsGoBothWays() {
        MainActivity main = start();
        alice.text(me, "hi there");
        main.switchTab(MainActivity.tabMessage);
        ListView conversations = Screens.find(main.findViewById(R.id.rong_content), ListView.class);
        // Waits until Alice's conversation is the adapter's only entry before tapping position 0.
        AppDriver.await("the conversation", () -> conversations.getAdapter().getCount() == 1);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);

        ImConversationActivity chat = driver.follow(ImConversationActivity.class, true);
        AppDriver.pump(200);
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).contains("hi there"));
        Screens.find(chat.findViewById(R.id.conversation_container), EditText.class).setText("hello back");
        // The first Button in the container is taken as the send button.
        Screens.find(chat.findViewById(R.id.conversation_container), Button.class).performClick();
        AppDriver.pump(100);
        List<Message> sent = ImStandInHub.sent();
        // The last message the hub recorded as sent must be the typed text, addressed to Alice.
        assertEquals(alice.user.uid, sent.get(sent.size() - 1).getTargetId());
        assertEquals("hello back", ((TextMessage) sent.get(sent.size() - 1).getContent()).getContent());

        alice.text(me, "how are you");
        AppDriver.await("the reply", () -> AppDriver.texts(messages(chat)).contains("how are you"));
        assertTrue(AppDriver.texts(messages(chat)).contains("hello back"));
    }

    @Test
    public void giftAndCallInvitationBubblesShowWhatTheyCarryAndCallingBackAsksForTheHostsPrice() {
        ImConversationActivity chat = openChat();
        alice.send(me.uid, "private", "HY:Present", "{\"title\":\"Rose\",\"content\":\"a rose for you\",\"reward\":\"+10\",\"iconID\":\"0\",\"honey\":10}");
        // This invitation starts at the current time with countDownTime 30, so it is shown as
        // still open and offers answering.
        alice.send(me.uid, "private", "HY:ConversationInvite", "{\"callType\":1,\"title\":\"Video with me\",\"callPrice\":\"10/min\","
                + "\"inviteId\":\"inv1\",\"startInviteTime\":" + System.currentTimeMillis() + ",\"countDownTime\":30}");
        // Its start time of 1000 lies long before the current time, so it is shown as unanswered
        // with a call-back button.
        alice.send(me.uid, "private", "HY:ConversationInvite", "{\"callType\":0,\"title\":\"Old call\",\"inviteId\":\"inv0\","
                + "\"startInviteTime\":1000,\"countDownTime\":30}");
        ListView list = messages(chat);
        AppDriver.await("the bubbles", () -> list.getAdapter().getCount() == 3);

        assertTrue(AppDriver.texts(row(list, "Rose")).containsAll(List.of("a rose for you", "+10")));
        View live = row(list, "Video with me");
        assertTrue(AppDriver.texts(live).containsAll(List.of("10/min", chat.getString(R.string.str_accept_phone_now))));
        View old = row(list, "Old call");
        assertTrue(AppDriver.texts(old).containsAll(List.of(chat.getString(R.string.str_phone_not_accept),
                chat.getString(R.string.str_call_back_now))));

        // The call path past the price belongs to calls; here the host is busy (not restored:
        // no other test of this class calls it).
        List<String> asked = new ArrayList<>();
        // Replaces the server's price route: it records which uid was asked, under beauty_uid or
        // else uid, and fails with the message that the app shows as a toast.
        AppDriver.server().route("user/beautychatprice", call -> {
            asked.add(call.get("beauty_uid", call.get("uid")));
            throw new ApiError(1, "host busy");
        });
        live.findViewById(R.id.tv_call_back).performClick();
        AppDriver.await("the price request", () -> "host busy".equals(AppDriver.lastToast()));
        // Exactly one price request was made, and it was for Alice.
        assertEquals(List.of(alice.user.uid), asked);
        // The live invitation's inviteId is recorded even though the price request failed.
        AppDriver.await("the invitation recorded as accepted", () -> InviteRecordManager.getInstance(chat).hasInvite("inv1"));
    }

    @Test
    public void aRoomInvitationShowsTheRoomAndTappingItEntersTheRoom() {
        // The room exists on the server before the chat opens; the invitation carries only its id,
        // which the bubble displays.
        RoomsApi.Room room = RoomsApi.addRoom(AppDriver.server(), alice.user, "Alice's room", 1);
        ImConversationActivity chat = openChat();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        alice.send(me.uid, "private", "HY:chatroominvite", "{\"roomId\":" + room.id + "}");
        ListView list = messages(chat);
        AppDriver.await("the invitation", () -> list.getAdapter().getCount() == 1);

        // The row is found by the room id text, and its second child is the view that takes the
        // tap.
        View bubble = ((ViewGroup) row(list, String.valueOf(room.id))).getChildAt(1);
        bubble.performClick();
        driver.follow(ChatRoomActivity.class, true);
    }

    @Test
    public void longPressOffersCopyForTextAndDeleteRemovesTheMessageAndAPictureOpensTheViewer() {
        ImConversationActivity chat = openChat();
        alice.text(me, "keep this");
        alice.text(me, "drop this");
        ListView list = messages(chat);
        AppDriver.await("the messages", () -> list.getAdapter().getCount() == 2);

        ((ViewGroup) row(list, "drop this")).getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // For a text message the long-press menu shows the copy entry.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.copy_btn).getVisibility());
        popup.getContentView().findViewById(R.id.delete_btn).performClick();
        AppDriver.await("the deletion", () -> !AppDriver.texts(list).contains("drop this"));
        assertTrue(AppDriver.texts(list).contains("keep this"));
        // The deletion also removes the message from the IM hub, leaving only the kept one.
        assertEquals(1, ImStandInHub.getMessages(Conversation.ConversationType.PRIVATE, alice.user.uid, -1, 10).size());

        alice.send(me.uid, "private", "RC:ImgMsg", "{\"imageUri\":\"http://127.0.0.1/p.jpg\"}");
        AppDriver.await("the picture", () -> list.getAdapter().getCount() == 2);
        // Drains earlier starts so the check below sees only what the picture tap opened.
        Screens.started();
        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        assertEquals(List.of(ImPicturePagerActivity.class.getName()), Screens.started());
    }
}
