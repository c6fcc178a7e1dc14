package com.zenvidor.hongyan.android.function.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmStandInHub;

import org.junit.Test;

/** A host calls the user: the ringing screen, accepting or refusing, the call that follows. */
public class IncomingCallTest extends AppTest {

    @Test
    public void acceptingAVideoCallJoinsItAndBillsTheFirstMinute() throws Exception {
        CallScene scene = new CallScene(100, 10, 30);
        scene.start();
        String channel = scene.hostCalls(1, ChatScene.NORMAL.getCode());

        PhoneReceiptActivity ringing = scene.driver.follow(PhoneReceiptActivity.class, true);
        assertTrue(AppDriver.texts(ringing.getWindow().getDecorView()).contains("Lily"));
        AppDriver.click(ringing.getWindow().getDecorView(), R.id.btn_receipt);

        SingleCallActivity call = scene.driver.follow(SingleCallActivity.class, true);
        AppDriver.await("invitation accepted", () -> RtmStandInHub.receivedInvitations().get(0).getState() == RemoteInvitation.STATE_ACCEPTED);
        RtmStandInHub.joinChannel(scene.host.uid, channel);
        AppDriver.await("media joined", () -> VoipManager.getInstance().isRtcJoined());
        AppDriver.await("first minute billed", () -> scene.user.gold == 70);
        assertEquals(70, scene.user.gold);
    }
}
