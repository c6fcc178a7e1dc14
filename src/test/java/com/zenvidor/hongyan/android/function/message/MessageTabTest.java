package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import io.rong.imlib.ImStandInHub;

import org.junit.Test;

import standin.server.Store;

/** The messages tab: the conversation list and its header entries. */
public class MessageTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Launches logged in, waits for the IM connection, lets the other users send, opens the tab. */
    private MainActivity openMessagesTab(Runnable before) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.await("IM connected", () -> ImStandInHub.currentUser() != null);
        before.run();
        main.switchTab(MainActivity.tabMessage);
        AppDriver.pump(300);
        return main;
    }

    @Test
    public void aMessageFromAnotherUserIsListedUnderTheSendersName() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        OtherUser alice = new OtherUser(1, "Alice");
        MainActivity main = openMessagesTab(() -> alice.text(me, "hello there"));

        View list = main.findViewById(R.id.rong_content);
        AppDriver.await("the sender's name", () -> AppDriver.texts(list).contains("Alice"));
        assertTrue(AppDriver.texts(list).contains("hello there"));
    }
}
