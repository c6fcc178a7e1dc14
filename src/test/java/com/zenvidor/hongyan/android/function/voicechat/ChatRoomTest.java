/*
 * Robolectric tests that drive ChatRoomActivity the way a user does and check both the screen and
 * the server's RoomsApi room state, the sent IM messages and the RtcEngine state. Each test builds
 * a room with a new host through RoomSteps, logs a user in, enters the room from the voice tab,
 * then clicks or types. Because server answers and pushes arrive asynchronously, results are
 * polled with AppDriver.await rather than asserted at once. ChatRoomManager, HeartBeatManager,
 * VoipManager and the ActivityStack restore flag are reached through static calls, so they outlive
 * a test and the @After step resets what the tests change.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.voicechat.controller.HeartBeatManager;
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
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own driver and
     * no activity controllers carry over.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        // Clears the server's rooms and families and drops the cached ChatRoomService controller,
        // so the next test's runServices builds a new service.
        RoomSteps.reset();
        // The restore flag is set through a static call and the recreate test turns it on;
        // clearing it here keeps later tests from starting with a restore already handled.
        com.zenvidor.hongyan.android.activity.ActivityStack.setRestoreHandled(false);
    }

    @Test
    public void theFollowButtonFollowsAndUnfollowsOnTheServer() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        // The same button toggles: the first click follows and the second one unfollows, each
        // confirmed by its own toast before the server's follower set is checked.
        AppDriver.click(RoomSteps.root(chat), R.id.iv_follow);
        AppDriver.await("the follow", () -> "关注成功".equals(AppDriver.lastToast()));
        // The toast alone is not enough: this checks that the server recorded the user's uid as a
        // follower.
        assertTrue(room.followers.contains(me.uid));

        AppDriver.click(RoomSteps.root(chat), R.id.iv_follow);
        AppDriver.await("the unfollow", () -> "已取消关注".equals(AppDriver.lastToast()));
        assertFalse(room.followers.contains(me.uid));
    }

    @Test
    public void anotherRoomOpenedOverTheRoomScreenShowsItsNameAndFollowState() {
        RoomsApi.Room sunny = RoomSteps.room("Sunny room");
        RoomsApi.Room rainy = RoomSteps.room("Rainy room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        // Sunny is followed before entering, so the icon checked after switching has to come from
        // rainy's unfollowed state and not be left over from sunny's.
        sunny.followers.add(me.uid);
        ChatRoomActivity chat = RoomSteps.enter(driver, sunny);

        // The join is started from the open room screen itself, so the app asks for a new room
        // screen while one is already showing.
        VoiceChatHelper.joinRoom(chat, rainy.id);
        // the screen takes the next room's intent as a single-top screen does
        android.content.Intent[] next = new android.content.Intent[1];
        // nextStarted consumes each start it returns, so the loop keeps the latest one in a
        // one-element array (a lambda cannot assign a local) until an intent carrying the room
        // bean turns up.
        AppDriver.await("the next room", () -> (next[0] = AppDriver.nextStarted()) != null
                && next[0].getSerializableExtra("room_detail_bean") != null);
        // The intent goes to the existing activity through newIntent, so the test covers the
        // screen swapping rooms in place rather than a new screen being created.
        driver.controller(chat).newIntent(next[0]);
        AppDriver.pump(300);
        assertEquals("Rainy room", ((android.widget.TextView) chat.findViewById(R.id.tv_room_name)).getText().toString());
        // Compares the resource id the shown drawable was created from, because drawable instances
        // cannot be compared directly.
        assertEquals(R.drawable.ic_chat_room_follow, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) chat.findViewById(R.id.iv_follow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCommentPassesTheServerThenGoesToTheRoomChannelAndThePublicScreen() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_comment);
        EditText input = chat.findViewById(R.id.et_comment);
        input.setText("hello room");
        // Sends through the keyboard's send action rather than a button, which is the path the
        // input field listens on.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // screenLines binds every adapter item itself, so lines count even while the comment panel
        // covers the list.
        AppDriver.await("the comment on the screen", () -> RoomSteps.screenLines(chat).contains("Tester：hello room"));

        List<Message> sent = ImStandInHub.sent();
        // The comment should be the last message sent: a chat-room conversation whose target id is
        // the room id as a string.
        Message last = sent.get(sent.size() - 1);
        assertEquals(Conversation.ConversationType.CHATROOM, last.getConversationType());
        assertEquals(String.valueOf(room.id), last.getTargetId());
        assertEquals("hello room", ((TextMessage) last.getContent()).getContent());
        // The input is emptied only after the send succeeds; the silenced test shows it kept
        // otherwise.
        assertEquals("", input.getText().toString());

        Store.User other = RoomSteps.account(0, "Guest");
        TextMessage reply = TextMessage.obtain("hi there");
        // The extra JSON carries the sender's uid, nickname, role and level, which the public
        // screen reads to label the line with "Guest".
        reply.setExtra("{\"uid\":" + other.uid + ",\"nickname\":\"Guest\",\"role\":0,\"level\":1}");
        // Delivers the reply as the server pushes it to the room, so the line has to come from
        // incoming messages, not from the app's own echo.
        RoomsApi.tell(room, other.uid, reply);
        AppDriver.await("the reply on the screen", () -> RoomSteps.screenLines(chat).contains("Guest：hi there"));
    }

    @Test
    public void aSilencedUserSendsNothing() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // The user is silenced only after entering, so the refusal has to come from the server's
        // check at send time and not from state loaded on entry.
        room.silenced.add(me.uid);
        // The count taken before sending is what proves that no message went out.
        int before = ImStandInHub.sent().size();

        AppDriver.click(RoomSteps.root(chat), R.id.btn_comment);
        EditText input = chat.findViewById(R.id.et_comment);
        input.setText("hello room");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.await("the refusal", () -> "你已被禁言".equals(AppDriver.lastToast()));

        assertEquals(before, ImStandInHub.sent().size());
        // The refused text stays in the input, unlike a sent comment, which is cleared.
        assertEquals("hello room", input.getText().toString());
    }

    @Test
    public void anEmptySeatMakesTheUserASpeakerAndTheOwnSeatCardTakesHimDown() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // a heartbeat asked before the join but answered after it shows the seat empty and drops the role:
        // the seat is taken right after a heartbeat, with the next one seconds away
        Object entered = HeartBeatManager.getInstance().getLastBeat();
        AppDriver.await("the next heartbeat", () -> HeartBeatManager.getInstance().getLastBeat() != entered);

        // Seats are numbered from 1 on screen but from 0 in the server's array, so seat 3 is
        // seats[2].
        RoomSteps.tapSeat(chat, 3);
        AppDriver.await("the seat", () -> ChatRoomManager.getInstance().getPosition() == 3);
        assertEquals(me.uid, room.seats[2].uid);
        // The voice role changes after the seat position does, so it is awaited separately before
        // being asserted.
        AppDriver.await("the voice role", () -> RoomSteps.engine().getClientRole() == 1);
        assertEquals(1, RoomSteps.engine().getClientRole());
        assertTrue(AppDriver.texts(chat.findViewById(R.id.layout_micro_pos)).contains("Tester"));

        RoomSteps.tapSeat(chat, 3);
        // Tapping the seat the user already holds opens a popup instead of taking a seat, and its
        // leave option is chosen here.
        RoomSteps.clickText(RoomSteps.popup().getContentView(), "下麦");
        AppDriver.await("leaving the seat", () -> ChatRoomManager.getInstance().getPosition() == -1);
        // The server marks a free seat with an empty uid string, not null.
        assertEquals("", room.seats[2].uid);
        AppDriver.await("the voice role", () -> RoomSteps.engine().getClientRole() == 2);
        assertEquals(2, RoomSteps.engine().getClientRole());
    }

    @Test
    public void micAndSpeakerButtonsMuteTheVoiceChannel() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // The user takes a seat first, so the mic and speaker buttons act on a speaker's channel.
        RoomSteps.tapSeat(chat, 1);
        AppDriver.await("the seat", () -> ChatRoomManager.getInstance().getPosition() == 1);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_microphone);
        // Worked states: mic click gives muted and audio on; speaker click then turns audio off;
        // the second mic click unmutes and turns audio back on.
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
        // Asserted at once, with no wait: with no one seated the button refuses without starting
        // the gift screen.
        assertEquals("麦上还没有人，无法送礼", AppDriver.lastToast());

        // The owner is seated on the server only; the screen learns of it later, hence the wait
        // for the host's name in the seat grid.
        RoomsApi.seat(AppDriver.server(), room, room.owner, 1);
        AppDriver.await("the seated host", () -> AppDriver.texts(chat.findViewById(R.id.layout_micro_pos)).contains("Sunny room host"));
        AppDriver.click(RoomSteps.root(chat), R.id.btn_gift);
        // started drains all queued starts and returns the last one for that screen.
        android.content.Intent gift = RoomSteps.started(com.zenvidor.hongyan.android.function.voip.VoipSendGiftActivity.class);
        // The gift screen gets the seated host's uid as girlId and the room id as relateid.
        assertEquals(room.owner.uid, gift.getStringExtra("girlId"));
        assertEquals(room.id, gift.getIntExtra("relateid", 0));

        Store.User fan = RoomSteps.account(0, "Fan");
        // A gift pushed from the server by another user; the room score then shows the value
        // passed in, 30, and the public screen gets a gift line.
        RoomsApi.giftGiven(AppDriver.server(), room.id, fan, room.owner, "Rose", 3, 30);
        AppDriver.await("the room's new score", () -> "30".equals(((android.widget.TextView) chat.findViewById(R.id.tv_bangdan)).getText().toString()));
        assertTrue(RoomSteps.screenLines(chat).contains("Fan 送给 Sunny room host 3个Rose"));
    }

    @Test
    public void aVipSeatOffersTheVipPage() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        // Set before entering, so the room screen loads the room with VIP-only seats.
        room.vipSeats = true;
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        RoomSteps.tapSeat(chat, 2);
        // The tap is refused: seat 2, seats[1] on the server, stays empty.
        assertEquals("", room.seats[1].uid);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("上麦失败"));
        RoomSteps.clickText(AppDriver.dialog().getWindow().getDecorView(), "确定");
        // Confirming the refusal dialog opens the purchase page with these type and scene extras.
        android.content.Intent purchase = RoomSteps.started(PurchaseActivity.class);
        assertEquals(0, purchase.getIntExtra("type", -1));
        assertEquals(32, purchase.getIntExtra("scene", 0));
    }

    @Test
    public void aFamilyRoomsSeatOffersTheFamilyToNonMembers() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        // The room is tied to a family the logged-in user has not joined, so taking a seat is
        // refused with the family's name.
        RoomsApi.Family family = RoomsApi.addFamily(AppDriver.server(), room, "Sun family", 100);
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        RoomSteps.tapSeat(chat, 2);
        assertEquals("", room.seats[1].uid);
        android.view.View dialog = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains("加入家族「Sun family」后才能上麦"));
        RoomSteps.clickText(dialog, "去购买");
        android.content.Intent open = RoomSteps.started(com.zenvidor.hongyan.android.function.family.FamilyActivity.class);
        assertEquals(family.id, open.getIntExtra("familyId", 0));
        // The family screen gets the family id as an int but the room id as a string.
        assertEquals(String.valueOf(room.id), open.getStringExtra("chatRoomId"));
    }

    @Test
    public void theMenuReportsTheOwnerAndQuittingAsksToFollowThenLeavesTheRoom() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.iv_more);
        RoomSteps.clickText(RoomSteps.popup().getContentView(), "举报");
        // The report screen gets the room owner's uid as its target.
        assertEquals(room.owner.uid, RoomSteps.started(com.zenvidor.hongyan.android.function.detail.view.ReportActivity.class)
                .getStringExtra("report_target_id"));

        AppDriver.click(RoomSteps.root(chat), R.id.iv_more);
        RoomSteps.clickText(RoomSteps.popup().getContentView(), "退出房间");
        // Quitting asks about following first; the test takes the option that declines, and the
        // room is left anyway.
        RoomSteps.clickText(AppDriver.dialog().getWindow().getDecorView(), "下次再说");
        // Leaving is checked on the server's online set and then locally: the screen finishes, the
        // engine has no channel and ChatRoomManager is disconnected.
        AppDriver.await("leaving the room", () -> !room.online.contains(me.uid));
        assertTrue(chat.isFinishing());
        assertNull(RoomSteps.engine().getCurrentChannel());
        assertFalse(ChatRoomManager.getInstance().isConnected());
    }

    @Test
    public void thePlaneCopiesTheRoomTicketAndTheAnnouncementShowsTheRoomsText() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        room.announcement = "Be nice";
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.btn_plane);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed prefix followed by the room id.
        assertEquals("房间号：" + room.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppDriver.click(RoomSteps.root(chat), R.id.ll_announcement);
        // Opening the announcement panel prefills its field with the room's announcement text.
        assertEquals("Be nice", ((EditText) chat.findViewById(R.id.et_announcement)).getText().toString());
    }

    @Test
    public void theHeartbeatAndTheOnlinePageFollowWhoIsInTheRoom() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        // A one-second interval keeps the wait for the next heartbeat short.
        room.heartbeatInterval = 1;
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        Store.User guest = RoomSteps.account(0, "Guest");
        // These changes are made on the server only, so the screen can show them only after a
        // heartbeat reads them back.
        room.online.add(guest.uid);
        room.seats[4].uid = room.owner.uid;
        room.online.add(room.owner.uid);
        // Three online: the tester, the guest and the owner added above.
        AppDriver.await("the next heartbeat", () -> AppDriver.texts(RoomSteps.root(chat)).contains("房间号：" + room.id + " 在线：3"));
        // The owner sits in seats[4], the fifth seat, and is read back as the fifth text of the
        // seat grid.
        assertEquals("Sunny room host", AppDriver.texts(chat.findViewById(R.id.layout_micro_pos)).get(4));

        ((android.support.v4.view.ViewPager) chat.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The online page's fragment is found by searching the activity's fragments and their
        // child fragments.
        android.view.View online = RoomSteps.fragment(chat, com.zenvidor.hongyan.android.function.onlineuser.OnlineUserFragment.class).getView();
        AppDriver.await("the online users", () -> AppDriver.texts(online).containsAll(java.util.Arrays.asList("Tester", "Guest", "Sunny room host")));
    }

    @Test
    public void aRecreatedRoomScreenShowsTheRoomAndItsBackButtonLeaves() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // an earlier restore already took the app back to its launch page once
        com.zenvidor.hongyan.android.activity.ActivityStack.setRestoreHandled(true);

        // recreate destroys the activity and builds a new instance, which get returns; the old
        // reference must not be used afterwards.
        ChatRoomActivity again = (ChatRoomActivity) driver.controller(chat).recreate().get();
        AppDriver.pump(500);
        // Even with the restore flag set, the rebuilt screen still shows the room rather than
        // sending the app back to its launch page.
        assertTrue(AppDriver.texts(RoomSteps.root(again)).contains("Sunny room"));
        ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppDriver.click(RoomSteps.root(again), R.id.iv_back);
        // Back on the rebuilt screen still leaves the room on the server and finishes it.
        AppDriver.await("leaving the room", () -> !room.online.contains(me.uid));
        assertTrue(again.isFinishing());
    }
}
