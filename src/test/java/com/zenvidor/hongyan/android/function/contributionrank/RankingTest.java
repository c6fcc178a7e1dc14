package com.zenvidor.hongyan.android.function.contributionrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.contributionrank.family.FamilyScoreFragment;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.RoomSteps;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.server.RoomsApi;
import standin.server.Store;

/** A room's rankings: givers by gold, and the same givers with their family badges. */
public class RankingTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void leave() {
        RoomSteps.reset();
    }

    @Test
    public void theRoomsRankListsItsGiversByGoldAndARowOpensTheGiversProfile() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        Store.User fan = RoomSteps.account(0, "Big fan");
        Store.User host = RoomSteps.account(1, "Kind host");
        RoomsApi.giftGiven(AppDriver.server(), room.id, host, room.owner, "Rose", 3, 300);
        // The fan gives 500 against the host's 300, so the fan must rank first.
        RoomsApi.giftGiven(AppDriver.server(), room.id, fan, room.owner, "Car", 1, 500);
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);

        AppDriver.click(RoomSteps.root(chat), R.id.ll_list);
        ContributionRankActivity rank = driver.follow(ContributionRankActivity.class, true);
        View list = RoomSteps.fragment(rank, ContributionRankFragmentV2.class).getView();
        AppDriver.await("the rank", () -> AppDriver.texts(list).contains("Big fan"));
        List<String> texts = AppDriver.texts(list);
        // Reads the four texts from the fan's name on: name, gold, then the next giver's name and
        // gold.
        assertEquals(Arrays.asList("Big fan", "500", "Kind host", "300"), texts.subList(texts.indexOf("Big fan"), texts.indexOf("Big fan") + 4));

        RoomSteps.clickText(list, "Big fan");
        // The two givers open different screens: the fan's row opens OtherUserActivity by uid, the
        // host's row GirlDetailActivity by girl_detail_id.
        assertEquals(fan.uid, RoomSteps.started(OtherUserActivity.class).getStringExtra("uid"));
        RoomSteps.clickText(list, "Kind host");
        assertEquals(host.uid, RoomSteps.started(GirlDetailActivity.class).getStringExtra("girl_detail_id"));
    }

    @Test
    public void whenTheRankCannotLoadThePageStopsRefreshingAndOffersARetry() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        // the room closes while the user is in it, so the server refuses its rank
        RoomsApi.rooms(AppDriver.server()).remove(room.id);

        AppDriver.click(RoomSteps.root(chat), R.id.ll_list);
        ContributionRankActivity rank = driver.follow(ContributionRankActivity.class, true);
        View list = RoomSteps.fragment(rank, ContributionRankFragmentV2.class).getView();
        // A refused rank must end in the retry text rather than leave the page loading.
        AppDriver.await("the retry", () -> AppDriver.texts(list).contains(rank.getString(R.string.str_list_network_error)));
    }

    @Test
    public void theFamilyPageRanksTheSameGiversWithTheBadgeEachWearsAndFillsThreePlaces() {
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        RoomsApi.Family family = RoomsApi.addFamily(AppDriver.server(), room, "Sun", 0);
        Store.User fan = RoomSteps.account(0, "Big fan");
        // Putting the fan into the family's members lets the family page rank the fan under the
        // family's name.
        family.members.put(fan.uid, 0L);
        RoomsApi.giftGiven(AppDriver.server(), room.id, fan, room.owner, "Car", 5, 2500);
        AppDriver.loggedIn(0, "Tester");
        ChatRoomActivity chat = RoomSteps.enter(driver, room);
        RoomsApi.wear(AppDriver.server(), fan, family);

        AppDriver.click(RoomSteps.root(chat), R.id.ll_list);
        ContributionRankActivity rank = driver.follow(ContributionRankActivity.class, true);
        // Switches to the family tab by its label.
        RoomSteps.clickText(RoomSteps.root(rank), "家族榜");
        View page = RoomSteps.fragment(rank, FamilyScoreFragment.class).getView();
        AppDriver.await("the family rank", () -> AppDriver.texts(page).contains("Big fan"));
        List<String> texts = AppDriver.texts(page);
        assertTrue(texts.containsAll(Arrays.asList("Big fan", "Sun", "2500")));
        // The family page fills three places; with one giver ranked, two show the placeholder
        // text.
        assertEquals(2, texts.stream().filter("虚位以待"::equals).count());
    }
}
