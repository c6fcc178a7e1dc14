package com.zenvidor.hongyan.android.function.buy;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.BalanceNotEnoughDialog;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.pay.wxwappay.WXWapPay;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.server.MoneyApi;
import standin.server.Store;

/** Buying coins on the charge screen that a short balance opens. */
@Config(qualifiers = "w360dp-h740dp")
public class ChargeTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void noOrderInProgress() {
        // A flag left set by an earlier test could hold the pay button as if an order were still
        // in progress.
        PaymentHandler.setProcessing(false);
    }

    @Test
    public void aShortBalanceOpensTheChargeScreenWhoseUnionPayOpensThePayPage() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        // The default plan costs ¥78, which is 780 coins, so 100 coins cannot pay it and the pay
        // tap must stop at the balance dialog.
        me.gold = 100;
        BuyActivity buy = MoneySteps.openVipCheckout(driver);
        AppDriver.await("the pay ways", () -> AppDriver.texts(root(buy)).contains("¥78"));
        AppDriver.click(root(buy), R.id.btn_hongyanbi);
        AppDriver.click(root(buy), R.id.btn_pay);
        BalanceNotEnoughDialog shortOfCoins = (BalanceNotEnoughDialog) AppDriver.dialog();
        // No coins are taken when the balance is short.
        assertEquals(100, me.gold);
        shortOfCoins.getConfirmButton().performClick();

        ChargeActivity charge = driver.follow(ChargeActivity.class, true);
        View root = root(charge);
        // The charge list is in once both sample items show: 60 coins for ¥6 and 980 for ¥98.
        AppDriver.await("the charges", () -> AppDriver.texts(root).containsAll(java.util.Arrays.asList("60", "¥6", "980", "¥98")));
        // WeChat is checked once the pay ways arrive; waiting for it means they are loaded before
        // UnionPay is chosen.
        AppDriver.await("the pay ways", () -> ((RadioButton) root.findViewById(R.id.rb_weixin)).isChecked());
        root.findViewById(R.id.rb_union).performClick();
        root.findViewById(2).performClick();
        AppDriver.click(root, R.id.btnBuy);

        Intent page = null;
        // The pay page starts only after the order round trip, so this polls for up to ten
        // seconds, pumping 50 ms at a time; if nothing starts, page stays null and the next line
        // fails.
        for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; ) {
            AppDriver.pump(50);
            page = AppDriver.nextStarted();
        }
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        String order = MoneyApi.lastOrder(AppDriver.server(), me);
        // The page URL must begin with the server base, then pay/page?order_id=, then the order
        // the server recorded last for this buyer.
        assertTrue(page.getStringExtra("activity_url").startsWith(AppDriver.server().base() + "pay/page?order_id=" + order));
    }

    @Test
    public void theSceneSetsTheTipsAndWeixinPaysTheCheckedCharge() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        // Scene 2 alone picks the gift tip.
        ChargeActivity.startWithScene(AppDriver.app(), 2);
        ChargeActivity gift = driver.follow(ChargeActivity.class, true);
        assertTrue(AppDriver.texts(root(gift)).contains(gift.getString(R.string.tips_charge_hongyanbi_gift)));
        // With an explicit tip, scene 205 shows that tip under the not-enough-gold title.
        ChargeActivity.startWithSceneAndTip(AppDriver.app(), 205, R.string.tips_charge_hongyanbi_voip);
        ChargeActivity begChat = driver.follow(ChargeActivity.class, true);
        assertTrue(AppDriver.texts(root(begChat)).containsAll(java.util.Arrays.asList(
                begChat.getString(R.string.title_gold_not_enough), begChat.getString(R.string.tips_charge_hongyanbi_voip))));

        View root = root(begChat);
        AppDriver.await("the charges", () -> root.findViewById(3) != null);
        // Switching to Alipay and back makes WeChat the choice by a click rather than by the
        // default.
        root.findViewById(R.id.rb_alipay).performClick();
        root.findViewById(R.id.rb_weixin).performClick();
        root.findViewById(3).performClick();
        AppDriver.click(root, R.id.btnBuy);
        driver.follow(WXWapPay.class, true);
        String order = MoneyApi.lastOrder(AppDriver.server(), me);
        // Settling credits the order's coins to the buyer on the server, and the assertion reads
        // them straight from the stored user.
        MoneyApi.settle(AppDriver.server(), order, 1);
        assertEquals(6480, me.gold);
    }
}
