package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.server.Store;

/** The purchase centre from the mine tab: VIP plans and coin charge. */
@Config(qualifiers = "w360dp-h740dp")
public class PurchaseCentreTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void noOrderInProgress() {
        PaymentHandler.setProcessing(false);
    }

    private PurchaseActivity openFromMineTab() {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(MainActivity.tabMine).performClick();
        AppDriver.pump(200);
        AppDriver.click(main.getWindow().getDecorView(), R.id.rl_mine_vip);
        return driver.follow(PurchaseActivity.class, true);
    }

    @Test
    public void mineTabOpensTheVipPlans() {
        AppDriver.loggedIn(0, "Buyer");
        PurchaseActivity purchase = openFromMineTab();
        View root = purchase.getWindow().getDecorView();
        AppDriver.await("plans", () -> AppDriver.texts(root).contains("3个月"));
        System.out.println(AppDriver.texts(root));
    }
}
