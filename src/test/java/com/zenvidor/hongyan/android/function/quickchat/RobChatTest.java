package com.zenvidor.hongyan.android.function.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.mqtt.MatchHost;
import com.zenvidor.hongyan.android.mqtt.MQTTManager;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.server.Store;

/** Rob chat: the hosts waiting on the match channel, and calling one of them. */
public class RobChatTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void leaveMatchChannel() {
        MQTTManager.getInstance().disconnect();
    }

    private static Store.User host(String nickname, int videoPrice) {
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "secret1", nickname);
        host.extra.put("video_price", videoPrice);
        return host;
    }

    @Test
    public void theRobPageListsTheWaitingHostsAndCallsTheOneTapped() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("standin.log", "true");
        Store.User user = AppDriver.loggedIn(0, "Tom");
        user.gold = 100;
        MatchHost lily = new MatchHost(host("Lily", 30)).waitIn(2);

        RobChatFragment rob = QuickChatScreens.page(QuickChatScreens.openTab(driver), 1, RobChatFragment.class);
        RecyclerView grid = rob.getView().findViewById(R.id.rvRobChat);
        AppDriver.await("Lily listed", () -> grid.getChildCount() == 1);
        List<String> texts = AppDriver.texts(grid);
        assertTrue(texts.toString(), texts.contains("Lily") && texts.contains("30"));
        MatchHost amy = new MatchHost(host("Amy", 20)).waitIn(2);
        AppDriver.await("Amy listed", () -> grid.getChildCount() == 2);

        AppDriver.click(grid.getChildAt(0), R.id.tvRob);
        AppDriver.await("call screen", () -> startedCall() != null);
        lily.close();
        amy.close();
    }

    private static Intent startedCall() {
        Intent next = AppDriver.nextStarted();
        return next;
    }
}
