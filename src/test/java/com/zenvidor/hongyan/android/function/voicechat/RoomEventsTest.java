/*
 * Robolectric tests for events that reach a room from the server or from other users: a PK between
 * two seats, a red envelope and its detail page, and a kick. Each test sets up the room and
 * accounts through RoomsApi, enters as a logged-in user through RoomSteps, then triggers the event
 * on the server and polls the screen with AppDriver.await until the pushed result shows.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.ui.GetRedEnvelopeActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.After;
import org.junit.Test;

import standin.server.RoomsApi;
import standin.server.Store;

/** What the room's owner and other users start in a room: a PK between two seats, a red envelope. */
public class RoomEventsTest extends AppTest {
    /**
     * Each test instance gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        // Clears the server's rooms and families and the cached room service after every test.
        RoomSteps.reset();
    }

    @Test
    public void aPkShowsItsTeamsTakesTheUserIntoATeamAndShowsTheWinners() throws Exception {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User blue = RoomSteps.account(1, "Blue host");
        Store.User red = RoomSteps.account(1, "Red host");
        // Both hosts are seated before the user enters, so the room loads with seats 1 and 2
        // taken.
        RoomsApi.seat(AppDriver.server(), room, blue, 1);
        RoomsApi.seat(AppDriver.server(), room, red, 2);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        // The PK pits seat 1 against seat 2; blue sits in 1 and red in 2.
        RoomsApi.Pk pk = RoomsApi.startPk(AppDriver.server(), room, "Who sings best", 1, 2, 120);
        View panel = RoomSteps.root(chat);
        AppDriver.await("the PK panel", () -> AppDriver.texts(panel).containsAll(java.util.Arrays.asList("PK主题：Who sings best", "Blue host", "Red host")));

        AppDriver.click(panel, R.id.btn_join_red);
        AppDriver.await("joining red", () -> "1".equals(((TextView) panel.findViewById(R.id.tv_user_num_red)).getText().toString()));
        // Joining red records the user on the server under 2, the seat red's host holds.
        assertEquals(Integer.valueOf(2), pk.members.get(me.uid));
        assertEquals("已加入", ((TextView) panel.findViewById(R.id.tv_user_join_status_red)).getText().toString());

        RoomsApi.endPk(AppDriver.server(), room);
        AppDriver.pump(300);
        // When the PK ends, the winners panel shows red's host and the tester, red's only joined
        // member.
        assertEquals("Red host", ((TextView) panel.findViewById(R.id.tv_nickname_beauty)).getText().toString());
        assertEquals("Tester", ((TextView) panel.findViewById(R.id.tv_nickname_boy)).getText().toString());
    }

    @Test
    public void aRedEnvelopeCountsDownOpensAndItsDetailListsWhoGotWhat() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User giver = RoomSteps.account(0, "Rich guy");
        // The giver needs enough gold on the server to fund the envelope.
        giver.gold = 1000;
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        RoomsApi.RedPacket packet = RoomsApi.giveRedPacket(AppDriver.server(), room, giver, 100, 3, 3);
        AppDriver.pump(300);
        // Right after the envelope arrives, only a countdown shows; it cannot be opened yet.
        assertTrue(((TextView) chat.findViewById(R.id.tv_red_envelop_counter)).getText().toString().endsWith("秒后开抢红包"));

        // The wait covers the countdown: the dialog counts only once it holds the open button.
        AppDriver.await("the envelope dialog", () -> AppDriver.dialog() != null && AppDriver.dialog().findViewById(R.id.iv_open) != null);
        Dialog dialog = AppDriver.dialog();
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.iv_open);
        // Waits for both the server's record of the grab and the dialog's amount, as they arrive
        // separately.
        AppDriver.await("the grab", () -> packet.taken.containsKey(me.uid) && ((TextView) dialog.findViewById(R.id.tv_get)).length() > 0);
        int money = packet.taken.get(me.uid);
        assertEquals(String.valueOf(money), ((TextView) dialog.findViewById(R.id.tv_get)).getText().toString());
        // The amount shown equals what the server recorded, and the same amount lands in the
        // user's gold.
        assertEquals(money, me.gold);

        AppDriver.click(dialog.getWindow().getDecorView(), R.id.tv_counter);
        GetRedEnvelopeActivity detail = driver.follow(GetRedEnvelopeActivity.class, true);
        AppDriver.await("the envelope's detail", () -> AppDriver.texts(RoomSteps.root(detail)).containsAll(java.util.Arrays.asList("Rich guy的红包", "1人领取了红包", "Tester")));
    }

    @Test
    public void aRedEnvelopeDetailThatFailedToLoadOffersARetryThatShowsIt() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User giver = RoomSteps.account(0, "Rich guy");
        giver.gold = 1000;
        AppDriver.loggedIn(0, "Tester");
        // The envelope exists on the server, but the detail page is opened directly, without
        // entering the room.
        RoomsApi.RedPacket packet = RoomsApi.giveRedPacket(AppDriver.server(), room, giver, 100, 3, 3);
        // Keeps the real handler so the route can be put back.
        standin.server.StandInServer.Endpoint detail = com.zenvidor.hongyan.android.function.account.AccountSteps.endpoint("room/redpacket/detail");
        // Every detail request fails with a 500 until the route is restored.
        AppDriver.server().route("room/redpacket/detail", call -> {
            throw new standin.server.ApiError(500, "detail is down");
        });
        GetRedEnvelopeActivity page;
        try {
            page = (GetRedEnvelopeActivity) driver.open(new android.content.Intent(AppDriver.app(), GetRedEnvelopeActivity.class)
                    .putExtra("room_id", room.id).putExtra("red_packet_id", packet.id));
            AppDriver.await("the retry", () -> page.findViewById(R.id.iv_no_network_refresh) != null
                    && page.findViewById(R.id.iv_no_network_refresh).isShown());
        } finally {
            // Restored in finally, so a failed wait cannot leave the route broken for the retry or
            // for later tests.
            AppDriver.server().route("room/redpacket/detail", detail);
        }
        // The retry runs against the restored route, so its success comes from the retry's own
        // request.
        AppDriver.click(RoomSteps.root(page), R.id.iv_no_network_refresh);
        AppDriver.await("the envelope's detail", () -> AppDriver.texts(RoomSteps.root(page)).contains("Rich guy的红包"));
    }

    @Test
    public void aKickedUserIsToldAndTheRoomScreenClosesAndLeavesTheChannel() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // The user takes a seat first, so the kick hits a speaker who also holds a seat and the
        // voice channel.
        RoomSteps.tapSeat(chat, 4);
        AppDriver.await("the seat", () -> ChatRoomManager.getInstance().getPosition() == 4);

        RoomsApi.kick(AppDriver.server(), room, me);
        // A fixed pump instead of a wait: the kick's toast, finish and channel exit are all
        // expected within it.
        AppDriver.pump(500);
        assertEquals("你已被移出房间", AppDriver.lastToast());
        assertTrue(chat.isFinishing());
        assertEquals(null, RoomSteps.engine().getCurrentChannel());
        assertEquals(false, ChatRoomManager.getInstance().isConnected());
    }
}
