package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoCallResultMessage;
import com.zenvidor.hongyan.android.function.plugin.view.EmptyDialogActivity;
import com.zenvidor.hongyan.android.function.voip.bean.DisconnectedBean;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.google.gson.Gson;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * What a call leaves behind and tells the other side: refusals, hangup notices, wake-ups and the
 * call result shown in the IM conversation with the peer.
 */
public class VoipHelper {

    /** Extension message type that wakes the peer's call signalling (see RongReceiveMessageListener). */
    private static final int EXTENSION_TYPE_WAKEUP = 5;

    /**
     * Refuses the pending RTM invitation when it comes from this bean's caller, with reason 0
     * (refused, not busy) as the response.
     */
    public static void refuseInvitation(VoipBean bean) {
        RemoteInvitation invitation = VoipManager.getInstance().getRemoteInvitation();
        if (bean == null || invitation == null || VoipManager.getInstance().getRtmCallManager() == null
                || !TextUtils.equals(bean.getTarget_uid(), invitation.getCallerId())) {
            return;
        }
        invitation.setResponse(new Gson().toJson(new DisconnectedBean(0)));
        VoipManager.getInstance().getRtmCallManager().refuseRemoteInvitation(invitation, null);
    }

    /**
     * Sends the hangup notice to the peer as an RTM peer message.
     */
    public static void sendHangupMessage(String peerId, HangupMessageBean bean) {
        RtmClient client = VoipManager.getInstance().getRtmClient();
        if (client == null || TextUtils.isEmpty(peerId)) {
            return;
        }
        client.sendMessageToPeer(peerId, client.createMessage(new Gson().toJson(bean)), null);
    }

    /**
     * Wakes the target over IM, so it logs in to call signalling.
     */
    public static void sendExtensionMessage(String targetUid) {
        if (TextUtils.isEmpty(targetUid)) {
            return;
        }
        ExtentionMessage message = new ExtentionMessage(EXTENSION_TYPE_WAKEUP,
                "{\"uid\":\"" + AccountManager.getInstance().getAccountInfo().getUid() + "\"}");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUid, message, null, null, null, null);
    }

    /**
     * Puts the result of a call that did not connect into the conversation with uid.
     */
    public static void insertCallResultMessage(Context context, String uid, int result, int chatType) {
        saveCallRecord(uid, chatType, result, 0, 0);
    }

    /**
     * Puts a call result (an end reason code, CallEndReason) into the conversation with uid.
     * honey is not shown in the message.
     */
    public static void saveCallRecord(String uid, int chatType, int result, int duration, int honey) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, uid,
                AccountManager.getInstance().getAccountInfo().getUid(),
                new VoiceOrVideoCallResultMessage(chatType, result, duration, resultText(result, duration)), null);
    }

    /**
     * The line the conversation shows: the length of a connected call, else how it ended.
     */
    private static String resultText(int result, int duration) {
        Context context = sfApplication.getContext();
        if (duration > 0) {
            return context.getString(R.string.str_call_result_duration,
                    String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60));
        }
        if (result == CallEndReason.REJECT.getCode() || result == CallEndReason.REMOTE_REJECT.getCode()) {
            return context.getString(R.string.str_call_result_rejected);
        }
        if (result == CallEndReason.CANCEL.getCode() || result == CallEndReason.REMOTE_CANCEL.getCode()) {
            return context.getString(R.string.str_call_result_canceled);
        }
        return context.getString(R.string.str_call_result_missed);
    }

    /**
     * Records the ended call in the conversation and, when it was connected, asks for a rating.
     */
    public static void handleCallEnd(Context context, EndCallBean bean) {
        saveCallRecord(bean.getTargetId(), bean.getMedia_type(), bean.getEnd_type(), bean.getCall_totalTime(), bean.getHoney());
        if (bean.getCall_totalTime() > 0) {
            Intent intent = new Intent(context, EmptyDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", 2);
            intent.putExtra("channel_id", bean.getChannel_id());
            intent.putExtra("channel_time", bean.getChannel_time());
            intent.putExtra("call_type", bean.getCall_type());
            context.startActivity(intent);
        }
    }
}
