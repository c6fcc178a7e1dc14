package com.zenvidor.hongyan.android.function.pay;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyActivity;
import com.zenvidor.hongyan.android.function.buy.BuyVipSuccessDialog;
import com.zenvidor.hongyan.android.function.buy.MoneySteps;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.pay.aliwappay.AliWapPayActivity;
import com.zenvidor.hongyan.android.function.pay.wxwappay.WXWapPay;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.MoneyApi;
import standin.server.StandInServer;
import standin.server.Store;

/** The H5 pay pages: the page hands over to the pay app, then the order status is polled. */
@Config(qualifiers = "w360dp-h740dp")
public class H5PayTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void noOrderInProgress() {
        // The processing flag is set and read through static calls, so it is cleared first to keep
        // one test's leftover order from being seen by the next.
        PaymentHandler.setProcessing(false);
    }

    /** Opens the pay page the app asked for, keeping its lifecycle in the test's hands. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> openPayPage(Class<T> type) {
        // driver.follow waits for the started page of this type, and controller() returns its
        // lifecycle controller. The cast only narrows the generic type.
        return (ActivityController<T>) driver.controller(driver.follow(type, true));
    }

    /** The page navigates (as the pay page's script would) to the given URL. */
    private static void navigate(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webview);
        // Calling shouldOverrideUrlLoading directly runs the app's own URL handling without a real
        // page load.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Pays with WeChat, the default way once the pay ways are in, and opens its H5 pay page. */
    private ActivityController<WXWapPay> payWithWechat(BuyActivity buy) {
        MoneySteps.awaitPayWays(buy);
        // No pay way is picked, so this pays with the default, which opens WXWapPay.
        AppDriver.click(root(buy), R.id.btn_pay);
        return openPayPage(WXWapPay.class);
    }

    /** The WeChat app is installed and opens the intent. */
    private static void installWechatFor(Intent weixin) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "com.tencent.mm.PayActivity";
        // Registering a ResolveInfo for exactly this intent makes the package manager report a
        // handler. withoutWechatTheH5PayEndsAtOnce relies on no such entry existing.
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(weixin, app);
    }

    /** The user comes back from the pay app; the polls run two seconds apart. */
    private static void comeBack(ActivityController<?> page) {
        // Pausing and resuming stands in for leaving to the pay app and coming back, which starts
        // the status polling.
        page.pause().resume();
        // Each pass advances the main looper by two seconds, so one scheduled poll can fire, then
        // pumps 100 ms for its response. The loop stops when the page finishes or after 30 seconds
        // of wall time.
        for (long end = System.currentTimeMillis() + 30000; !page.get().isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppDriver.pump(100);
        }
    }

    @Test
    public void weixinH5PayPollsTheOrderUntilItGivesUpUnpaid() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        BuyActivity buy = MoneySteps.openCoinCheckout(driver);
        ActivityController<WXWapPay> page = payWithWechat(buy);
        // The flag is already set once pay is tapped, before any handover.
        assertTrue(PaymentHandler.isProcessing());

        // The prepayid is the last order the server recorded for this buyer, so the handover URL
        // names the order that will be polled.
        Intent weixin = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepayid=" + MoneyApi.lastOrder(AppDriver.server(), me)));
        installWechatFor(weixin);
        navigate(page.get(), weixin.getDataString());
        // The page hands the weixin URL to an outside activity with the same data.
        assertEquals(weixin.getData(), shadowOf(page.get()).getNextStartedActivity().getData());

        comeBack(page);
        assertTrue(page.get().isFinishing());
        assertEquals(buy.getString(R.string.title_pay_failed), AppDriver.lastToast());
        assertFalse(PaymentHandler.isProcessing());
        // The order is never settled, so the polls give up, the failure toast shows, the flag
        // clears, and gold stays at 0.
        assertEquals(0, me.gold);
    }

    @Test
    public void withoutWechatTheH5PayEndsAtOnce() {
        AppDriver.loggedIn(0, "Buyer");
        BuyActivity buy = MoneySteps.openCoinCheckout(driver);
        ActivityController<WXWapPay> page = payWithWechat(buy);
        // No handler is registered for the weixin intent. The page therefore toasts the install
        // prompt and finishes at once, with no polling.
        navigate(page.get(), "weixin://wap/pay?prepayid=1");
        assertEquals(buy.getString(R.string.first_install_wx), AppDriver.lastToast());
        assertTrue(page.get().isFinishing());
        assertFalse(PaymentHandler.isProcessing());
    }

    @Test
    public void anOrderPaidMeanwhileMakesTheBuyerVipAndShowsTheSuccessDialog() {
        Store.User me = AppDriver.loggedIn(0, "Buyer");
        BuyActivity buy = MoneySteps.openVipCheckout(driver);
        ActivityController<WXWapPay> page = payWithWechat(buy);
        Intent weixin = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepayid=1"));
        installWechatFor(weixin);
        navigate(page.get(), weixin.getDataString());

        // The order is settled on the server before the user comes back, so the first poll already
        // finds it paid.
        MoneyApi.settle(AppDriver.server(), MoneyApi.lastOrder(AppDriver.server(), me), 1);
        comeBack(page);
        assertEquals(buy.getString(R.string.title_pay_success), AppDriver.lastToast());
        assertEquals(1, me.svip);
        // VIP status is checked both in the store and in the app's local account, so the app must
        // refresh its account after the poll.
        assertEquals(1, AccountManager.getInstance().getAccountInfo().getSvip());
        assertTrue(AppDriver.dialog() instanceof BuyVipSuccessDialog);
    }

    @Test
    public void alipayH5PayIsTakenOverAndPolledUntilItGivesUpUnpaid() throws Exception {
        AppDriver.loggedIn(0, "Buyer");
        JSONObject merchants = MoneyApi.config(AppDriver.server()).getJSONObject("merchant");
        // The merchant config is shared server state. Mapping entry "0" to aliwap routes the
        // Alipay choice to the H5 page, and the finally block puts back alipay.
        merchants.put("0", "aliwap");
        try {
            BuyActivity buy = MoneySteps.openCoinCheckout(driver);
            MoneySteps.awaitPayWays(buy);
            AppDriver.click(root(buy), R.id.btn_alipay);
            AppDriver.click(root(buy), R.id.btn_pay);
            ActivityController<AliWapPayActivity> page = openPayPage(AliWapPayActivity.class);
            navigate(page.get(), "https://mclient.alipay.com/cashier/mobilepay.htm?order=1");
            AppDriver.pump(100);
            // Unlike the WeChat page, the processing flag is already clear once the Alipay cashier
            // URL is taken over.
            assertFalse(PaymentHandler.isProcessing());

            comeBack(page);
            assertTrue(page.get().isFinishing());
            assertEquals(buy.getString(R.string.title_pay_failed), AppDriver.lastToast());
        } finally {
            merchants.put("0", "alipay");
        }
    }

    @Test
    public void aSlowPlainHttpLinkOnThePayPageLoadsWithoutHoldingThePage() {
        AppDriver.loggedIn(0, "Buyer");
        ActivityController<WXWapPay> page = payWithWechat(MoneySteps.openCoinCheckout(driver));
        // This route answers only after sleeping three seconds.
        AppDriver.server().routeRaw("slow/page", (call, exchange) -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandInServer.send(exchange, 200, "text/html", "<html><body>slow</body></html>".getBytes());
        });
        String url = AppDriver.server().base() + "slow/page";
        long start = System.currentTimeMillis();
        navigate(page.get(), url);
        // navigate must return in under a second even though the server takes three, so the URL
        // handling does not wait on the response.
        assertTrue(System.currentTimeMillis() - start < 1000);
        WebView webView = page.get().findViewById(R.id.webview);
        // The WebView still ends up loading the slow URL.
        AppDriver.await("the page", () -> url.equals(shadowOf(webView).getLastLoadedUrl()));
    }
}
