package com.zenvidor.hongyan.android.function.buy;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.page;
import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.server.MoneyApi;
import standin.server.Store;

/** The purchase centre from the mine tab: VIP plans, coin charge, and the wallet detail. */
@Config(qualifiers = "w360dp-h740dp")
public class PurchaseCentreTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void noOrderInProgress() {
        PaymentHandler.setProcessing(false);
    }

    /**
     * Used by the tests that start on the plans; like MoneySteps.openVipCheckout, it pumps another
     * 300 ms after the plans show before anything is tapped.
     */
    private View vipPage() {
        MoneySteps.tapMineRow(driver, R.id.rl_mine_vip);
        View vip = page(driver.follow(PurchaseActivity.class, true), VipFragment.class);
        AppDriver.await("the plans", () -> AppDriver.texts(vip).contains("3个月"));
        AppDriver.pump(300);
        return vip;
    }

    @Test
    public void theVipRowShowsThePlansAndBuyingOneOpensItsCheckout() {
        AppDriver.loggedIn(0, "Buyer");
        View vip = vipPage();
        assertTrue(AppDriver.texts(vip).containsAll(java.util.Arrays.asList("1个月", "¥30", "12个月", "送30元话费", "永久")));

        GridView plans = vip.findViewById(R.id.vip_monthly_container);
        // Picks the third plan by position; its checkout must read ¥268, shown as 2680 coins when
        // paying by coin, the same ten-to-one rate as the default plan.
        plans.performItemClick(plans.getChildAt(2), 2, 2);
        AppDriver.click(vip, R.id.btnBuy);
        BuyActivity buy = driver.follow(BuyActivity.class, true);
        AppDriver.await("the price", () -> AppDriver.texts(root(buy)).contains("¥268"));
        AppDriver.click(root(buy), R.id.btn_hongyanbi);
        assertTrue(AppDriver.texts(root(buy)).contains("2680 红颜币"));
    }

    @Test
    public void aVipOfferFromTheServerOpensThePlans() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        driver.launch();
        driver.follow(MainActivity.class, true);
        // Delivers a type-10 extension message on the system conversation, carrying a title and a
        // message in JSON; the app must answer with a dialog showing the message.
        io.rong.imlib.ImStandInHub.deliver("10000", me.uid, io.rong.imlib.model.Conversation.ConversationType.SYSTEM,
                new ExtentionMessage(10, "{\"title\":\"会员特惠\",\"msg\":\"今日开通送话费\"}"));
        AppDriver.await("the offer", () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("今日开通送话费"));
        // OK in the offer dialog opens the purchase centre with the VIP page present.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        PurchaseActivity purchase = driver.follow(PurchaseActivity.class, true);
        View vip = page(purchase, VipFragment.class);
        AppDriver.await("the plans", () -> AppDriver.texts(vip).contains("3个月"));
    }

    @Test
    public void aForeverVipIsNotSoldAnotherPlan() {
        Store.User me = AppDriver.loggedIn(0, "Forever");
        me.svip = 1;
        // svip together with the svip_forever flag marks a permanent VIP.
        me.extra.put("svip_forever", true);
        View vip = vipPage();
        AppDriver.pump(500);
        AppDriver.click(vip, R.id.btnBuy);
        assertEquals(vip.getContext().getString(R.string.msg_is_vip_forever), AppDriver.lastToast());
        // started drains the queue of started activities, so this proves no checkout was asked
        // for.
        assertFalse(MoneySteps.started(BuyActivity.class));
    }

    @Test
    public void theCoinRowShowsBalanceAndChargesAndOpensTheAgreement() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        me.gold = 350;
        MoneySteps.tapMineRow(driver, R.id.rl_mine_hongyanbi);
        PurchaseActivity purchase = driver.follow(PurchaseActivity.class, true);
        View charge = page(purchase, HongyanbiChargeFragment.class);
        // The balance set on the stored user, 350, must show on the coin page.
        AppDriver.await("the balance", () -> AppDriver.texts(charge).contains("350"));
        AppDriver.await("the charge items", () -> AppDriver.texts(charge).containsAll(java.util.Arrays.asList("300", "30元", "送500")));

        TextView tip = charge.findViewById(R.id.tv_charge_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        Intent page = AppDriver.nextStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("activity_url").startsWith(AppDriver.server().base() + "web/charge_agreement"));

        AppDriver.click(charge, R.id.btnBuy);
        BuyActivity buy = driver.follow(BuyActivity.class, true);
        // Coin checkout hides the wallet row and shows the ¥30 item that was preselected.
        assertEquals(View.GONE, buy.findViewById(R.id.rl_my_wallet).getVisibility());
        AppDriver.await("the price", () -> AppDriver.texts(root(buy)).contains("¥30"));
    }

    @Test
    public void theWalletDetailListsGiftsPageByPage() {
        Store.User me = AppDriver.loggedIn(0, "Giver");
        Store.User host = AppDriver.server().store.addUser(1, "host" + System.nanoTime(), "pw", "Rose");
        // Gift i costs i×10 gold, so the newest, gift25, shows -250 on the first row.
        for (int i = 1; i <= 25; i++) {
            MoneyApi.logGift(AppDriver.server(), me, host, "gift" + i, i * 10);
        }
        MoneySteps.tapMineRow(driver, R.id.rl_mine_hongyanbi);
        View charge = page(driver.follow(PurchaseActivity.class, true), HongyanbiChargeFragment.class);
        AppDriver.click(charge, R.id.btn_detail);
        MyWalletDetailActivity detail = driver.follow(MyWalletDetailActivity.class, true);
        RecyclerView list = detail.findViewById(R.id.recylerView);
        // The first page holds 20 of the 25 rows.
        AppDriver.await("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        AppDriver.pump(100);
        assertTrue(AppDriver.texts(list.getChildAt(0)).containsAll(java.util.Arrays.asList("gift25", "Rose", "-250")));

        // Scrolling far past the end asks for the next page, which brings the last 5.
        list.scrollBy(0, 100000);
        AppDriver.await("the second page", () -> list.getAdapter().getItemCount() == 25);
    }
}
