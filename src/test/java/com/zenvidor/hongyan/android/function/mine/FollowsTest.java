package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.mine.attent.AttentListActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** Follows, fans with the new-fans badge, and the heroism and honey-friend lists. */
public class FollowsTest extends AppTest {
    /**
     * Used by every navigation step through `follow`.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void theFollowListOpensFromTheMineTabAndSwipingOffARowUnfollows() {
        Store.User me = AppDriver.loggedIn(0, "Follower");
        Store.User first = host("First");
        Store.User second = host("Second");
        // The follow links are set before the mine tab opens, so the tab and the list load them
        // from the server.
        MineTabTest.follow(me, first);
        MineTabTest.follow(me, second);
        MineFragment mine = MineTabTest.openMineTab(driver);

        mine.getView().findViewById(R.id.rl_mine_attention).performClick();
        AttentListActivity list = driver.follow(AttentListActivity.class, true);
        ListView rows = list.findViewById(R.id.recylerView);
        MineFlows.awaitRows(list, R.id.recylerView, 2);
        List<String> texts = MineFlows.listed(list, R.id.recylerView);
        assertTrue(texts.toString(), texts.contains("First") && texts.contains("Second"));

        // The row's first child holds the swipe-revealed unfollow button as its own first child;
        // the test clicks that button directly instead of swiping.
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        AppDriver.await("the row removed", () -> MineFlows.rows(rows) == 1);
        assertFalse(MineFlows.listed(list, R.id.recylerView).contains("First"));
        assertFalse(follows(me).contains(first.uid));
        // Unfollowing confirms with this toast.
        assertEquals("已取消关注", AppDriver.lastToast());
    }

    @Test
    public void aRefreshAfterTheLastUnfollowElsewhereEmptiesTheFollowList() {
        Store.User me = AppDriver.loggedIn(0, "Follower");
        Store.User only = host("Only");
        MineTabTest.follow(me, only);
        MineFragment mine = MineTabTest.openMineTab(driver);
        mine.getView().findViewById(R.id.rl_mine_attention).performClick();
        AttentListActivity list = driver.follow(AttentListActivity.class, true);
        MineFlows.awaitRows(list, R.id.recylerView, 1);

        follows(me).remove(only.uid); // unfollowed on another phone
        View noData = list.findViewById(R.id.layout_nodata);
        // Each poll that still finds the empty page hidden asks for another pull-to-refresh. The
        // wait therefore ends only once a refresh has read the server's emptied follow set.
        AppDriver.await("the empty page", () -> {
            if (noData.getVisibility() != View.VISIBLE) {
                ((PtrFrameLayout) list.findViewById(R.id.swipeRefreshLayout)).autoRefresh();
            }
            return noData.getVisibility() == View.VISIBLE;
        });
        assertEquals(0, MineFlows.rows(list.findViewById(R.id.recylerView)));
        assertFalse(MineFlows.listed(list, R.id.recylerView).contains("Only"));
    }

    @Test
    public void aNewFanRaisesTheBadgeAndTheFansListShowsThem() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Popular");
        // The `nanoTime` suffix keeps the fan's login unique.
        Store.User fan = AppDriver.server().store.addUser(0, "fan" + System.nanoTime(), "x", "New fan");
        MineFragment mine = MineTabTest.openMineTab(driver);
        // Zero fans at the start, so the "1" asserted after the follow can only come from this
        // fan.
        assertEquals("0", MineTabTest.text(mine, R.id.tv_mine_fans));

        // The fan follows `me` through the server's attention endpoint, using the fan's own token,
        // so the app learns of it only from the server.
        post("attention", fan, "uid=" + me.uid);
        // The badge appears on the already open tab, without reopening it.
        AppDriver.await("the badge", () -> badge(mine).getVisibility() == android.view.View.VISIBLE);
        assertEquals("1", badge(mine).getText().toString());
        assertEquals("1", MineTabTest.text(mine, R.id.tv_mine_fans));

        mine.getView().findViewById(R.id.rl_mine_fans).performClick();
        FansActivity fans = driver.follow(FansActivity.class, true);
        MineFlows.awaitRows(fans, R.id.recylerView, 1);
        assertTrue(MineFlows.listed(fans, R.id.recylerView).contains("New fan"));
        // Opening the fans list clears the new-fans badge.
        assertEquals(android.view.View.GONE, badge(mine).getVisibility());
    }

    @Test
    public void heroismAndHoneyFriendListsRankTheHostsGiftedTo() {
        Store.User me = AppDriver.loggedIn(0, "Generous");
        Store.User small = host("Small");
        Store.User big = host("Big");
        // Heroism adds gold times count: Small gets 100 × 1 = 100; Big gets 500 × 3 + 1000 × 1 =
        // 2500. The total is 2600, and the list ranks Big first.
        gift(me, small, 100, 1);
        gift(me, big, 500, 3);
        gift(me, big, 1000, 1);
        MineFragment mine = MineTabTest.openMineTab(driver);
        assertEquals("2600", MineTabTest.text(mine, R.id.tv_mine_heroism));

        mine.getView().findViewById(R.id.rl_mine_heroism).performClick();
        HeroismActivity heroism = driver.follow(HeroismActivity.class, true);
        MineFlows.awaitRows(heroism, R.id.recylerView, 2);
        assertEquals(java.util.Arrays.asList("Big", "豪气值 2500", "Small", "豪气值 100"), MineFlows.listed(heroism, R.id.recylerView));

        // Closing the heroism screen returns to the main activity, whose message tab holds the
        // honey-friend button.
        heroism.finish();
        MainActivity main = (MainActivity) mine.getActivity();
        AppDriver.tapTab(main, MainActivity.tabMessage);
        main.findViewById(R.id.btn_honey_friend).performClick();
        HoneyFriendActivity honey = driver.follow(HoneyFriendActivity.class, true);
        MineFlows.awaitRows(honey, R.id.recylerView, 2);
        assertEquals(java.util.Arrays.asList("Big", "Small"), MineFlows.listed(honey, R.id.recylerView));
    }

    /** The new-fans badge the tab hangs beside its fans entry. */
    private static com.zenvidor.hongyan.android.view.BadgeView badge(MineFragment mine) {
        // Searches the siblings of `rl_fans` inside its parent. If no `BadgeView` is among them,
        // the `AssertionError` fails the test.
        ViewGroup holder = (ViewGroup) mine.getView().findViewById(R.id.rl_fans).getParent();
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof com.zenvidor.hongyan.android.view.BadgeView) {
                return (com.zenvidor.hongyan.android.view.BadgeView) holder.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    private static Store.User host(String nickname) {
        // Each call makes a distinct account, because the `nanoTime` suffix keeps its login
        // unique.
        return AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "x", nickname);
    }

