/*
 * Checks a voice room's family page, joining it, its quests and managing worn badges, against
 * families set up in the test server. Each test builds rooms and families through RoomsApi and
 * signs a user in. It reaches the family page through openFamily, which goes through the room's
 * family tag. Server state such as members, applicants, gold and the worn badge is read back
 * directly to confirm what the UI did. The row helper forces a layout so list rows can be tapped.
 * returnResult stands in for the system's delivery of an activity result.
 */
package com.zenvidor.hongyan.android.function.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountSteps;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.RoomSteps;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.server.RoomsApi;
import standin.server.StandInServer;
import standin.server.Store;

/** The family of a room: its page, joining it, its quests and badges, and managing the badges worn. */
public class FamilyTest extends AppTest {
    /**
     * The driver keeps track of the activities this test has followed.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        RoomSteps.reset();
    }

    @Test
    public void aNonMemberJoinsFromTheRoomsFamilyTagThenWearsTheBadge() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        // The user's gold of 300, minus the family's join price of 100, gives the 200 asserted
        // after joining. The toast shows the same 100.
        RoomsApi.Family family = RoomsApi.addFamily(AppDriver.server(), room, "Sun", 100);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        me.gold = 300;
        FamilyActivity page = openFamily(room);
        // Before joining, the page shows the family name, a 0 that reads 1 after the join, and the
        // join-price text.
        assertTrue(AppDriver.texts(RoomSteps.root(page)).containsAll(Arrays.asList("Sun", "0", "加入需要100金币")));

        AppDriver.click(RoomSteps.root(page), R.id.tv_join);
        // The page switches to its member layout, recognised by its enter-family-room entry.
        AppDriver.await("the member's page", () -> AppDriver.texts(RoomSteps.root(page)).contains("进入家族房间"));
        assertTrue(family.members.containsKey(me.uid));
        assertEquals(200, me.gold);
        assertEquals("加入家族花费100金币", AppDriver.lastToast());
        // The welcome dialog is captured now, so the wear click below goes to this dialog.
        Dialog joined = AppDriver.dialog();
        assertTrue(AppDriver.texts(joined.getWindow().getDecorView()).containsAll(Arrays.asList("Sun", "欢迎加入Sun")));
        AppDriver.await("the member's quests", () -> AppDriver.texts(RoomSteps.root(page))
                .containsAll(Arrays.asList("Sun", "1", "佩戴勋章", "进入家族房间", "已完成", "为家族房间送礼")));

        // Wearing from the dialog must close it and switch the page's equip button to its worn
        // text, disabled.
        AppDriver.click(joined.getWindow().getDecorView(), R.id.tv_wear);
        TextView equip = page.findViewById(R.id.tv_equip_badge);
        AppDriver.await("the badge worn", () -> "已佩戴".equals(equip.getText().toString()));
        assertFalse(joined.isShowing());
        assertFalse(equip.isEnabled());
        assertTrue(AppDriver.texts(RoomSteps.root(page)).contains("我佩戴的勋章"));
    }

    @Test
    public void aJoinWithoutRecommendationWaitsForApprovalAndAHostsRecommendationJoinsAtOnce() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        RoomsApi.Family family = RoomsApi.addFamily(AppDriver.server(), room, "Sun", 0);
        // With approval on, a join without a recommender only files an application.
        family.approval = true;
        Store.User host = RoomSteps.account(1, "Singer");
        // Seating the host is what makes it appear in the recommender picker.
        RoomsApi.seat(AppDriver.server(), room, host, 2);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        FamilyActivity page = openFamily(room);

        AppDriver.click(RoomSteps.root(page), R.id.tv_join);
        // A FamilySuccessDialog appears even when the join only becomes a pending application.
        AppDriver.await("the application", () -> AppDriver.dialog() instanceof com.zenvidor.hongyan.android.function.family.view.FamilySuccessDialog);
        assertTrue(family.applicants.contains(me.uid));
        assertFalse(family.members.containsKey(me.uid));
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("申请已提交，请等待家族审核"));
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_ok);

        AppDriver.click(RoomSteps.root(page), R.id.tv_recommender);
        RecommendedPersonActivity picker = driver.follow(RecommendedPersonActivity.class, true);
        AppDriver.await("the hosts on the seats", () -> AppDriver.texts(RoomSteps.root(picker)).contains("Singer"));
        // The picker shows its heading first, then the seated host.
        assertEquals(Arrays.asList("推荐人", "Singer"), AppDriver.texts(RoomSteps.root(picker)).subList(0, 2));
        RoomSteps.clickText(RoomSteps.root(picker), "Singer");
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // handed to the page here.
        returnResult(page, picker);
        assertEquals("Singer", ((TextView) page.findViewById(R.id.tv_recommender)).getText().toString());

        // The same join with a recommender skips approval: the 0-gold toast appears and the user
        // becomes a member at once.
        AppDriver.click(RoomSteps.root(page), R.id.tv_join);
        AppDriver.await("the join", () -> "加入家族花费0金币".equals(AppDriver.lastToast()));
        assertTrue(family.members.containsKey(me.uid));
    }

    @Test
    public void theBadgeManagerWearsAnotherFamilysBadgeTakesItOffAndQuitsAFamily() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        RoomsApi.Family sun = RoomsApi.addFamily(AppDriver.server(), room, "Sun", 0);
        RoomsApi.Family moon = RoomsApi.addFamily(AppDriver.server(), RoomSteps.room("Moon room"), "Moon", 0);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        // Membership in both families, and the worn Sun badge, are set directly in the server,
        // bypassing the join flow.
        sun.members.put(me.uid, 0L);
        moon.members.put(me.uid, 0L);
        RoomsApi.wear(AppDriver.server(), me, sun);
        FamilyActivity page = openFamily(room);

        AppDriver.click(RoomSteps.root(page), R.id.tv_manage_badge);
        BadgeManagerActivity manager = driver.follow(BadgeManagerActivity.class, true);
        RecyclerView joined = manager.findViewById(R.id.recycler_joined_family);
        // One row per joined family. Moon is expected at row 1, which leaves Sun at row 0 for the
        // quit step below.
        AppDriver.await("the joined families", () -> joined.getAdapter().getItemCount() == 2);
        View moonRow = row(manager, 1);
        assertTrue(AppDriver.texts(moonRow).contains("Moon"));

        // Selecting another family's row wears that badge, replacing Sun on the server.
        AppDriver.click(moonRow, R.id.cb_select);
        AppDriver.await("wearing Moon", () -> "已佩戴勋章".equals(AppDriver.lastToast()));
        assertEquals("Moon", RoomsApi.badgeOf(AppDriver.server(), me));
        assertTrue(AppDriver.texts(manager.findViewById(R.id.ll_badge)).containsAll(Arrays.asList("我佩戴的勋章", "Moon")));

        // The checkbox in the worn-badge section takes the badge off. The server then reports an
        // empty badge, and the section counts the 2 badges available to wear.
        AppDriver.click(manager.findViewById(R.id.ll_badge), R.id.cb_select);
        AppDriver.await("taking it off", () -> AppDriver.texts(manager.findViewById(R.id.ll_badge)).contains("你有2个勋章可以佩戴"));
        assertEquals("", RoomsApi.badgeOf(AppDriver.server(), me));

        // Quitting asks for confirmation, and the list drops to one row once the user has left
        // Sun.
        AppDriver.click(row(manager, 0), R.id.tv_quit);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_leave);
        AppDriver.await("the joined families again", () -> joined.getAdapter().getItemCount() == 1);
        assertFalse(sun.members.containsKey(me.uid));
    }

    @Test
    public void aMemberWhoWearsNoBadgeWearsTheFamilysBadgeFromTheManager() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        RoomsApi.Family sun = RoomsApi.addFamily(AppDriver.server(), room, "Sun", 0);
        Store.User me = AppDriver.loggedIn(0, "Tester");
        sun.members.put(me.uid, 0L);
        // mine is the handler captured before the override. The wrapper strips wore_emblem from
        // its reply, so the app sees a member whose info has no worn-badge field at all.
        StandInServer.Endpoint mine = AccountSteps.endpoint("family/mine");
        AppDriver.server().route("family/mine", call -> {
            JSONObject info = (JSONObject) mine.handle(call);
            info.remove("wore_emblem");
            return info;
        });
        try {
            AppDriver.click(RoomSteps.root(openFamily(room)), R.id.tv_manage_badge);
            BadgeManagerActivity manager = driver.follow(BadgeManagerActivity.class, true);
            RecyclerView joined = manager.findViewById(R.id.recycler_joined_family);
            AppDriver.await("the joined family", () -> joined.getAdapter().getItemCount() == 1);

            AppDriver.click(row(manager, 0), R.id.cb_select);
            AppDriver.await("wearing Sun", () -> AppDriver.texts(manager.findViewById(R.id.ll_badge))
                    .containsAll(Arrays.asList("我佩戴的勋章", "Sun")));
            assertEquals("Sun", RoomsApi.badgeOf(AppDriver.server(), me));
        } finally {
            // The finally block puts the captured handler back, so later tests get the unmodified
            // endpoint even if this one fails.
            AppDriver.server().route("family/mine", mine);
        }
    }

    /**
     * Every family in these tests is named Sun, and the helper waits for that name. A family with
     * another name would never satisfy this wait.
     */
    private FamilyActivity openFamily(RoomsApi.Room room) {
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        AppDriver.click(RoomSteps.root(chat), R.id.ll_family_tag);
        FamilyActivity page = driver.follow(FamilyActivity.class, true);
        AppDriver.await("the family", () -> AppDriver.texts(RoomSteps.root(page)).contains("Sun"));
        return page;
    }

    /**
     * The list is measured and laid out by hand at a fixed width so its rows are bound.
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out.
     */
    private static View row(Activity manager, int position) {
        RecyclerView list = manager.findViewById(R.id.recycler_joined_family);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the picker's result back to the page that started it for a result, as the system does. */
    private static void returnResult(Activity page, Activity picker) {
        // The page's pending start-for-result supplies the intent the result is matched to. The
        // picker's result code and data are then passed to the page, and the pump lets the page
        // update its views.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.pump(100);
    }
}
