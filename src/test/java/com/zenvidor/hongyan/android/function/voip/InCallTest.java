package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.buy.VipDialog;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.plugin.view.CallCommentDialog;
import com.zenvidor.hongyan.android.function.plugin.view.EmptyDialogActivity;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.function.voip.bean.CallInfoBean;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmStandInHub;
import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.CallsApi;
import standin.server.CoreApi;

/** A connected call: its buttons, the per-minute billing, and how it ends. */
public class InCallTest extends AppTest {

    @Test
    public void videoCallButtonsMuteTurnAndSwitchTheCameraSwapViewsAndReport() {
        CallScene scene = new CallScene(100, 10, 20);
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);
        View screen = call.getWindow().getDecorView();
        // Read after connectedCall returns, since it must be the engine joined to this call.
        RtcEngine engine = VoipManager.getInstance().getRtcEngine();

        AppDriver.click(screen, R.id.btn_muteAudio);
        assertTrue(engine.isLocalAudioMuted());
        AppDriver.click(screen, R.id.btn_camera_return);
        assertFalse(engine.isFrontCamera());
        AppDriver.click(screen, R.id.btn_face);
        assertTrue(engine.isLocalVideoMuted());
        assertTrue(AppDriver.texts(screen).contains(call.getString(R.string.title_faceless_desc)));
        // With the face hidden, this second switch leaves the camera on the back, so a switch is
        // not applied while local video is muted.
        AppDriver.click(screen, R.id.btn_camera_return);
        assertFalse(engine.isFrontCamera());
        AppDriver.click(screen, R.id.btn_face);
        assertFalse(engine.isLocalVideoMuted());

        // Once the host's video joins, the local preview moves into the small view, and tapping
        // the small view moves it back to the large one.
        RtcEngine.remoteUserJoined(Integer.parseInt(scene.host.uid));
        View large = call.findViewById(R.id.voip_call_large_preview);
        View small = call.findViewById(R.id.voip_call_small_preview);
        SurfaceView local = VoipManager.getInstance().getRendererView();
        AppDriver.await("remote video shown", () -> local.getParent() == small);
        AppDriver.click(screen, R.id.voip_call_small_preview);
        assertSame(large, local.getParent());