    private static Set<String> follows(Store.User user) {
        // The table is created empty on first use and maps a uid to the set of uids it follows.
        // `get` returns null for a user with no follows. The refresh test removes from the
        // returned set directly to change the server's data.
        return AppDriver.server().store.<java.util.Map<String, Set<String>>>table("follows", java.util.HashMap::new).get(user.uid);
    }

    /** A gift as the gift log keeps it (feed's shape: gold is the gift's unit price). */
    private static void gift(Store.User from, Store.User to, int gold, int count) {
        // Records are appended in the shape the server's gift log uses, so the heroism and
        // honey-friend lists are built from them.
        List<JSONObject> log = AppDriver.server().store.table("gift_log", ArrayList::new);
        try {
            log.add(new JSONObject().put("from", from.uid).put("to", to.uid).put("gift_id", 1)
                    .put("name", "rose").put("count", count).put("gold", gold).put("img", ""));
        } catch (org.json.JSONException e) {
            // `JSONObject.put` declares a checked `JSONException`, so it is wrapped here in an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** A request another account's app makes to the stand-in server. */
    static JSONObject post(String path, Store.User as, String form) throws Exception {
        // Sent outside the app, with the given account's token, to the same server base the app
        // uses.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().base() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", as.token());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status `getInputStream` throws, so a rejected request fails the calling
        // test instead of returning JSON.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
