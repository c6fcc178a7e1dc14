package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmStandInHub;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

/** A host calls the user: the ringing screen, accepting or refusing, the call that follows. */
public class IncomingCallTest extends AppTest {

    @Test
    public void acceptingAVideoCallJoinsItAndBillsTheFirstMinute() throws Exception {
        // A balance of 100 against a third argument of 30; the first-minute charge awaited below
        // takes the user's gold from 100 to 70.
        CallScene scene = new CallScene(100, 10, 30);
        scene.start();
        // The first argument 1 gives a video invitation, as the video title on the ringing screen
        // shows; the returned channel is the one the user is then expected to be a member of.
        String channel = scene.hostCalls(1, ChatScene.NORMAL.getCode());

        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        View screen = ringing.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen).contains("Lily"));
        assertTrue(AppDriver.texts(screen).contains(ringing.getString(R.string.title_voip_invite_video)));
        AppDriver.click(screen, R.id.btn_receipt);

        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        // Acceptance is awaited rather than asserted at once, because the state change is not
        // guaranteed to be done when the click returns.
        AppDriver.await("invitation accepted", () -> RtmStandInHub.receivedInvitations().get(0).getState() == RemoteInvitation.STATE_ACCEPTED);
        assertTrue(RtmStandInHub.channelMembers(channel).contains(scene.user.uid));
        // The host's side of the channel is simulated here, so the media join and the first-minute
        // charge awaited next have both parties in the channel.
        RtmStandInHub.joinChannel(scene.host.uid, channel);
        AppDriver.await("media joined", () -> VoipManager.getInstance().isRtcJoined());
        AppDriver.await("first minute billed", () -> scene.user.gold == 70);
        // Once the call screen has taken over, the ringing screen is expected to be closing.
        assertTrue(ringing.isFinishing());
        assertTrue(AppDriver.texts(call.getWindow().getDecorView()).contains("Lily"));
    }

    @Test
    public void refusingAnswersTheHostAndLeavesARefusedCallInTheConversation() throws Exception {
        CallScene scene = new CallScene(100, 10, 30);
        scene.start();
        // The argument 0 gives a voice invitation, which the voice title on the ringing screen
        // confirms.
        scene.hostCalls(0, ChatScene.NORMAL.getCode());

        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        assertTrue(AppDriver.texts(ringing.getWindow().getDecorView()).contains(ringing.getString(R.string.title_voip_invite_voice)));
        AppDriver.click(ringing.getWindow().getDecorView(), R.id.btn_reject);

        // The refusal is read straight after the click with no await, so it is expected to be
        // complete by the time the click returns.
        RemoteInvitation invitation = RtmStandInHub.receivedInvitations().get(0);
        assertEquals(RemoteInvitation.STATE_REFUSED, invitation.getState());
        // The JSON response carries reason 0; the outgoing tests later simulate a host refusal
        // with this same body.
        assertEquals("{\"reason\":0}", invitation.getResponse());
        assertTrue(ringing.isFinishing());
        // The call outcome is expected to be the first message the hub returns for the private
        // conversation with the host, holding the rejected-call text.
        List<Message> messages = ImStandInHub.getMessages(Conversation.ConversationType.PRIVATE, scene.host.uid, -1, 10);
        VoiceOrVideoCallResultMessage result = (VoiceOrVideoCallResultMessage) messages.get(0).getContent();
        assertEquals(ringing.getString(R.string.str_call_result_rejected), result.getContent());
    }

    @Test
    public void acceptingWithLessGoldThanThePriceOpensTheChargeScreenAndKeepsRinging() throws Exception {
        // 29 gold is one short of the 30 charged for video in this scene, so accepting must not go
        // ahead.
        CallScene scene = new CallScene(29, 10, 30);
        scene.start();
        scene.hostCalls(1, ChatScene.NORMAL.getCode());

        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        AppDriver.click(ringing.getWindow().getDecorView(), R.id.btn_receipt);

        // The charge screen learns which tip to show from the int extra tip; the 0 here is only
        // the default if the extra is absent.
        assertEquals(R.string.tips_charge_hongyanbi_voip_video, scene.started(ChargeActivity.class).getIntExtra("tip", 0));
        assertTrue(!ringing.isFinishing());
        // The invitation is left in its received state, neither accepted nor refused, and the
        // ringing screen stays open.
        assertEquals(RemoteInvitation.STATE_INVITATION_RECEIVED, RtmStandInHub.receivedInvitations().get(0).getState());
    }

    @Test
    public void anAcceptedCallTheHostNeverJoinsEndsAfterFifteenSeconds() throws Exception {
        CallScene scene = new CallScene(100, 10, 30);
        scene.start();
        scene.hostCalls(1, ChatScene.NORMAL.getCode());
        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        AppDriver.click(ringing.getWindow().getDecorView(), R.id.btn_receipt);
        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation accepted", () -> RtmStandInHub.receivedInvitations().get(0).getState() == RemoteInvitation.STATE_ACCEPTED);

        // The host never joins the channel, so advancing the main looper's clock by 15 seconds
        // moves past the app's wait for her.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppDriver.await("call closed", call::isFinishing);
        AppDriver.await("reported", () -> scene.lastCall().result == 8);
        assertEquals(100, scene.user.gold);
    }
}
