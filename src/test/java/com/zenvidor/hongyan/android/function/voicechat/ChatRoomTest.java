package com.zenvidor.hongyan.android.function.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.server.RoomsApi;
import standin.server.Store;

/** Inside a room: following, the public screen, the seats, the mic and speaker, gifts, the menu. */
public class ChatRoomTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        RoomSteps.reset();
    }

    @Test
    public void theFollowButtonFollowsAndUnfollowsOnTheServer() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.iv_follow);
        AppDriver.pump(300);
        assertTrue(room.followers.contains(me.uid));
        assertEquals("关注成功", AppDriver.lastToast());

        AppDriver.click(RoomSteps.root(chat), R.id.iv_follow);
        AppDriver.pump(300);
        assertFalse(room.followers.contains(me.uid));
        assertEquals("已取消关注", AppDriver.lastToast());
    }

    @Test
    public void aCommentPassesTheServerThenGoesToTheRoomChannelAndThePublicScreen() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_comment);
        EditText input = chat.findViewById(R.id.et_comment);
        input.setText("hello room");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.pump(500);

        List<Message> sent = ImStandInHub.sent();
        Message last = sent.get(sent.size() - 1);
        assertEquals(Conversation.ConversationType.CHATROOM, last.getConversationType());
        assertEquals(String.valueOf(room.id), last.getTargetId());
        assertEquals("hello room", ((TextMessage) last.getContent()).getContent());
        assertTrue(RoomSteps.screenLines(chat).contains("Tester：hello room"));
        assertEquals("", input.getText().toString());

        Store.User other = RoomSteps.account(0, "Guest");
        TextMessage reply = TextMessage.obtain("hi there");
        reply.setExtra("{\"uid\":" + other.uid + ",\"nickname\":\"Guest\",\"role\":0,\"level\":1}");
        RoomsApi.tell(room, other.uid, reply);
        AppDriver.pump(300);
        assertTrue(RoomSteps.screenLines(chat).contains("Guest：hi there"));
    }

    @Test
    public void aSilencedUserSendsNothing() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        room.silenced.add(me.uid);
        int before = ImStandInHub.sent().size();

        AppDriver.click(RoomSteps.root(chat), R.id.btn_comment);
        EditText input = chat.findViewById(R.id.et_comment);
        input.setText("hello room");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.pump(500);

        assertEquals("你已被禁言", AppDriver.lastToast());
        assertEquals(before, ImStandInHub.sent().size());
        assertEquals("hello room", input.getText().toString());
    }

    @Test
    public void anEmptySeatMakesTheUserASpeakerAndTheOwnSeatCardTakesHimDown() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        RoomSteps.tapSeat(chat, 3);
        assertEquals(me.uid, room.seats[2].uid);
        assertEquals(1, RoomSteps.engine().getClientRole());
        assertEquals(3, ChatRoomManager.getInstance().getPosition());
        assertTrue(AppDriver.texts(chat.findViewById(R.id.layout_micro_pos)).contains("Tester"));

        RoomSteps.tapSeat(chat, 3);
        RoomSteps.clickText(RoomSteps.popup().getContentView(), "下麦");
        AppDriver.pump(500);
        assertEquals("", room.seats[2].uid);
        assertEquals(2, RoomSteps.engine().getClientRole());
        assertEquals(-1, ChatRoomManager.getInstance().getPosition());
    }

    @Test
    public void micAndSpeakerButtonsMuteTheVoiceChannel() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        RoomSteps.tapSeat(chat, 1);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_microphone);
        assertTrue(RoomSteps.engine().isLocalAudioMuted());
        assertTrue(RoomSteps.engine().isAudioEnabled());
        AppDriver.click(RoomSteps.root(chat), R.id.btn_speaker);
        assertFalse(RoomSteps.engine().isAudioEnabled());

        AppDriver.click(RoomSteps.root(chat), R.id.btn_microphone);
        assertFalse(RoomSteps.engine().isLocalAudioMuted());
        assertTrue(RoomSteps.engine().isAudioEnabled());
    }

    @Test
    public void theGiftButtonOffersTheSeatedUsersOrSaysThereIsNobody() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_gift);
        assertEquals("麦上还没有人，无法送礼", AppDriver.lastToast());

        RoomsApi.seat(AppDriver.server(), room, room.owner, 1);
        AppDriver.pump(300);
        AppDriver.click(RoomSteps.root(chat), R.id.btn_gift);
        android.content.Intent gift = RoomSteps.started(com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity.class);
        assertEquals(room.owner.uid, gift.getStringExtra("girlId"));
        assertEquals(room.id, gift.getIntExtra("relateid", 0));
    }
}
