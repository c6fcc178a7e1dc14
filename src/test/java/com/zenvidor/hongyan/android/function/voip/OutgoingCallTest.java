package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog;
import com.zenvidor.hongyan.android.function.voip.invitecall.InviteCallController;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmStandInHub;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.CallsApi;

/** The user calls a host from her profile: price against balance, the invitation, her answer. */
public class OutgoingCallTest extends AppTest {

    @Test
    public void aVideoCallFromTheProfileInvitesTheHostAndConnectsWhenSheAccepts() throws Exception {
        // A balance of 100 and a third argument of 20; the dialog shows 20 as the video price, and
        // the first minute leaves 80.
        CallScene scene = new CallScene(100, 10, 20);
        VoiceOrVideoDialog dialog = scene.callFromProfile(scene.start());
        View panel = dialog.getWindow().getDecorView();
        assertTrue(AppDriver.texts(panel).contains("20" + dialog.getContext().getString(R.string.str_voice_or_video_price)));
        AppDriver.click(panel, R.id.ll_video);

        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);
        LocalInvitation invitation = RtmStandInHub.sentInvitations().get(0);
        // The invitation content is JSON that describes the caller to the host: the user's uid and
        // nickname, and chat_type 1 for the video button.
        JSONObject content = new JSONObject(invitation.getContent());
        assertEquals(scene.host.uid, invitation.getCalleeId());
        assertEquals(scene.user.uid, content.getString("target_uid"));
        assertEquals("Tom", content.getString("target_nickname"));
        assertEquals(1, content.getInt("chat_type"));
        assertTrue(AppDriver.texts(call.getWindow().getDecorView()).contains("Lily"));

        // The host's acceptance is what the media join and the billing awaited below follow from.
        RtmStandInHub.acceptInvitation(scene.host.uid);
        AppDriver.await("media joined", () -> VoipManager.getInstance().isRtcJoined());
        assertTrue(RtmStandInHub.channelMembers(invitation.getChannelId()).contains(scene.user.uid));
        // 100 less the 20 charged for the first minute is 80.
        AppDriver.await("first minute billed", () -> scene.user.gold == 80);
    }

    @Test
    public void lessGoldThanTheVideoPriceOpensTheChargeScreenAndCallsNobody() {
        // 19 gold is one below the video price of 20.
        CallScene scene = new CallScene(19, 10, 20);
        VoiceOrVideoDialog dialog = scene.callFromProfile(scene.start());
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.ll_video);

        assertEquals(R.string.tips_charge_hongyanbi_voip_video, scene.started(ChargeActivity.class).getIntExtra("tip", 0));
        // Besides the charge screen, a top-up toast is shown. There is no call record and no
        // invitation, so the balance check runs before anything reaches the server or signalling.
        assertEquals(dialog.getContext().getString(R.string.str_hongyanbi_status_chongzhi), AppDriver.lastToast());
        assertEquals(null, scene.lastCall());
        assertTrue(RtmStandInHub.sentInvitations().isEmpty());
    }

    @Test
    public void theHostRefusingEndsTheCallAndReportsItAsRefused() {
        CallScene scene = new CallScene(100, 10, 20);
        AppDriver.click(scene.callFromProfile(scene.start()).getWindow().getDecorView(), R.id.ll_voice);
        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);

        // The host refuses with the same reason-0 body that the app itself sends when the user
        // refuses.
        RtmStandInHub.refuseInvitation(scene.host.uid, "{\"reason\":0}");
        AppDriver.await("call closed", call::isFinishing);
        CallsApi.CallRecord record = scene.lastCall();
        assertEquals(9, record.result);
        assertEquals(0, record.chatType);
        assertEquals(100, scene.user.gold);
    }

    @Test
    public void hangingUpWhileItRingsCancelsTheInvitation() {
        hangUpWhileRinging(R.id.ll_video);
    }

    @Test
    public void hangingUpAVoiceCallWhileItRingsCancelsItToo() {
        hangUpWhileRinging(R.id.ll_voice);
    }

    /** Calls the host (button ll_video or ll_voice) and hangs up before she answers. */
    private static void hangUpWhileRinging(int button) {
        CallScene scene = new CallScene(100, 10, 20);
        AppDriver.click(scene.callFromProfile(scene.start()).getWindow().getDecorView(), button);
        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);

        // Hanging up before any answer cancels the sent invitation rather than leaving it to time
        // out, and the server records result 14.
        AppDriver.click(call.getWindow().getDecorView(), R.id.btn_hangup);
        AppDriver.await("call closed", call::isFinishing);
        assertEquals(LocalInvitation.STATE_CANCELED, RtmStandInHub.sentInvitations().get(0).getState());
        assertEquals(14, scene.lastCall().result);
    }

    @Test
    public void aFreeCallGoesAheadWithoutGoldAndUsesTheFreeCallUp() {
        // With zero gold, only the free-call allowance lets the video call go through.
        CallScene scene = new CallScene(0, 10, 20);
        scene.user.extra.put("remain_free_call", 1);
        // Logging in again makes the account pick up the allowance that was just written to the
        // server's user.
        scene.loginAgain();
        scene.connectedCall(R.id.ll_video);

        // The single free call is used up: the account's count drops from 1 to 0, the record is
        // marked free, and the gold stays at 0.
        assertEquals(0, AccountManager.getInstance().getRemainFreeCall());
        assertTrue(scene.lastCall().free);
        assertEquals(0, scene.user.gold);
    }

    @Test
    public void anUnansweredCallGivesUpAfterAMinute() {
        CallScene scene = new CallScene(100, 10, 20);
        AppDriver.click(scene.callFromProfile(scene.start()).getWindow().getDecorView(), R.id.ll_video);
        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);

        // At 59 seconds of main-looper time the unanswered call is still open; one more second
        // closes it, and result 11 is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(!call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.await("call closed", call::isFinishing);
        AppDriver.await("reported", () -> scene.lastCall().result == 11);
    }

    @Test
    public void anInviteCallAsksTheServerOnceAnInterval() {
        CallScene scene = new CallScene(100, 10, 20);
        MainActivity main = scene.start();
        // A hand-built FrameLayout with two image children and two text children under the given
        // ids is bound to the controller in place of an inflated button.
        FrameLayout button = new FrameLayout(main);
        for (int id : new int[]{R.id.iv_anim, R.id.iv_invitecall_logo}) {
            ImageView image = new ImageView(main);
            image.setId(id);
            button.addView(image);
        }
        for (int id : new int[]{R.id.tv_countdown, R.id.tv_invitecall}) {
            TextView text = new TextView(main);
            text.setId(id);
            button.addView(text);
        }
        InviteCallController controller = new InviteCallController(main);
        controller.bindView(button);

        // The first tap sends an invitation, confirmed by the inviting toast.
        button.performClick();
        AppDriver.await("invited", () -> ShadowToast.showedToast(main.getString(R.string.title_voip_send_call_inivting)));

        // Stopping the countdown and re-enabling the button lets a second tap through; the same
        // controller then shows its re-invite tip, formatted with 3 minutes.
        controller.stopCountdown();
        button.setEnabled(true);
        button.performClick();
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(main.getString(R.string.tips_voip_reinvitecall, main.getString(R.string.str_time_minutes, 3))));
        AppDriver.dialog().dismiss();

        // A new controller starts without the first one's state, so the dialog awaited next
        // carries literal text rather than the re-invite resource; the test labels it as the
        // server's limit.
        InviteCallController again = new InviteCallController(main);
        again.bindView(button);
        button.performClick();
        AppDriver.await("server limit", () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("请3分钟后再邀请"));
    }
}
