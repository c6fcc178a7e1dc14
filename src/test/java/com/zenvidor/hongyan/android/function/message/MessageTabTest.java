package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.Test;

import standin.server.Store;

/** The messages tab: the conversation list and its header entries. */
public class MessageTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    private MainActivity openMessagesTab() {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        main.switchTab(MainActivity.tabMessage);
        AppDriver.pump(300);
        return main;
    }

    @Test
    public void aMessageFromAnotherUserIsListedUnderTheSendersName() {
        Store.User me = AppDriver.loggedIn(0, "Me");
        OtherUser alice = new OtherUser(1, "Alice");
        MainActivity main = openMessagesTab();
        AppDriver.await("IM connected", () -> io.rong.imlib.ImStandInHub.currentUser() != null);

        alice.text(me, "hello there");
        View root = main.findViewById(com.zenvidor.hongyan.android.R.id.rong_content);
        AppDriver.await("the conversation row", () -> AppDriver.texts(root).contains("Alice"));
        List<String> texts = AppDriver.texts(root);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("hello there"));
    }
}
