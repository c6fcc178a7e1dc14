/*
 * Checks the fake video call that a host triggers with an IM extension message of type 4. The ring
 * helper delivers that message, checks that the ringing screen shows the host's name and the video
 * invitation title, and then taps answer. What follows depends on the account: a user who never
 * paid gets the charge dialog, and a user flagged paying_user gets the VIP offer. Declining the
 * VIP offer is written back to the host's conversation as a rejected call result. The last test
 * opens FakeCallActivity directly and checks that an answer is reported to the server before the
 * VIP dialog leads to the purchase screen.
 */
package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.CallsApi;

/** A host's fake video call (an IM extension message): it rings, and answering sells coins or VIP. */
public class FakeCallTest extends AppTest {

    /**
     * Starts the app first so the IM client is connected when the message arrives; the ringing
     * screen is returned so callers can check that it finishes.
     */
    private PhoneReceiptActivity ring(CallScene scene) throws Exception {
        scene.start();
        ImStandInHub.deliver(scene.host.uid, null, Conversation.ConversationType.PRIVATE, new ExtentionMessage(4,
                new JSONObject().put("beautyUid", scene.host.uid).put("name", "Lily").put("header", "").toString()));
        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        View screen = ringing.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen).contains("Lily"));
        assertTrue(AppDriver.texts(screen).contains(ringing.getString(R.string.title_voip_invite_video)));
        AppDriver.click(screen, R.id.btn_receipt);
        return ringing;
    }

    @Test
    public void answeringAsAUserWhoNeverPaidOffersCoins() throws Exception {
        // Zero coins and no paying_user flag make up the case that leads to the charge offer.
        CallScene scene = new CallScene(0, 10, 20);
        PhoneReceiptActivity ringing = ring(scene);

        View dialog = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains(ringing.getString(R.string.title_gold_not_enough)));
        CallScene.clickText(dialog, ringing.getString(R.string.title_go_to_charge));
        // The charge screen's intent is only captured, not opened, and its tip extra must be the
        // video call charge tip.
        assertEquals(R.string.tips_charge_hongyanbi_voip_video, scene.started(ChargeActivity.class).getIntExtra("tip", 0));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void answeringAsAPayingUserOffersVipAndDecliningCountsAsRefused() throws Exception {
        CallScene scene = new CallScene(0, 10, 20);
        // The flag is set in the server's user record, and loginAgain stores the account again so
        // the app sees it without a new login.
        scene.user.extra.put("paying_user", 1);
        scene.loginAgain();
        PhoneReceiptActivity ringing = ring(scene);

        View dialog = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains(ringing.getString(R.string.str_vip_fail_content)));
        assertTrue(AppDriver.texts(dialog).contains(ringing.getString(R.string.title_open_vip)));
        CallScene.clickText(dialog, ringing.getString(R.string.cancel));
        assertTrue(ringing.isFinishing());
        // The newest message in the host's private conversation is the call result that the app
        // wrote when the offer was declined.
        VoiceOrVideoCallResultMessage result = (VoiceOrVideoCallResultMessage) ImStandInHub
                .getMessages(Conversation.ConversationType.PRIVATE, scene.host.uid, -1, 10).get(0).getContent();
        assertEquals(ringing.getString(R.string.str_call_result_rejected), result.getContent());
    }

    @Test
    public void theFakeCallScreenReportsTheAnswerAndOffersVip() {
        CallScene scene = new CallScene(0, 10, 20);
        scene.start();
        Intent intent = new Intent(AppDriver.app(), FakeCallActivity.class)
                .putExtra("statId", "s42").putExtra("nickname", "Lily").putExtra("comeTag", "from the square");
        FakeCallActivity fake = (FakeCallActivity) scene.driver.open(intent);
        assertTrue(AppDriver.texts(fake.getWindow().getDecorView()).contains("from the square"));

        AppDriver.click(fake.getWindow().getDecorView(), R.id.btn_accept);
        // The answer is posted asynchronously, so the test waits for exactly one record before
        // reading it.
        AppDriver.await("answer reported", () -> CallsApi.records(AppDriver.server(), "fake_call_answers").size() == 1);
        Map<String, String> answer = CallsApi.records(AppDriver.server(), "fake_call_answers").get(0);
        assertEquals("s42", answer.get("call_id"));
        // An accept is reported with operate 1 and with the call id taken from statId.
        assertEquals("1", answer.get("operate"));
        assertTrue(AppDriver.dialog() instanceof CommonDialog);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_ok);
        // Confirming the VIP dialog starts the purchase screen with scene 33 and closes the fake
        // call screen.
        assertEquals(33, scene.started(PurchaseActivity.class).getIntExtra("scene", 0));
        assertTrue(fake.isFinishing());
    }
}
