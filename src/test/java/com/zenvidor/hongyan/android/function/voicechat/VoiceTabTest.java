package com.zenvidor.hongyan.android.function.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.message.provide.ChatRoomInviteMessage;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Test;

import standin.server.RoomsApi;
import standin.server.Store;

/** The voice chat tab: its follow and square pages, the more-categories page, and entering a room from a list. */
public class VoiceTabTest extends AppTest {
    /**
     * One driver per test instance: its follow calls pick up the activity an earlier step started,
     * so all steps of a test share it.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        // RoomSteps is used only through static calls, so whatever it holds would otherwise carry
        // from one test into the next.
        RoomSteps.reset();
    }

    @Test
    public void theSquareListsTheDefaultTagsRoomsAndATagTapListsItsOwn() {
        // Sunny room keeps whatever tag RoomSteps.room gives it, and the square's first list must
        // show it; Song room is moved to tag 3 so it appears only after the tag tap.
        RoomsApi.Room sunny = RoomSteps.room("Sunny room");
        RoomsApi.Room songs = RoomSteps.room("Song room");
        songs.tagId = 3;
        AppDriver.loggedIn(0, "Tester");
        MainActivity main = RoomSteps.voiceTab(driver);

        View square = RoomSteps.fragment(main, ChatSquareFragment.class).getView();
        AppDriver.await("the default tag's rooms", () -> RoomSteps.withText(square, "Sunny room") != null);
        // Checked only after the await has seen Sunny room, so the list has loaded and the absence
        // is real rather than a list not yet filled.
        assertEquals(null, RoomSteps.withText(square, "Song room"));
        AppDriver.pump(1000); // the list's refresh settles before the next tap

        // The tag labelled 唱歌 is the one whose list must hold Song room, the room set to tag 3
        // above.
        RoomSteps.clickText(square, "唱歌");
        AppDriver.await("the tag's rooms", () -> RoomSteps.withText(square, "Song room") != null);
        assertEquals(null, RoomSteps.withText(square, "Sunny room"));
    }

    @Test
    public void theFollowPageListsOnlyTheRoomsTheUserFollows() {
        RoomSteps.room("Other room");
        RoomsApi.Room liked = RoomSteps.room("Liked room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        // Following is recorded on the server's room before the tab opens, so the follow page's
        // first load already sees it.
        liked.followers.add(me.uid);
        MainActivity main = RoomSteps.voiceTab(driver);

        // The follow page is a separate fragment reached through its 关注 tab, so the fragment
        // lookup has to come after the tap.
        RoomSteps.clickText(RoomSteps.root(main), "关注");
        View follow = RoomSteps.fragment(main, ChatRoomListFragmentV2.class).getView();
        AppDriver.await("the followed rooms", () -> AppDriver.texts(follow).contains("Liked room"));
        assertFalse(AppDriver.texts(follow).contains("Other room"));
    }

    @Test
    public void moreOpensAPagePerTag() {
        // Tag 5 must be the one labelled 游戏 on the more page, since tapping that label has to list
        // Game room.
        RoomSteps.room("Game room").tagId = 5;
        AppDriver.loggedIn(0, "Tester");
        MainActivity main = RoomSteps.voiceTab(driver);

        RoomSteps.clickText(RoomSteps.fragment(main, ChatSquareFragment.class).getView(), "更多");
        VoiceChatMoreActivity more = driver.follow(VoiceChatMoreActivity.class, true);
        // The tag labels load after the more page opens, so the test waits until 热门, 游戏 and 闲聊 are
        // all shown.
        AppDriver.await("the tags", () -> AppDriver.texts(RoomSteps.root(more)).containsAll(java.util.Arrays.asList("热门", "游戏", "闲聊")));
        RoomSteps.clickText(RoomSteps.root(more), "游戏");
        AppDriver.await("the tag's rooms", () -> RoomSteps.withText(RoomSteps.root(more), "Game room") != null);
    }

    @Test
    public void aRefreshAfterTheMorePageListsTheSelectedTagsRoomsAgain() {
        RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        MainActivity main = RoomSteps.voiceTab(driver);
        View square = RoomSteps.fragment(main, ChatSquareFragment.class).getView();
        AppDriver.await("the default tag's rooms", () -> RoomSteps.withText(square, "Sunny room") != null);
        AppDriver.pump(1000); // the list's refresh settles before the next tap

        RoomSteps.clickText(square, "更多");
        // The more page is closed at once; what matters is the return to the square, followed by a
        // room added after the square's first load.
        driver.follow(VoiceChatMoreActivity.class, true).finish();
        RoomSteps.room("Late room");
        // With Sunny room and Late room on the server, the tag's list must grow from one item to
        // two once a refresh takes.
        com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView<?> list = square.findViewById(R.id.recycler);
        // a pull while the last one is still settling is ignored, as on a device: pull until it takes
        AppDriver.await("the new room of the tag", () -> {
            boolean listed = list.getItemList().size() == 2;
            if (!listed) {
                // The refresh is retried on every poll of await until the list holds both rooms.
                list.autoRefresh();
            }
            return listed;
        });
        // Late room was created second, so it sits at index 1 after Sunny room.
        assertEquals("Late room", ((com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean) list.getItemList().get(1)).getRoom_name());
    }

    @Test
    public void aRoomRowEntersTheRoomWithItsVoiceChannelHeartbeatAndOnlineUsers() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        MainActivity main = RoomSteps.voiceTab(driver);

        AppDriver.await("the room in the list", () -> RoomSteps.withText(RoomSteps.root(main), "Sunny room") != null);
        RoomSteps.clickText(RoomSteps.root(main), "Sunny room");
        ChatRoomActivity chat = driver.follow(ChatRoomActivity.class, true);
        AppDriver.await("the entrance line", () -> AppDriver.texts(RoomSteps.root(chat)).contains("Tester 进入了房间"));
        // Runs the queued services so the voice join and the room heartbeat have happened before
        // the checks.
        RoomSteps.runServices();

        // The engine's channel is "room" followed by the room id; for example, room 7 gives
        // "room7".
        assertEquals("room" + room.id, RoomSteps.engine().getCurrentChannel());
        // The heartbeat line shows the room number and the online count, which is 1 with only the
        // tester inside.
        AppDriver.await("the heartbeat's online count", () -> AppDriver.texts(RoomSteps.root(chat)).contains("房间号：" + room.id + " 在线：1"));
    }

    @Test
    public void aRoomTheUserCannotAffordOffersToChargeGold() {
        RoomsApi.Room room = RoomSteps.room("Gold room");
        // Entry costs 100 gold against a balance of 20, so the tap must end at the charge offer
        // and not in the room.
        room.enterGold = 100;
        AppDriver.loggedIn(0, "Tester").gold = 20;
        MainActivity main = RoomSteps.voiceTab(driver);

        AppDriver.await("the room in the list", () -> RoomSteps.withText(RoomSteps.root(main), "Gold room") != null);
        RoomSteps.clickText(RoomSteps.root(main), "Gold room");
        // The room tap first opens the permission screen; the gold check and its dialog come after
        // it.
        driver.follow(PermissionUtils.PermissionActivity.class, true);
        AppDriver.await("the charge offer", () -> AppDriver.dialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppDriver.dialog();
        assertEquals("金币不足，进入该房间需要100金币", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The positive button accepts the offer, and the short pump lets the purchase screen's
        // intent be started before it is looked up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(50);
        Intent purchase = RoomSteps.started(PurchaseActivity.class);
        // The purchase screen must be started with type 1; the default 0 would show that the extra
        // is missing.
        assertEquals(1, purchase.getIntExtra("type", 0));
    }

    @Test
    public void aRoomInvitationInAChatLeadsIntoTheRoom() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        // The microphone permission is granted up front, so no permission screen stands between
        // the invitation tap and the room.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RoomSteps.voiceTab(driver);
        // The invitation can be delivered only after the app's IM client has connected as the
        // tester.
        AppDriver.await("IM connected", () -> ImStandInHub.currentUser() != null);
        // The invitation comes from the room owner in a private conversation and carries only the
        // room id, which is also the text the chat shows for it.
        ImStandInHub.deliver(room.owner.uid, null, Conversation.ConversationType.PRIVATE, new ChatRoomInviteMessage(room.id));

        // Opens the private chat with the owner the same way the app does, so the invitation is
        // listed there.
        sfApplication.getInstance().startConversation(AppDriver.app(), Conversation.ConversationType.PRIVATE, room.owner.uid, "Sunny room host");
        ImConversationActivity conversation = driver.follow(ImConversationActivity.class, true);
        AppDriver.await("the invitation", () -> RoomSteps.withText(RoomSteps.root(conversation), String.valueOf(room.id)) != null);
        RoomSteps.clickText(RoomSteps.root(conversation), String.valueOf(room.id));

        ChatRoomActivity chat = driver.follow(ChatRoomActivity.class, true);
        // Half a second lets the room join finish before the channel is read.
        AppDriver.pump(500);
        assertEquals("room" + room.id, RoomSteps.engine().getCurrentChannel());
        assertTrue(AppDriver.texts(RoomSteps.root(chat)).contains("Sunny room"));
    }
}
