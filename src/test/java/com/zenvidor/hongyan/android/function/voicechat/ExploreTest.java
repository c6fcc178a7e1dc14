package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;

import standin.server.RoomsApi;

public class ExploreTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("standin.log", "true");
        RoomsApi.Room room = RoomSteps.room("Sunny room");
        AppDriver.loggedIn(0, "Tester");
        MainActivity main = RoomSteps.voiceTab(driver);
        System.out.println("TEXTS " + AppDriver.texts(RoomSteps.root(main)));
        RoomSteps.clickText(RoomSteps.root(main), "Sunny room");
        ChatRoomActivity chat = driver.follow(ChatRoomActivity.class, true);
        AppDriver.pump(1000);
        RoomSteps.runServices();
        AppDriver.pump(1000);
        System.out.println("TEXTS2 " + AppDriver.texts(RoomSteps.root(chat)));
        System.out.println("TOAST " + AppDriver.lastToast());
    }
}
