package com.zenvidor.hongyan.android.function.otheruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.function.mine.FansActivity;
import com.zenvidor.hongyan.android.function.mine.view.pictureview.ImagePagerActivity;
import com.zenvidor.hongyan.android.function.recommend.FeedSteps;
import com.zenvidor.hongyan.android.function.recommend.girl.RecommendUserFragment;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;

import standin.server.FeedApi;
import standin.server.Store;

/** Another user's profile, as a host opens it from her recommend tab. */
public class OtherUserTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    private Store.User user(String nickname) {
        // The nanoTime suffix keeps account names distinct, so one test can create several users
        // (Uma and Fan) without a clash.
        Store.User user = AppDriver.server().store.addUser(0, "u" + System.nanoTime(), "secret1", nickname);
        user.birthday = "1990-05-01";
        user.city = "苏州";
        return user;
    }

    /** The host opens the newest user's profile from her recommend tab. */
    private OtherUserActivity openFromHostTab(Store.User host, String nickname) {
        // The host's login JSON is loaded into AccountManager and the login state is set before
        // launch(), so the app starts already signed in as this host.
        AppDriver.agreePrivacy();
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().updateFromBeautyResponse(host.loginJson());
        com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().setLoginState(true);
        driver.launch();
        BeautyMainActivity main = driver.follow(BeautyMainActivity.class, true);
        // The fragment is fetched again on each poll because it may not be attached yet. Both
        // checks must pass before the click, or clickText would find no row carrying the nickname.
        AppDriver.await("the users", () -> FeedSteps.fragment(main, RecommendUserFragment.class) != null
                && FeedSteps.withText(FeedSteps.fragment(main, RecommendUserFragment.class).getView(), nickname) != null);
        FeedSteps.clickText(FeedSteps.fragment(main, RecommendUserFragment.class).getView(), nickname);
        OtherUserActivity profile = driver.follow(OtherUserActivity.class, true);
        // The scroll view turning visible marks the loaded profile, so the callers' text
        // assertions don't race the request.
        AppDriver.await("the profile", () -> profile.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void aHostFollowsAUserFromHerProfileAndTheFansCountGrows() {
        Store.User uma = user("Uma");
        uma.extra.put("photos", Arrays.asList("http://127.0.0.1/u1.jpg", "http://127.0.0.1/u2.jpg"));
        Store.User fan = user("Fan");
        // Fan already follows Uma, so her profile opens with a fans count of 1.
        FeedApi.follows(AppDriver.server().store, fan.uid).add(uma.uid);
        Store.User host = AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "secret1", "Bea");

        OtherUserActivity profile = openFromHostTab(host, "Uma");
        View root = profile.findViewById(android.R.id.content);
        assertTrue(AppDriver.texts(root).containsAll(Arrays.asList("Uma", "ID:" + uma.uid, "1")));
        // There is one child view per entry in Uma's two-element photos list.
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.ll_other_photo)).getChildCount());

        AppDriver.click(root, R.id.btn_attent);
        AppDriver.await("the follow", () -> profile.findViewById(R.id.btn_attented).getVisibility() == View.VISIBLE);
        // The fans count goes from the seeded 1 to 2 once the host's follow succeeds.
        assertEquals("2", ((android.widget.TextView) profile.findViewById(R.id.tv_fans)).getText().toString());
        assertTrue(FeedApi.follows(AppDriver.server().store, host.uid).contains(uma.uid));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_attent).getVisibility());
    }

    @Test
    public void thePhotosAndTheFansOpenTheirScreensAndTheMenuBlocks() {
        Store.User uma = user("Uma");
        uma.extra.put("photos", Arrays.asList("http://127.0.0.1/u1.jpg", "http://127.0.0.1/u2.jpg"));
        Store.User host = AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "secret1", "Bea");
        OtherUserActivity profile = openFromHostTab(host, "Uma");

        ((ViewGroup) profile.findViewById(R.id.ll_other_photo)).getChildAt(1).performClick();
        Intent photos = AppDriver.nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList("http://127.0.0.1/u1.jpg", "http://127.0.0.1/u2.jpg"), photos.getStringArrayListExtra("image_urls"));

        AppDriver.pump(1100);
        AppDriver.click(profile.findViewById(android.R.id.content), R.id.rl_other_fans);
        Intent fans = AppDriver.nextStarted();
        assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(uma.uid, fans.getStringExtra("uid"));

        // The more-menu opens a popup window. Its block item then opens a confirm dialog, and only
        // the dialog's confirm button sends the block.
        AppDriver.click(profile.findViewById(R.id.title_bar), R.id.menu_more);
        AppDriver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), R.id.pull_black_tv);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.suer_btn);
        // The store's blacklist for the host gains Uma's uid only after the request arrives, hence
        // the wait.
        AppDriver.await("the block", () -> FeedApi.blacklist(AppDriver.server().store, host.uid).contains(uma.uid));
    }

    @Test
    public void aBannedUsersProfileExplainsAndCloses() {
        Store.User uma = user("Uma");
        uma.banned = true;
        AppDriver.loggedIn(0, "Viewer");
        // The profile is opened straight from an Intent carrying only the uid, with no tab in
        // between.
        OtherUserActivity profile = (OtherUserActivity) driver.open(new Intent(AppDriver.app(), OtherUserActivity.class)
                .putExtra("uid", uma.uid));
        AppDriver.await("the dialog", () -> AppDriver.dialog() != null);
        // The banned profile explains itself in a dialog, and tapping its acknowledge button must
        // finish the activity.
        FeedSteps.clickText(AppDriver.dialog().getWindow().getDecorView(), profile.getString(R.string.str_ikown));
        assertTrue(profile.isFinishing());
    }
}
