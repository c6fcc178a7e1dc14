/*
 * Drives the invite page and its withdrawal flow against the test server, with each test building
 * an inviter whose two invited friends earned 5 and 10. The first test checks that the page lists
 * both records and the withdrawal hint, and that a 10 withdrawal by an account marked mp_bound is
 * paid and recorded in the user's extra map. The second test checks that an amount above the
 * rewards is refused, and that an account without mp_bound gets a copyable bind code and no
 * payment. The third test holds the payment request open until the user has left the checkout page
 * and destroyed it.
 */
package com.zenvidor.hongyan.android.function.Invite;

import static com.zenvidor.hongyan.android.function.buy.MoneySteps.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountSteps;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.MoneyApi;
import standin.server.StandInServer;
import standin.server.Store;

/** The invite page: rewards and records, then withdrawing them through the bound mini program. */
@Config(qualifiers = "w360dp-h740dp")
public class InviteTest extends AppTest {
    /**
     * One driver per test instance, shared by the helpers, so every follow() sees the activities
     * this test started.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Nothing in the app opens the invite page (no row or link names it), so the test starts it,
     * with its own start(), over the main screen.
     */
    private CheckOutActivity openWithdrawal(Store.User me) {
        driver.launch();
        InviteDetailActivity.start(driver.follow(MainActivity.class, true));
        InviteDetailActivity invite = driver.follow(InviteDetailActivity.class, true);
        // The 5 and 10 recorded by inviterOfTwo add up to 15.00, so this text shows that the
        // rewards have loaded before tv_draw is tapped.
        AppDriver.await("the rewards", () -> AppDriver.texts(root(invite)).contains("15.00"));
        AppDriver.click(root(invite), R.id.tv_draw);
        return driver.follow(CheckOutActivity.class, true);
    }

    private static Store.User inviterOfTwo() {
        Store.User me = AppDriver.loggedIn(0, "Inviter");
        for (String name : new String[]{"Ann", "Bob"}) {
            // The nanoTime suffix keeps account names distinct when several tests each add an Ann
            // and a Bob to the same store.
            Store.User friend = AppDriver.server().store.addUser(0, name + System.nanoTime(), "pw", name);
            MoneyApi.recordInvite(AppDriver.server(), me, friend, name.equals("Ann") ? 5 : 10);
        }
        return me;
    }

    private static AlertDialog confirm(CheckOutActivity checkOut, int amountButton) {
        AppDriver.click(root(checkOut), amountButton);
        // The amount tap is expected to raise an AlertDialog; the cast fails the test if any other
        // kind of dialog is showing.
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive click run before the caller checks for the next
        // dialog or the payment.
        AppDriver.pump(50);
        return dialog;
    }

    @Test
    public void theInvitePageShowsTheRewardsAndAWithdrawalWithinThemIsPaid() {
        Store.User me = inviterOfTwo();
        me.extra.put("mp_bound", true);
        driver.launch();
        InviteDetailActivity.start(driver.follow(MainActivity.class, true));
        InviteDetailActivity invite = driver.follow(InviteDetailActivity.class, true);
        View root = root(invite);
        // Waits for both friend names and the 10 reward, because the records arrive after the page
        // opens.
        AppDriver.await("the records", () -> AppDriver.texts(root).containsAll(java.util.Arrays.asList("Ann", "Bob", "10")));
        assertTrue(AppDriver.texts(root).toString().contains("奖励满10元可提现"));

        AppDriver.click(root, R.id.tv_draw);
        CheckOutActivity checkOut = driver.follow(CheckOutActivity.class, true);
        confirm(checkOut, R.id.btn_10);
        AppDriver.await("the withdrawal", checkOut::isFinishing);
        assertEquals(checkOut.getString(R.string.with_draw_success), AppDriver.lastToast());
        // The server side stores the paid amount as a Float under invite_withdrawn, compared here
        // with a small tolerance.
        assertEquals(10f, (Float) me.extra.get("invite_withdrawn"), 0.001f);
    }

    @Test
    public void moreThanTheRewardsIsRefusedAndAnUnboundAccountGetsItsBindCode() {
        Store.User me = inviterOfTwo();
        CheckOutActivity checkOut = openWithdrawal(me);
        AppDriver.click(root(checkOut), R.id.btn_30);
        // 30 is above the 15 earned, so the first dialog must carry draw_no_enough; it is
        // dismissed so the next dialog() call sees only the following one.
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(checkOut.getString(R.string.draw_no_enough)));
        AppDriver.dialog().dismiss();

        confirm(checkOut, R.id.btn_10);
        // Waits until a dialog whose positive button reads copy replaces the confirmation dialog,
        // since the bind dialog appears only after the request returns.
        AppDriver.await("the bind dialog", () -> AppDriver.dialog() instanceof AlertDialog
                && ((AlertDialog) AppDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().equals(checkOut.getString(R.string.copy)));
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("请在红颜小程序中发送绑定码 HY" + me.uid + " 完成绑定"));
        ((AlertDialog) AppDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pump(50);
        ClipboardManager clipboard = (ClipboardManager) checkOut.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pressing copy must put exactly HY plus the uid on the clipboard, the same code the
        // dialog text asks the user to send.
        assertEquals("HY" + me.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(checkOut.isFinishing());
        // Without mp_bound the withdrawal must not be paid, so nothing is stored.
        assertTrue(me.extra.get("invite_withdrawn") == null);
    }

    @Test
    public void aWithdrawalPaidAfterTheUserCancelledTheWaitAndLeftIsDroppedQuietly() throws Exception {
        Store.User me = inviterOfTwo();
        me.extra.put("mp_bound", true);
        // Keeps the original handler so the finally block can restore it after the blocking route
        // below.
        StandInServer.Endpoint pay = AccountSteps.endpoint("mini/withdrawmoney");
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        // asked tells the test the request has reached the server; the handler then blocks until
        // left opens, for at most 10 s so a failed test does not hang.
        AppDriver.server().route("mini/withdrawmoney", call -> {
            asked.countDown();
            left.await(10, TimeUnit.SECONDS);
            return pay.handle(call);
        });
        try {
            CheckOutActivity checkOut = openWithdrawal(me);
            confirm(checkOut, R.id.btn_10);
            AppDriver.await("the withdrawal request", () -> asked.getCount() == 0);
            // Backs out of the waiting dialog and then the page, and destroys the activity, all
            // before the server is allowed to answer.
            AppDriver.dialog().onBackPressed();
            checkOut.onBackPressed();
            driver.controller(checkOut).pause().stop().destroy();
            left.countDown();
            // The payment still goes through on the server; the test then gives the late response
            // 300 ms to reach the destroyed page, and passes if nothing throws.
            AppDriver.await("the payment", () -> me.extra.get("invite_withdrawn") != null);
            AppDriver.pump(300);
        } finally {
            // Restores the original handler even if the test fails, so the blocking route does not
            // outlive this test.
            AppDriver.server().route("mini/withdrawmoney", pay);
        }
    }
}
