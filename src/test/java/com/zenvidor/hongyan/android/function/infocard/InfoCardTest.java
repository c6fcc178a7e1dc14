/*
 * Checks the card that tapping an occupied seat in a voice room opens, and each of its buttons.
 * enter goes through the main screen's voice tab to the room by name and starts the room's service
 * by hand. tapSeat forces the seat grid to lay out, taps a seat by its one-based number and
 * returns the newest popup. The test seats a host at seat 2, then checks the card's text and its
 * follow, homepage and report actions against the server's store.
 */
package com.zenvidor.hongyan.android.function.infocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.infocard.popup.FullCardPopup;
import com.zenvidor.hongyan.android.function.recommend.FeedSteps;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.FeedApi;
import standin.server.RoomsApi;
import standin.server.Store;

/** The card a seat in a voice room opens, and what its buttons do. */
public class InfoCardTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Enters the room from the voice tab's square, with the microphone allowed. */
    private ChatRoomActivity enter(RoomsApi.Room room) {
        // Microphone permission is granted up front, so no permission prompt interrupts entering
        // the room.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(MainActivity.tabVoiceChat).performClick();
        // This pump gives the voice tab's room square time to load before the room name is
        // clicked.
        AppDriver.pump(1500);
        FeedSteps.clickText(main.findViewById(android.R.id.content), room.name);
        ChatRoomActivity chat = driver.follow(ChatRoomActivity.class, true);
        AppDriver.pump(1000);
        Intent intent;
        // Robolectric only records started services, so the queue is drained here. Only
        // ChatRoomService is built and started; any other started service is dropped.
        while ((intent = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (ChatRoomService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ChatRoomService.class, intent).create().startCommand(0, 1);
            }
        }
        return chat;
    }

    /**
     * num is the one-based seat number, so its adapter position is num - 1. The grid is laid out
     * by hand, because without that the view holder lookup returns null.
     */
    private static PopupWindow tapSeat(ChatRoomActivity chat, int num) {
        RecyclerView seats = chat.findViewById(R.id.layout_micro_pos);
        seats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        seats.layout(0, 0, seats.getMeasuredWidth(), seats.getMeasuredHeight());
        seats.findViewHolderForAdapterPosition(num - 1).itemView.performClick();
        AppDriver.pump(500);
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    @Test
    public void aHostsSeatShowsHerCardWhoseButtonsFollowReportAndOpenHerPage() {
        Store.User owner = AppDriver.server().store.addUser(1, "r" + System.nanoTime(), "secret1", "Owner");
        RoomsApi.Room room = RoomsApi.addRoom(AppDriver.server(), owner, "Card room", 1);
        Store.User bea = FeedSteps.host("Bea", "");
        // The host sits at seat 2, which every tapSeat call below targets.
        RoomsApi.seat(AppDriver.server(), room, bea, 2);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = enter(room);

        PopupWindow card = tapSeat(chat, 2);
        assertTrue(card instanceof FullCardPopup);
        View content = card.getContentView();
        List<String> texts = AppDriver.texts(content);
        // The uid is parsed to an int to fill the card's id format string. parseInt throws if the
        // uid is not numeric.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bea", chat.getString(R.string.str_card_id, Integer.parseInt(bea.uid)),
                chat.getString(R.string.str_card_micro_pos, 2))));

        AppDriver.click(content, R.id.tv_card_follow);
        // The follow is confirmed in the server's store, and the card must close afterwards.
        AppDriver.await("the follow", () -> FeedApi.follows(AppDriver.server().store, me.uid).contains(bea.uid));
        assertTrue(!card.isShowing());

        // The seat is tapped again for each action because the previous one closed the card.
        AppDriver.click(tapSeat(chat, 2).getContentView(), R.id.tv_card_homepage);
        Intent page = AppDriver.nextStarted();
        assertEquals(GirlDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bea.uid, page.getStringExtra("girl_detail_id"));

        AppDriver.click(tapSeat(chat, 2).getContentView(), R.id.tv_card_report);
        ReportActivity report = driver.follow(ReportActivity.class, true);
        android.widget.RadioGroup reasons = report.findViewById(R.id.rg_report_reason);
        ((android.widget.RadioButton) reasons.getChildAt(0)).setChecked(true);
        AppDriver.click(report.findViewById(android.R.id.content), R.id.btn_report_submit);
        AppDriver.await("the report", () -> report.isFinishing());
        List<JSONObject> reports = AppDriver.server().store.table("feed.reports", ArrayList::new);
        // The newest stored report must target the seated host.
        assertEquals(bea.uid, reports.get(reports.size() - 1).optString("target_id"));
    }
}