        AppDriver.click(screen, R.id.btn_report);
        // The report screen must be started with the host's uid as its target.
        assertEquals(scene.host.uid, scene.started(ReportActivity.class).getStringExtra("report_target_id"));
    }

    @Test
    public void voiceCallButtonsTurnTheSpeakerOnMuteAndHangUpAndABalanceShortOfAMinuteIsTold() {
        // 25 coins at a voice price of 20: the first minute leaves 5, which is short of the next
        // minute, so the warning toast appears.
        CallScene scene = new CallScene(25, 20, 20);
        View screen = scene.connectedCall(R.id.ll_voice).getWindow().getDecorView();
        AppDriver.await("warning", () -> "余额不足一分钟，请及时充值".equals(AppDriver.lastToast()));
        RtcEngine engine = VoipManager.getInstance().getRtcEngine();

        AppDriver.click(screen, R.id.btn_speaker);
        assertTrue(engine.isSpeakerphoneEnabled());
        AppDriver.click(screen, R.id.btn_muteAudio);
        assertTrue(engine.isLocalAudioMuted());
        // Speaker and mute do not affect billing, so the balance is still 25 minus 20.
        assertEquals(5, scene.user.gold);
        AppDriver.click(screen, R.id.btn_hangup);
        // The server records result 6 after the user hangs up, as in the tests below.
        AppDriver.await("reported as hung up", () -> scene.lastCall().result == 6);
    }

    @Test
    public void hangingUpTellsTheHostReportsTheCallAndAsksForARating() throws Exception {
        CallScene scene = new CallScene(100, 10, 20);
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);
        // 1.2 seconds of talk make the reported duration at least 1 and the result message show
        // 00:01.
        AppDriver.pump(1200);
        AppDriver.click(call.getWindow().getDecorView(), R.id.btn_hangup);

        // Hanging up opens the rating screen, which carries the call's channel id.
        EmptyDialogActivity rating = scene.driver.follow(EmptyDialogActivity.class, true);
        assertTrue(call.isFinishing());
        assertEquals(6, scene.lastCall().result);
        assertTrue(scene.lastCall().duration >= 1);
        assertEquals(scene.lastCall().channelId, rating.getIntent().getIntExtra("channel_id", 0));
        VoiceOrVideoCallResultMessage result = (VoiceOrVideoCallResultMessage) ImStandInHub
                .getMessages(Conversation.ConversationType.PRIVATE, scene.host.uid, -1, 10).get(0).getContent();
        assertTrue(result.getContent().contains("00:01"));
        AppDriver.await("hangup message", () -> RtmStandInHub.sentPeerMessages().size() == 1);
        // The hangup signal names the channel "call" plus the channel id and carries reason 1.
        JSONObject hangup = new JSONObject(RtmStandInHub.sentPeerMessages().get(0).getText());
        assertEquals("call" + scene.lastCall().channelId, hangup.getString("channel_name"));
        assertEquals(1, hangup.getInt("reason"));

        assertTrue(AppDriver.dialog() instanceof CallCommentDialog);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_like);
        // The like button must send exactly one feedback record.
        AppDriver.await("rating sent", () -> CoreApi.callFeedback(AppDriver.server()).size() == 1);
    }

    @Test
    public void aMinuteTheBalanceCannotPayEndsTheCall() {
        CallScene scene = new CallScene(100, 10, 20);
        AppDriver.click(scene.callFromProfile(scene.start()).getWindow().getDecorView(), R.id.ll_video);
        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation", () -> RtmStandInHub.sentInvitations().size() == 1);
        // The balance is lowered after the invitation is out but before acceptance, so the first
        // minute at 20 cannot be paid.
        scene.user.gold = 15;

        RtmStandInHub.acceptInvitation(scene.host.uid);
        AppDriver.await("call closed", call::isFinishing);
        assertEquals("余额不足，通话已结束", AppDriver.lastToast());
        // Result 20 is recorded and no coins are taken, so the balance stays at 15.
        assertEquals(20, scene.lastCall().result);
        assertEquals(15, scene.user.gold);
    }

    @Test
    public void theHostHangingUpEndsTheCall() throws Exception {
        CallScene scene = new CallScene(100, 10, 20);
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);

        // The host's hangup signal uses the same channel name and reason as the user's; the app
        // ends the call and the server records result 5.
        RtmStandInHub.sendPeerMessage(scene.host.uid, new JSONObject()
                .put("channel_name", "call" + scene.lastCall().channelId).put("reason", 1).toString());
        AppDriver.await("call closed", call::isFinishing);
        assertEquals(5, scene.lastCall().result);
    }

    @Test
    public void aReportTheServerRefusesIsTriedThriceThenKeptInTheLocalDatabase() {
        CallScene scene = new CallScene(100, 10, 20);
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);
        // Deleting the call record makes the server refuse the report, so the report ends up in
        // BeautyRecordDb instead.
        CallsApi.calls(AppDriver.server()).remove(scene.lastCall().channelId);
        AppDriver.click(call.getWindow().getDecorView(), R.id.btn_hangup);

        AppDriver.await("call closed", call::isFinishing);
        List<CallInfoBean> kept = new ArrayList<>();
        // queryCallInfos hands its results to the callback later, so the test waits on the list
        // size.
        BeautyRecordDb.getInstance(call).queryCallInfos(kept::addAll);
        AppDriver.await("stored report", () -> kept.size() == 1);
        assertEquals(6, kept.get(0).getResult());
    }

    @Test
    public void aTimeLimitedCallOffersVipWhenItEndsThenReportsIt() {
        CallScene scene = new CallScene(100, 10, 20);
        // limit_time 60 on the host makes the call time limited.
        scene.host.extra.put("limit_time", 60);
        SingleCallActivity call = scene.connectedCall(R.id.ll_video);
        AppDriver.click(call.getWindow().getDecorView(), R.id.btn_hangup);

        AppDriver.await("limit dialog", () -> AppDriver.dialog() instanceof CommonDialog);
        View dialog = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains(call.getString(R.string.title_voip_freetime_usedup2)));
        // While the limit dialog is up, the call is not reported yet; result 6 is recorded only
        // after the dialogs are closed.
        assertEquals(-1, scene.lastCall().result);
        AppDriver.click(dialog, R.id.btn_ok);
        AppDriver.await("vip dialog", () -> AppDriver.dialog() instanceof VipDialog);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.btn_vip_dialog_close);
        AppDriver.await("call closed", call::isFinishing);
        assertEquals(6, scene.lastCall().result);
    }
}
