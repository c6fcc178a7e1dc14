package com.zenvidor.hongyan.android.function.quickchat;

import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;

public class ProbeTest extends AppTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("standin.log", "true");
        AppDriver driver = new AppDriver();
        AppDriver.loggedIn(0, "Tom");
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(500);
        AppDriver.tapTab(main, MainActivity.tabQiuliao);
        AppDriver.pump(2000);
        System.out.println("TEXTS " + AppDriver.texts(main.getWindow().getDecorView()));
    }
}
