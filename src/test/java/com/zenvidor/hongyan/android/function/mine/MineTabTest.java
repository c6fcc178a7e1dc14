package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.Test;

import standin.server.Store;

/** The mine tab: the profile the server keeps, the cached one offline, and the rows it opens. */
public class MineTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Starts the app logged in and shows the mine tab once its profile is bound. */
    static MineFragment openMineTab(AppDriver driver) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        main.tabHost.setCurrentTab(MainActivity.tabMine);
        AppDriver.pump(100);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.tabHost.getCurrentTabTag());
        AppDriver.await("the profile", () -> mine.userBean != null);
        return mine;
    }

    @Test
    public void theMineTabShowsTheProfileWithCountsAndSummary() {
        Store.User me = AppDriver.loggedIn(0, "Tester");
        me.birthday = "1990-03-05";
        me.city = "广州";
        me.gold = 120;
        me.extra.put("height", 172);
        me.extra.put("job", "教师");
        Store.User fan = AppDriver.server().store.addUser(0, "fan" + System.nanoTime(), "x", "Fan");
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "x", "Host");
        follow(fan, me);
        follow(me, host);

        MineFragment mine = openMineTab(driver);

        List<String> texts = AppDriver.texts(mine.getView());
        assertTrue(texts.toString(), texts.contains("ID:" + me.uid));
        assertTrue(texts.contains("Tester"));
        assertEquals("1", text(mine, R.id.tv_mine_attention));
        assertEquals("1", text(mine, R.id.tv_mine_fans));
        assertEquals(age("1990-03-05") + "岁 | 教师 | 172cm | 双鱼座 | 广州", text(mine, R.id.tv_detail));
        assertEquals("120红颜币", text(mine, R.id.tv_hongyanbi_status));
    }

    @Test
    public void offlineTheTabShowsTheCachedProfile() {
        Store.User me = AppDriver.loggedIn(0, "Cached");
        MineFragment mine = openMineTab(driver);
        me.nickname = "Changed on server";
        ConnectivityManager manager = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        mine.loadUserInfo();
        AppDriver.pump(200);

        assertEquals("Cached", text(mine, R.id.tv_nickname));
        assertEquals("网络异常，请稍后重试", AppDriver.lastToast());
    }

    static void follow(Store.User follower, Store.User followed) {
        AppDriver.server().store.table("follows", java.util.HashMap<String, java.util.Set<String>>::new)
                .computeIfAbsent(follower.uid, k -> new java.util.LinkedHashSet<>()).add(followed.uid);
    }

    static String text(MineFragment mine, int id) {
        View view = mine.getView().findViewById(id);
        return ((android.widget.TextView) view).getText().toString();
    }

    private static int age(String birthday) {
        return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
    }
}
