package com.zenvidor.hongyan.android.function.withdrawals;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.buy.MoneySteps;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinAuth2Request;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.server.MoneyApi;
import standin.server.Store;

/** A host's earnings: the income, the withdrawal checks and their outcomes, the WeChat withdrawal. */
@Config(qualifiers = "w360dp-h740dp")
public class WithdrawalsTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /** A signed-in host who received gifts worth the given gold from a user. */
    private static Store.User hostWithGifts(long gold) {
        Store.User host = AppDriver.loggedIn(1, "Host");
        // The giver is a new account with first argument 0 and a name made distinct by the
        // nanosecond clock.
        Store.User fan = AppDriver.server().store.addUser(0, "fan" + System.nanoTime(), "pw", "Fan");
        // The gift's gold value is what the earnings screen later shows as the host's income.
        MoneyApi.logGift(AppDriver.server(), fan, host, "rose", gold);
        return host;
    }

    /**
     * Nothing in the app opens the earnings screen (no row or link names it), so the test starts
     * it, with its own start(), over the main screen.
     */
    private MyProfitActivity openEarnings(boolean firstWithdraw) {
        driver.launch();
        // The host's app opens on BeautyMainActivity, which serves as the parent screen for the
        // earnings screen.
        MyProfitActivity.start(driver.follow(BeautyMainActivity.class, true), firstWithdraw);
        MyProfitActivity profit = driver.follow(MyProfitActivity.class, true);
        // The income arrives asynchronously; a non-empty balance text marks that it has loaded.
        AppDriver.await("the income", () -> ((android.widget.TextView) profit.findViewById(R.id.balance_money)).length() > 0);
        return profit;
    }

    private static List<String> dialogTexts() {
        // Reads the texts of the dialog currently showing, so a dialog must be open when it is
        // called.
        return AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
    }

    @Test
    public void aBoundHostWithdrawsToWechatAboveTheFirstTimeMinimum() {
        // 3000 gold shows as 300.00 yuan, which is ten gold to the yuan.
        Store.User host = hostWithGifts(3000);
        // A bound WeChat account that follows the public account, with a nickname for the withdraw
        // screen to show.
        host.extra.put("wx_unionid", "union-1");
        host.extra.put("wx_follows_mp", true);
        host.extra.put("wx_nickname", "微信昵称");
        MyProfitActivity profit = openEarnings(false);
        assertTrue(AppDriver.texts(root(profit)).containsAll(java.util.Arrays.asList("3000", "300.00元")));

        AppDriver.click(root(profit), R.id.submit);
        WithdrawalsActivity withdraw = driver.follow(WithdrawalsActivity.class, true);
        AppDriver.await("the wechat name", () -> AppDriver.texts(root(withdraw)).contains("微信昵称"));
        EditText amount = withdraw.findViewById(R.id.edit_amount);
        // 10 is below the 20 yuan first-time minimum named in the refusal, and the submit button
        // stays enabled for another try.
        amount.setText("10");
        AppDriver.click(root(withdraw), R.id.submit);
        AppDriver.await("the refusal", () -> "首次提现金额需满20元".equals(AppDriver.lastToast()));
        assertTrue(withdraw.findViewById(R.id.submit).isEnabled());

        // 50 passes: the withdraw screen closes, the earnings screen shows the success dialog, and
        // the server records 50 yuan withdrawn.
        amount.setText("50");
        AppDriver.click(root(withdraw), R.id.submit);
        AppDriver.await("the withdrawal", withdraw::isFinishing);
        assertTrue(dialogTexts().contains(profit.getString(R.string.withdrawals_success)));
        assertEquals(50f, (Float) host.extra.get("withdrawn_rmb"), 0.001f);
    }

    @Test
    public void theChecksLeadToFollowingTheAccountIdVerificationOrWechatBinding() {
        Store.User host = hostWithGifts(3000);
        MyProfitActivity profit = openEarnings(false);

        // Each step changes the host's server record and taps submit again on the same screen.
        // WeChat bound but not followed gives the follow dialog; no binding and no ID audit opens
        // verification; a pending audit gives the review dialog; a passed audit opens WeChat
        // binding.
        host.extra.put("wx_unionid", "union-1");
        AppDriver.click(root(profit), R.id.submit);
        AppDriver.await("the follow dialog", () -> AppDriver.dialog() != null
                && dialogTexts().contains(profit.getString(R.string.please_attent_gongzhonghao)));
        AppDriver.dialog().dismiss();

        host.extra.remove("wx_unionid");
        AppDriver.click(root(profit), R.id.submit);
        AuthenticationActivity auth = driver.follow(AuthenticationActivity.class, true);
        // The ID token handed to verification has a front-photo key that contains the host's uid.
        assertTrue(((WeixinAuth2Request.IdNoTokenBean) auth.getIntent().getSerializableExtra("idnotoken")).getFront_key().contains(host.uid));

        host.extra.put("id_audit", "pending");
        AppDriver.click(root(profit), R.id.submit);
        AppDriver.await("the review dialog", () -> AppDriver.dialog() != null && dialogTexts().contains("实名认证审核中，请耐心等待"));
        AppDriver.dialog().dismiss();

        host.extra.put("id_audit", "passed");
        AppDriver.click(root(profit), R.id.submit);
        driver.follow(WechatBindingActivity.class, true);
    }

    @Test
    public void aFirstWithdrawalUnderTwentyYuanIsStoppedBeforeAsking() {
        // 150 gold is 15.00 yuan at ten to one, under the 20 yuan minimum; opened with
        // firstWithdraw true, the tap shows the minimum dialog and never starts
        // WithdrawalsActivity.
        hostWithGifts(150);
        MyProfitActivity profit = openEarnings(true);
        AppDriver.click(root(profit), R.id.submit);
        assertTrue(dialogTexts().toString().contains("首次提现金额需满"));
        assertFalse(MoneySteps.started(WithdrawalsActivity.class));
    }

    @Test
    public void aUserWithoutEarningsRightsSeesNoWithdrawButton() {
        // An account with first argument 0 lands on MainActivity rather than BeautyMainActivity,
        // and its income reads 0.00 yuan.
        AppDriver.loggedIn(0, "User");
        driver.launch();
        MyProfitActivity.start(driver.follow(MainActivity.class, true), false);
        MyProfitActivity profit = driver.follow(MyProfitActivity.class, true);
        AppDriver.await("the income", () -> AppDriver.texts(root(profit)).contains("0.00元"));
        assertEquals(View.GONE, profit.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void wechatBindingFailsWithoutWechatAndAnAuthorizationBindsTheUnionId() {
        Store.User host = hostWithGifts(3000);
        // A passed ID audit with no WeChat binding sends the submit tap to WechatBindingActivity.
        host.extra.put("id_audit", "passed");
        MyProfitActivity profit = openEarnings(false);
        AppDriver.click(root(profit), R.id.submit);
        WechatBindingActivity binding = driver.follow(WechatBindingActivity.class, true);

        // The test device has no WeChat, so binding fails with a toast and the button stays
        // usable.
        AppDriver.click(root(binding), R.id.submit);
        assertEquals(binding.getString(R.string.bind_failed), AppDriver.lastToast());
        assertTrue(binding.findViewById(R.id.submit).isEnabled());

        // What WeChat would report after the user authorizes (the test's own call).
        binding.onAuthSuccess("hongyan_wx_bind_hongbao", "access-1", "openid-1", "refresh-1");
        AppDriver.await("the binding", binding::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertEquals("union-openid-1", host.extra.get("wx_unionid"));
        // Passing the binding result back moves the earnings screen to its next check: this host
        // does not follow the public account yet, so the follow dialog shows.
        shadowOf(profit).receiveResult(binding.getIntent(), Activity.RESULT_OK, null);
        assertTrue(dialogTexts().contains(profit.getString(R.string.please_attent_gongzhonghao)));
    }

    @Test
    public void idVerificationUploadsThePhotosAndSubmitsTheIdNumber() throws Exception {
        Store.User host = hostWithGifts(3000);
        MyProfitActivity profit = openEarnings(false);
        AppDriver.click(root(profit), R.id.submit);
        AuthenticationActivity auth = driver.follow(AuthenticationActivity.class, true);
        EditText idNumber = auth.findViewById(R.id.edit_idcard);
        // 12345 is refused as an ID number; the well-formed number that follows then fails only
        // because the photos are missing.
        idNumber.setText("12345");
        AppDriver.click(root(auth), R.id.submit);
        assertEquals(auth.getString(R.string.invalid_idcard), AppDriver.lastToast());
        idNumber.setText("11010519491231002X");
        AppDriver.click(root(auth), R.id.submit);
        assertEquals(auth.getString(R.string.please_upload_idcard_photo), AppDriver.lastToast());

        // The storage permission and a resolvable ACTION_PICK activity let the picker's
        // choose-photo item start a gallery pick.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        android.content.pm.ResolveInfo galleryApp = new android.content.pm.ResolveInfo();
        galleryApp.activityInfo = new android.content.pm.ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery";
        galleryApp.activityInfo.name = "gallery.Pick";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        for (int frame : new int[]{R.id.front_frame, R.id.back_frame, R.id.body_frame}) {
            AppDriver.click(root(auth), frame);
            // The picker popup is a private field, so reflection reaches photoPicker in order to
            // tap its choose-photo item.
            java.lang.reflect.Field picker = AuthenticationActivity.class.getDeclaredField("photoPicker");
            picker.setAccessible(true);
            ((android.widget.PopupWindow) picker.get(auth)).getContentView().findViewById(R.id.tv_mine_info_choose_photo).performClick();
            // Each frame gets its own 40x30 PNG in the cache directory, returned as the picked
            // image's file URI.
            java.io.File photo = new java.io.File(auth.getCacheDir(), "photo" + frame + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
            shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(photo)));
        }
        // After all three picks, the body photo view, which is the last frame, is visible.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.body_photo).getVisibility());

        AppDriver.click(root(auth), R.id.submit);
        AppDriver.await("the submission", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Submitting marks the audit pending and stores the ID number on the server; the result
        // passed back then makes the earnings screen show the submitted message.
        assertEquals("pending", host.extra.get("id_audit"));
        assertEquals("11010519491231002X", host.extra.get("id_no"));
        shadowOf(profit).receiveResult(auth.getIntent(), Activity.RESULT_OK, null);
        assertTrue(dialogTexts().contains(profit.getString(R.string.apply_submit_message)));
    }
}
