package com.zenvidor.hongyan.android.function.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.advert.dialog.AdvertDialog;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.share.CommonShareData;
import com.zenvidor.hongyan.android.function.share.ShareActivity;
import com.zenvidor.hongyan.android.function.share.ShareBean;
import com.zenvidor.hongyan.android.function.youth.DelegateActivity;
import com.zenvidor.hongyan.android.function.youth.YouthTipDialog;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.JSUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.FeedApi;
import standin.server.Store;

/** Web pages: the recommend tab's advert opens one in WebviewActivity, whose links and bridge reach the app. */
public class WebPagesTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** Follows the web page the app opened and returns what it shows: the HTML it loads. */
    public static String openedPage(AppDriver driver) throws Exception {
        WebviewActivity page = driver.follow(WebviewActivity.class, true);
        // The shadow records the last URL passed to loadUrl, and that URL is fetched to get the
        // page's HTML.
        return fetch(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** What the web view would load: the page's HTML from the stand-in server. */
    public static String fetch(String url) throws Exception {
        // A plain HTTP GET; any status other than 200 fails the test before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole body into memory and decodes it as UTF-8.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private WebviewActivity openAdvertPage(String page, String html) throws Exception {
        // Stores the HTML under the page name, and routePage makes the server answer web/<page>
        // with it.
        FeedApi.pages(AppDriver.server()).put(page, html);
        FeedApi.routePage(AppDriver.server(), page);
        // Clearing the list first leaves this page's advert as the only one in it.
        FeedApi.adverts(AppDriver.server(), "2").clear();
        // Action 2 with an ext url pointing at web/<page> is the advert form used here to open a
        // web page.
        FeedApi.adverts(AppDriver.server(), "2").add(new JSONObject().put("action", 2).put("src", "http://127.0.0.1/ad.png")
                .put("ext", new JSONObject().put("url", AppDriver.server().base() + "web/" + page)));
        driver.launch();
        driver.follow(MainActivity.class, true);
        // the advert comes a few seconds after the youth mode tip of a first login is closed
        DelegateActivity tip = driver.follow(DelegateActivity.class, true);
        AppDriver.click(((YouthTipDialog) tip.getSupportFragmentManager().findFragmentByTag("tip")).getDialog()
                .getWindow().getDecorView(), R.id.confirm_button);
        // 4 seconds of pumping cover the delay between closing the tip and the advert dialog
        // appearing.
        AppDriver.pump(4000);
        AppDriver.await("the advert", () -> AppDriver.dialog() instanceof AdvertDialog);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.iv_ad);
        return driver.follow(WebviewActivity.class, true);
    }

    @Test
    public void theRecommendAdvertOpensItsPageWithTheAppsParametersAndItsVipLinkOpensThePurchase() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Viewer");
        WebviewActivity page = openAdvertPage("promo", "<html><head><title>Promo</title></head>"
                + "<body><a href=\"hywebapp://goToVipActivity\">VIP</a></body></html>");

        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri loaded = Uri.parse(url);
        // The loaded URL is the advert's page with the app's parameters added: the user's uid and
        // non-null csig and cver values.
        assertEquals("/web/promo", loaded.getPath());
        assertEquals(me.uid, loaded.getQueryParameter("uid"));
        assertNotNull(loaded.getQueryParameter("csig"));
        assertNotNull(loaded.getQueryParameter("cver"));

        // Takes the first href from the served HTML and gives it to the WebViewClient as a tap
        // would; true means the app handled the hywebapp link itself, here by starting
        // PurchaseActivity.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent next = AppDriver.nextStarted();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePagesBridgeOpensAChatAndClosesThePageAfterPaying() throws Exception {
        AppDriver.loggedIn(0, "Viewer");
        Store.User host = AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "secret1", "Bea");
        WebviewActivity page = openAdvertPage("chat", "<html><body><script>HYAndroid.startConversation('" + host.uid
                + "')</script></body></html>");
        WebView web = page.findViewById(R.id.webview);
        // The object registered under the name HYAndroid is the page's JSUtils bridge.
        JSUtils bridge = (JSUtils) shadowOf(web).getJavascriptInterface("HYAndroid");
        // The uid is pulled from the served script to show that the page carries it; the test then
        // makes the bridge call itself, since no script runs.
        Matcher call = Pattern.compile("HYAndroid.startConversation\\('(\\d+)'\\)").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue(call.find());

        bridge.startConversation(call.group(1));
        Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        // The chat is started with the host's uid as the targetId query parameter of the intent's
        // data URI.
        assertEquals(host.uid, chat.getData().getQueryParameter("targetId"));

        bridge.jsFunction();
        // 50 ms of pumping lets the payment-success toast and the page's finish run after
        // jsFunction.
        AppDriver.pump(50);
        assertEquals(page.getString(R.string.tips_paysuccess), AppDriver.lastToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkToAnotherPageLoadsInTheSamePage() throws Exception {
        AppDriver.loggedIn(0, "Viewer");
        WebviewActivity page = openAdvertPage("links", "<html><body><a href=\"/web/nowhere\">x</a></body></html>");
        WebView web = page.findViewById(R.id.webview);
        String other = AppDriver.server().base() + "web/nowhere";
        // A link to another page on the same server is taken over and loaded in this web view, and
        // the page stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theSharePageOffersTheAllowedPlatformsAndSaysWhenWeChatIsMissing() {
        AppDriver.loggedIn(0, "Viewer");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // weibo is 0 in the share-way JSON, which leaves that platform hidden, while weixin and qq
        // are 1.
        Intent intent = new Intent(AppDriver.app(), ShareActivity.class)
                .putExtra("sharedata", gson.fromJson("{\"url\":\"http://127.0.0.1/s\",\"hongyanNickName\":\"Bea\"}", CommonShareData.class))
                .putExtra("shareway", gson.fromJson("{\"weixin\":1,\"qq\":1,\"weibo\":0}", ShareBean.ShareWay.class));
        ShareActivity share = (ShareActivity) driver.open(intent);
        assertEquals(android.view.View.GONE, share.findViewById(R.id.share_weibo).getVisibility());

        // No WeChat is installed on the test device, so tapping it gives the install-first toast.
        AppDriver.click(share.findViewById(android.R.id.content), R.id.share_wx);
        assertEquals(share.getString(R.string.first_install_wx), AppDriver.lastToast());
        AppDriver.click(share.findViewById(android.R.id.content), R.id.share_qq);
        // Tapping QQ does not close the screen.
        assertFalse(share.isFinishing());
        // Tapping the background layout closes the screen.
        AppDriver.click(share.findViewById(android.R.id.content), R.id.rl_share_layout);
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharePageWithoutWhatToShareCloses() {
        AppDriver.loggedIn(0, "Viewer");
        // Without the sharedata and shareway extras, the screen is finishing as soon as it opens.
        Activity share = driver.open(new Intent(AppDriver.app(), ShareActivity.class));
        assertTrue(share.isFinishing());
    }
}
