package com.zenvidor.hongyan.android.function.buy;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.BalanceChangeEvent;
import com.zenvidor.hongyan.android.function.common.ConfirmDialog;
import com.zenvidor.hongyan.android.function.pay.wxwappay.WXWapPay;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.server.MoneyApi;
import standin.server.Store;

/** Checkout: pay ways, paying VIP with coins, the large-amount confirmation, routing to the pay SDKs. */
@Config(qualifiers = "w360dp-h740dp")
public class CheckoutTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void noOrderInProgress() {
        // Clears the in-progress flag so an order left open by another test does not carry over.
        PaymentHandler.setProcessing(false);
    }

    /** Counts the balance changes posted on the app's bus. */
    public static class BalanceEvents {
        /**
         * Bumped once per BalanceChangeEvent delivered while registered; the coin payment must
         * bring exactly one.
         */
        int received;

        public void onEventMainThread(BalanceChangeEvent event) {
            received++;
        }
    }

    @Test
    public void payingVipWithCoinsLowersTheBalanceAndShowsTheSuccessDialog() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        // 1000 coins covers the 780-coin plan and leaves 220, which the stored user and the page
        // must both show afterwards.
        me.gold = 1000;
        BuyActivity buy = MoneySteps.openVipCheckout(driver);
        View root = root(buy);
        AppDriver.await("the pay ways", () -> AppDriver.texts(root).contains("¥78"));
        // Waiting for 1000 ensures the wallet balance has loaded before the coin way is picked.
        AppDriver.await("the balance", () -> AppDriver.texts(root).toString().contains("1000"));

        AppDriver.click(root, R.id.btn_hongyanbi);
        // Choosing coins restates the ¥78 price as 780 coins, ten coins per yuan.
        assertTrue(AppDriver.texts(root).contains("780 红颜币"));
        BalanceEvents events = new BalanceEvents();
        // Registered just before paying so only the payment's event is counted, and unregistered
        // after the check so this listener does not stay on the bus.
        sfApplication.registerBus(events);
        AppDriver.click(root, R.id.btn_pay);

        AppDriver.await("the success dialog", () -> AppDriver.dialog() instanceof BuyVipSuccessDialog);
        assertEquals(220, me.gold);
        assertEquals(1, me.svip);
        assertTrue(AppDriver.texts(root).toString().contains("220"));
        assertEquals(1, events.received);
        sfApplication.unregisterBus(events);
        View dialog = AppDriver.dialog().getWindow().getDecorView();
        // The success dialog names the plan bought, the default three-month one.
        assertTrue(AppDriver.texts(dialog).toString().contains("3个月"));
        AppDriver.click(dialog, R.id.btn_ok);
        assertTrue(buy.isFinishing());
        // Confirming the dialog finishes the checkout with RESULT_OK for whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
    }

    @Test
    public void aLargeAmountAsksFirstAndThinkingMoreLetsTheOrderBeMadeAgain() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        // The second charge item of the server config is edited in place to 2200, past the 2000
        // limit; finally puts back 30 because the same config object serves later tests.
        JSONObject item = MoneyApi.config(AppDriver.server()).getJSONArray("paycharge").getJSONObject(1);
        item.put("money", 2200);
        try {
            largeAmount(me);
        } finally {
            item.put("money", 30);
        }
    }

    private void largeAmount(Store.User me) {
        BuyActivity buy = MoneySteps.openCoinCheckout(driver);
        View root = root(buy);
        // Pay ways are in when the spinner is gone and the WeChat button shows.
        AppDriver.await("the pay ways", () -> root.findViewById(R.id.loading).getVisibility() == View.GONE && root.findViewById(R.id.btn_weixin).getVisibility() == View.VISIBLE);

        AppDriver.click(root, R.id.btn_pay);
        AppDriver.await("the confirmation", () -> AppDriver.dialog() instanceof ConfirmDialog);
        View confirm = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(confirm).contains(buy.getString(R.string.tips_charge_more_than_2000)));
        AppDriver.click(confirm, R.id.btn_cancel);
        // Cancelling drops the order before it starts, so the flag stays clear and the same button
        // can be tapped again.
        assertFalse(PaymentHandler.isProcessing());

        AppDriver.click(root, R.id.btn_pay);
        AppDriver.await("the confirmation again", () -> AppDriver.dialog() instanceof ConfirmDialog);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        // Confirming goes on to the WeChat wap pay screen.
        driver.follow(WXWapPay.class, true);

        // Once an order of 2200 is paid, the next one goes over 2500 in all.
        MoneyApi.settle(AppDriver.server(), MoneyApi.lastOrder(AppDriver.server(), me), 1);
        // The flag is cleared by hand so the next tap places a new order rather than being held as
        // one in progress.
        PaymentHandler.setProcessing(false);
        AppDriver.click(root, R.id.btn_pay);
        // 2200 paid plus 2200 asked is 4400, over 2500, so the dialog now carries the 2500 tip
        // instead of the 2000 one.
        AppDriver.await("the second confirmation", () -> AppDriver.dialog() instanceof ConfirmDialog
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                        .contains(buy.getString(R.string.tips_charge_more_than_2500)));
    }

    @Test
    public void ordersGoToThePaySdkOfTheirChannelAndMerchantAndEndUnpaid() throws Exception {
        AppDriver.loggedIn(0, "Buyer");
        // The merchant under key 1 picks the pay route; finally restores wxwappay whatever the
        // routing steps left there.
        JSONObject merchants = MoneyApi.config(AppDriver.server()).getJSONObject("merchant");
        try {
            routing(merchants);
        } finally {
            merchants.put("1", "wxwappay");
        }
    }

    private void routing(JSONObject merchants) throws Exception {
        BuyActivity buy = MoneySteps.openCoinCheckout(driver);
        View root = root(buy);
        MoneySteps.awaitPayWays(buy);

        // With sixpay as merchant the order ends in the pay-failed toast and the flag clears.
        merchants.put("1", "sixpay");
        AppDriver.click(root, R.id.btn_pay);
        AppDriver.await("the six pay result", () -> buy.getString(R.string.title_pay_failed).equals(AppDriver.lastToast()));
        assertFalse(PaymentHandler.isProcessing());

        // The Alipay route ends as cancelled, again leaving nothing in progress.
        AppDriver.click(root, R.id.btn_alipay);
        AppDriver.click(root, R.id.btn_pay);
        AppDriver.await("the alipay result", () -> buy.getString(R.string.title_pay_cancel).equals(AppDriver.lastToast()));
        assertFalse(PaymentHandler.isProcessing());

        // With wxpay as merchant, the WeChat route ends in the unsupported toast.
        merchants.put("1", "wxpay");
        AppDriver.click(root, R.id.btn_weixin);
        AppDriver.click(root, R.id.btn_pay);
        AppDriver.await("the wechat result", () -> buy.getString(R.string.str_pay_weixin_unsupportable).equals(AppDriver.lastToast()));
    }

    @Test
    public void payWaysTheServerDoesNotServeCannotBeUsed() throws Exception {
        AppDriver.loggedIn(0, "Buyer");
        JSONObject config = MoneyApi.config(AppDriver.server());
        JSONObject offered = config.getJSONObject("payway_for_buy_vip");
        // An empty pay-way object and no merchant under key 1 leave no way to pay: the WeChat
        // button stays hidden and a pay tap toasts cannot-pay at once, checked without waiting.
        config.put("payway_for_buy_vip", new JSONObject());
        config.getJSONObject("merchant").remove("1");
        try {
            BuyActivity buy = MoneySteps.openVipCheckout(driver);
            View root = root(buy);
            AppDriver.await("the pay ways", () -> root.findViewById(R.id.loading).getVisibility() == View.GONE && !root.findViewById(R.id.btn_weixin).isShown());
            AppDriver.click(root, R.id.btn_pay);
            assertEquals(buy.getString(R.string.msg_cannot_pay), AppDriver.lastToast());

            // With the pay ways back but key 1 still missing, WeChat shows again, yet the order is
            // refused with that literal toast and nothing stays in progress.
            config.put("payway_for_buy_vip", offered);
            BuyActivity again = MoneySteps.openVipCheckout(driver);
            AppDriver.await("the pay ways", () -> root(again).findViewById(R.id.loading).getVisibility() == View.GONE && root(again).findViewById(R.id.btn_weixin).isShown());
            AppDriver.click(root(again), R.id.btn_pay);
            AppDriver.await("the refusal", () -> "不支持的支付方式".equals(AppDriver.lastToast()));
            assertFalse(PaymentHandler.isProcessing());
        } finally {
            // Restores both edits even if an assertion failed.
            config.put("payway_for_buy_vip", offered);
            config.getJSONObject("merchant").put("1", "wxwappay");
        }
    }
}
