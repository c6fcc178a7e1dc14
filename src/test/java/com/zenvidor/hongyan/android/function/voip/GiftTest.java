/*
 * Exercises gift sending through the send panels, with CallScene seeding the gift catalog and the
 * balance. In a connected video call, the panel charges each tap, including repeat taps of a combo
 * gift. The host then gets one VipGiftMessage that counts those taps, and a gift the host sends is
 * shown on the call screen. In a chat, the panel sends a GiftMessage to the conversation, and a
 * gift above the balance opens the charge screen instead. sentTo filters the IM hub's sent
 * messages by target.
 */
package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import org.junit.Test;

/** Gifts: in a call (combo sends, the other side's notice, the animation) and in a chat. */
public class GiftTest extends AppTest {

    /**
     * Collects, in send order, every message the app sent to the given user id; an empty list
     * means nothing has gone out yet.
     */
    private static List<Message> sentTo(String uid) {
        List<Message> sent = new java.util.ArrayList<>();
        for (Message message : ImStandInHub.sent()) {
            if (uid.equals(message.getTargetId())) {
                sent.add(message);
            }
        }
        return sent;
    }

    @Test
    public void aComboGiftInACallIsPaidPerTapAndToldToTheHostOnce() throws Exception {
        CallScene scene = new CallScene(100, 10, 20);
        // Rose costs 5 and is a combo gift; Car costs 200, which is more than the balance will
        // ever be in this test.
        CallScene.giftPanel(1, new Object[]{11, "Rose", 5, 1}, new Object[]{12, "Car", 200, 0});
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);
        AppDriver.click(call.getWindow().getDecorView(), R.id.btn_sendGift);
        VoipSendGiftActivity panel = scene.driver.follow(VoipSendGiftActivity.class, true);
        View screen = panel.getWindow().getDecorView();
        // 100 coins less the first video minute at price 20 leaves 80 shown on the panel.
        AppDriver.await("balance", () -> AppDriver.texts(screen).contains("80"));

        CallScene.pickGift(panel, 0);
        AppDriver.click(screen, R.id.btn_im_send);
        AppDriver.await("first rose paid", () -> scene.user.gold == 75);
        AppDriver.await("gift shown", () -> AppDriver.texts(call.findViewById(R.id.channel1)).contains("Tom"));
        AppDriver.click(screen, R.id.repeat_send);
        // Each combo tap is paid at once: the balance goes from 80 to 75 after the first rose and
        // to 70 after the repeat.
        AppDriver.await("second rose paid", () -> scene.user.gold == 70);
        // The host's notice goes out only once the combo ends, as a single message whose lian_num
        // counts both taps.
        AppDriver.await("combo over", () -> !sentTo(scene.host.uid).isEmpty());
        VoipGiftMessage notice = (VoipGiftMessage) sentTo(scene.host.uid).get(0).getContent();
        assertEquals(11, notice.getGift_id());
        assertEquals(2, notice.getLian_num());

        CallScene.pickGift(panel, 1);
        AppDriver.click(screen, R.id.btn_im_send);
        // Car at 200 exceeds the 70 left, so only a toast appears and, after pumping, the balance
        // is unchanged.
        assertEquals(panel.getString(R.string.str_not_sufficient_funds), AppDriver.lastToast());
        AppDriver.pump(200);
        assertEquals(70, scene.user.gold);
    }

    @Test
    public void aGiftTheHostSendsInACallIsShown() throws Exception {
        CallScene scene = new CallScene(100, 10, 20);
        CallScene.giftPanel(1, new Object[]{11, "Rose", 5, 1});
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);

        ImStandInHub.deliver(scene.host.uid, null, Conversation.ConversationType.PRIVATE,
                new VoipGiftMessage(Integer.parseInt(scene.host.uid), "Lily", "", 1, false, 11, "", 1, 1));
        AppDriver.await("gift notice", () -> AppDriver.texts(call.findViewById(R.id.channel1)).contains("Lily"));
    }

    @Test
    public void aGiftInAChatGoesToTheConversationAndTooFewCoinsOpenTheChargeScreen() throws Exception {
        // There is no call here, so nothing is billed: 30 coins, then 25 after a rose.
        CallScene scene = new CallScene(30, 10, 20);
        CallScene.giftPanel(1, new Object[]{11, "Rose", 5, 1}, new Object[]{12, "Car", 200, 0});
        MainActivity main = scene.start();
        SendGiftActivity.start(main, scene.host.uid, 1, 0);
        SendGiftActivity panel = scene.driver.follow(SendGiftActivity.class, true);
        View screen = panel.getWindow().getDecorView();
        AppDriver.await("balance", () -> AppDriver.texts(screen).contains("30"));

        CallScene.pickGift(panel, 0);
        AppDriver.click(screen, R.id.btn_im_send);
        AppDriver.await("rose paid", () -> scene.user.gold == 25);
        AppDriver.await("gift message", () -> !sentTo(scene.host.uid).isEmpty());
        assertTrue(sentTo(scene.host.uid).get(0).getContent() instanceof GiftMessage);

        CallScene.pickGift(panel, 1);
        // Without this wait the second send tap would be dropped and the charge screen would never
        // start.
        AppDriver.pump(600); // the send button ignores a second tap within half a second
        AppDriver.click(screen, R.id.btn_im_send);
        // Car at 200 against 25 opens the charge screen with scene 2 and takes no coins.
        assertEquals(2, scene.started(ChargeActivity.class).getIntExtra("scene", 0));
        assertEquals(25, scene.user.gold);

        // Anonymous sending is refused with the VIP-only toast for this user, who is not a VIP.
        AppDriver.click(screen, R.id.rl_anonymous_layout);
        assertEquals(panel.getString(R.string.str_funtion_vip_use), AppDriver.lastToast());
    }
}
