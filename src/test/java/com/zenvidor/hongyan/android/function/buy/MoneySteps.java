package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;

/** Ways into the money screens as a user takes them, shared by money's tests. */
public final class MoneySteps {
    private MoneySteps() {
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Launches the app, shows the mine tab and taps one of its rows. */
    public static void tapMineRow(AppDriver driver, int rowId) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        AppDriver.tapTab(main, MainActivity.tabMine);
        AppDriver.click(root(main), rowId);
    }

    /** Whether the app asked to start an activity of the type (the queue of started ones is used up). */
    public static boolean started(Class<?> type) {
        boolean found = false;
        for (android.content.Intent next = AppDriver.nextStarted(); next != null; next = AppDriver.nextStarted()) {
            found |= next.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** The page of the purchase centre that shows the given fragment type. */
    public static View page(PurchaseActivity purchase, Class<? extends Fragment> type) {
        for (Fragment fragment : purchase.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Mine tab, VIP row, the plans, then "buy" on the server's default plan. */
    public static BuyActivity openVipCheckout(AppDriver driver) {
        tapMineRow(driver, R.id.rl_mine_vip);
        PurchaseActivity purchase = driver.follow(PurchaseActivity.class, true);
        View vip = page(purchase, VipFragment.class);
        AppDriver.await("the plans", () -> AppDriver.texts(vip).contains("3个月"));
        AppDriver.pump(300);
        AppDriver.click(vip, R.id.btnBuy);
        return driver.follow(BuyActivity.class, true);
    }

    /** Mine tab, coin row, the charge list, then "buy" on the preselected item. */
    public static BuyActivity openCoinCheckout(AppDriver driver) {
        tapMineRow(driver, R.id.rl_mine_hongyanbi);
        PurchaseActivity purchase = driver.follow(PurchaseActivity.class, true);
        View charge = page(purchase, HongyanbiChargeFragment.class);
        AppDriver.await("the charge items",
                () -> ((ViewGroup) charge.findViewById(R.id.rvChargeGoldCoin)).getChildCount() > 0);
        AppDriver.click(charge, R.id.btnBuy);
        return driver.follow(BuyActivity.class, true);
    }

    /** The pay ways are in: their answer shows the price, which the page shows nowhere before. */
    public static void awaitPayWays(BuyActivity buy) {
        AppDriver.await("the pay ways", () -> ((android.widget.TextView) root(buy).findViewById(R.id.tv_price)).length() > 0);
    }
}
