/*
 * Holds one process-wide call session built on two Agora SDKs: an RTM client for signalling
 * (login, call invitations, a per-call channel, peer text messages) and an RTC engine for audio
 * and video. The invitation, channel and client listeners turn signalling events into
 * CallProxy.endCall with a CallEndReason or into CallProxy.onCallAccepted, and they report to the
 * server through MatchApi. RTC engine events go to whichever RtcEventCallback and
 * RemoteUserListener are registered. The session flags are set by callers and callbacks and
 * cleared together by reset, which hangup calls after leaving the RTC channel. initRtm must run
 * first, because the RTM client and call manager are created there.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.ThreadManager;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.MessageDismissEvent;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.bean.DisconnectedBean;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.callbilling.CallLogSender;
import com.zenvidor.hongyan.android.mqtt.MatchApi;
import com.zenvidor.hongyan.android.utils.MessageTextUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.google.gson.Gson;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoipManager {
    private final String TAG = VoipManager.class.getName();

    /**
     * Created lazily by getInstance with the application context; every listener below reaches the
     * session through it.
     */
    private static VoipManager instance;
    private Context context;

    /**
     * Set only when joinRtmChannel succeeds. It decides whether a cancelled local invitation ends
     * the call as HANGUP or as CANCEL.
     */
    private boolean rtmChannelJoined = false;
    private boolean inCall = false;
    /**
     * When true, a cancelled local invitation ends the call as FORCE_CLOSE and skips the server
     * notice.
     */
    private boolean forceClose = false;

    private RemoteUserListener remoteUserListener;
    private RtcEventCallback engineCallback;
    /**
     * Set when an incoming invitation is taken and cleared on its cancel, on its failure or by
     * reset. While it is true, another member joining the RTM channel counts as the call being
     * accepted.
     */
    private boolean remoteCalling = false;
    /**
     * Read when deciding to auto-refuse an incoming invitation, and before ending a call on an RTM
     * disconnect or a hang-up message.
     */
    private boolean connected = false;
    /**
     * Set by onJoinChannelSuccess. Once it is true, a cancelled remote invitation ends the call as
     * REMOTE_HANGUP rather than REMOTE_CANCEL.
     */
    private boolean rtcJoined = false;
    private boolean rtmLoggedIn = false;
    private boolean freeCall = false;
    /**
     * Counts RTC connection losses since the last join, the last reconnection or the last reset.
     * Only the third loss in a row is passed to engineCallback.
     */
    private int reconnectCount;

    static {
        Handler sMainHandler = new Handler(Looper.getMainLooper());
        MessageTextUtils.getAgoraAppId();
    }

    public VoipManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance.
     */
    public static synchronized VoipManager getInstance() {
        if (instance == null) {
            instance = new VoipManager(sfApplication.getContext());
        }
        return instance;
    }

    // region 会话信息
    public boolean isInCall() {
        return inCall;
    }

    public boolean isRtmChannelJoined() {
        return rtmChannelJoined;
    }

    public boolean isRtcJoined() {
        return rtcJoined;
    }

    public boolean isRtmLoggedIn() {
        return rtmLoggedIn;
    }

    /**
     * Read from app preferences under the same key that setChatRoomMicMuted writes, so it survives
     * restarts. It is false if the key was never written.
     */
    public boolean isChatRoomMicMuted() {
        return sfApplication.getInstance().preferences.getBoolean("chat_room_miro_is_mute", false);
    }

    public boolean isChatRoomSpeakerSelected() {
        return sfApplication.getInstance().preferences.getBoolean("chat_room_speaker_is_selected", false);
    }

    public boolean isRemoteCalling() {
        return remoteCalling;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Does nothing when already logged in, when the uid or RTM token is empty, or before initRtm
     * has created the client. The flag is set only in the async callback, so a second call made
     * before that callback runs starts another login.
     */
    public void loginRtm() {
        Logger.debug("hhq", "isLogin:" + rtmLoggedIn);
        if (!rtmLoggedIn) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            String rtm_token = AccountManager.getInstance().getAccount().getRtm_token();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(rtm_token)) {
                if (mRtmClient != null) {
                    mRtmClient.login(rtm_token, uid, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void responseInfo) {
                            setRtmLoggedIn(true);
                            Logger.debug(TAG, "mRtmClient login success");
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            // error code 8: already logged in
                            if (errorInfo.getErrorCode() == 8) {
                                setRtmLoggedIn(true);
                            } else {
                                setRtmLoggedIn(false);
                            }
                            Logger.debug(TAG, "mRtmClient login failure");
                        }
                    });
                }
            }
        }
    }

    /**
     * Logs out of RTM when logged in.
     */
    public void logoutRtm() {
        // The logged-in flag is not changed here. It drops to false only through setRtmLoggedIn,
        // for example when ClientEventListener sees the connection aborted or disconnected.
        if (mRtmClient != null && isRtmLoggedIn()) {
            mRtmClient.logout(null);
        }
    }
    // endregion

    public void reset() {
        rtmChannelJoined = false;
        inCall = false;
        forceClose = false;
        connected = false;
        remoteCalling = false;
        rtcJoined = false;
        freeCall = false;

        // The engine is destroyed later on a worker thread, and only if no chat room is active and
        // no new engine has been created at that moment. The field is cleared right away either
        // way, so getRtcEngine builds a fresh engine on next use.
        rtcEngine = null;
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as initRtc, so this check cannot run while initRtc is
                // assigning a new engine. An engine created in the meantime is therefore never
                // destroyed here.
                synchronized (VoipManager.this) {
                    if (rtcEngine == null && !ChatRoomManager.getInstance().isConnected()) {
                        RtcEngine.destroy();
                    }
                }
            }
        });
        videoMode = false;

        reconnectCount = 0;
        // Cleared so the next getRendererView builds a new SurfaceView instead of reusing the one
        // from the finished call.
        renderer = null;
    }

    /**
     * Creates the video SurfaceView on first use and returns the same view until reset clears it.
     */
    public SurfaceView getRendererView() {
        if (renderer == null) {
            renderer = RtcEngine.CreateRendererView(context);
        }
        return renderer;
    }

    /**
     * Returns the invitation stored by onRemoteInvitationReceived. It is null until an incoming
     * invitation has been accepted for display.
     */
    public RemoteInvitation getRemoteInvitation() {
        return remoteInvitation;
    }

    // region Agora RTM sdk
    public RtmCallManager getRtmCallManager() {
        return mRtmCallManager;
    }

    public RtmChannel getRtmChannel() {
        return mRtmChannel;
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    /**
     * Created once in initRtm; the call manager and the log settings are taken from this client.
     */
    private RtmClient mRtmClient;
    private RtcEngine rtcEngine;
    private RtmCallManager mRtmCallManager;
    private ClientEventListener mRtmClientListener;
    private RtmChannel mRtmChannel;

    /**
     * Limits the SDK setup in initRtm to one run per process; later calls only retry the login.
     */
    private boolean initialized = false;

    /**
     *   RTM sdk RTC sdk 初始化
     */
    public void initRtm() {
        if (!initialized) {
            Logger.debug("AgoraSDKManager","init agora sdk");
            initialized = true;

            mRtmClientListener = new ClientEventListener();

            try {
                mRtmClient = RtmClient.createInstance(context, MessageTextUtils.getAgoraAppId(), mRtmClientListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRtmClientListener.setClient(mRtmClient);

            mRtmCallManager = mRtmClient.getRtmCallManager();

            mRtmClient.setLogFilter(15);

            File rtmLogFile = new File(AppConstants.StoragePaths.externalFilesDir, "agora_rtm_log");
            try {
                // If preparing the log file fails, the error is only printed and the path is still
                // handed to the SDK.
                NetworkChecker.ensureFile(rtmLogFile, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRtmClient.setLogFile(rtmLogFile.getAbsolutePath());

            // Builds the RTC engine together with the RTM client, so a media engine exists before
            // any invitation can arrive.
            initRtc();

            // Invitation events start reaching the handlers below only after this registration.
            mRtmCallManager.setEventListener(rtmCallEventListener);
        }

        // Runs on every call, not just the first, so calling initRtm again retries a failed login.
        loginRtm();
    }

    /**
     * 初始化rtc引擎
     */
    public synchronized void initRtc() {
        try {
            rtcEngine = RtcEngine.create(context, MessageTextUtils.getAgoraAppId(), rtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        if (null != rtcEngine) {
            File file = new File(AppConstants.StoragePaths.externalFilesDir, "agora_media_log");
            try {
                NetworkChecker.ensureFile(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            rtcEngine.enableDualStreamMode(false);
            // Sets microphone volume to 150, where 100 leaves the original level unchanged.
            rtcEngine.adjustRecordingSignalVolume(150);
            // Requests volume reports every 300 ms with smoothing 3 and no local voice detection;
            // onAudioVolumeIndication below receives them.
            rtcEngine.enableAudioVolumeIndication(300, 3, false);

            // Turns beauty effects on with lightening, smoothness and redness each at 0.7.
            rtcEngine.setBeautyEffectOptions(true,
                    new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.7f, 0.7f));

            rtcEngine.setLogFile(file.getAbsolutePath());
            rtcEngine.setLogFilter(15);

            Logger.debug("hhq", "initAgoraMediaSdk version:" + RtcEngine.getSdkVersion());
        }
    }

    /**
     * Turns RTM invitation events for outgoing (local) and incoming (remote) calls into call
     * endings or acceptance.
     */
    private RtmCallEventListener rtmCallEventListener = new RtmCallEventListener() {

        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
            Logger.debug(TAG, "onLocalInvitationReceivedByPeer");
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            Logger.debug(TAG, "onLocalInvitationCanceled");
            // Without a force close, a joined RTM channel means the call was live, so it ends as
            // HANGUP. Otherwise the cancel came before connection: the server is notified, the
            // call ends as CANCEL, and a precancel log is sent if inCall is still true after
            // endCall has run.
            if (!forceClose) {
                if (VoipManager.getInstance().isRtmChannelJoined()) {
                    CallProxy.getInstance().endCall(CallEndReason.HANGUP);
                } else {
                    new MatchApi().notifyCallEnded(AccountManager.getInstance().getAccount().getUid(), null);
                    CallProxy.getInstance().endCall(CallEndReason.CANCEL);

                    if (VoipManager.getInstance().isInCall()) {
                        VoipBean bean = VoipManager.getInstance().getCallBean();
                        if (bean != null) {
                            CallLogSender.getInstance().sendCallLog(String.valueOf(bean.getTarget_uid()),
                                    "precancel", bean.getChat_type());
                        }
                    }
                }
            } else {
                CallProxy.getInstance().endCall(CallEndReason.FORCE_CLOSE);
            }
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            Logger.debug(TAG, "onLocalInvitationAccepted");

            new MatchApi().notifyCallAccepted(AccountManager.getInstance().getAccount().getUid(), null);
            // The callee id must be numeric; a non-numeric id makes parseInt throw.
            CallProxy.getInstance().onCallAccepted(Integer.parseInt(localInvitation.getCalleeId()), null);
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            Logger.debug(TAG, "onLocalInvitationRefused");

            new MatchApi().notifyCallEnded(AccountManager.getInstance().getAccount().getUid(), null);
            // The refusal response is parsed as JSON. A reason of 0 means REMOTE_REJECT; any other
            // reason, or an empty response, means REMOTE_BUSY_LINE.
            if (!TextUtils.isEmpty(localInvitation.getResponse())) {
                DisconnectedBean bean = new Gson().fromJson(localInvitation.getResponse(), DisconnectedBean.class);
                if (bean.getReason() == 0) {
                    CallProxy.getInstance().endCall(CallEndReason.REMOTE_REJECT);
                } else {
                    CallProxy.getInstance().endCall(CallEndReason.REMOTE_BUSY_LINE);
                }
            } else {
                CallProxy.getInstance().endCall(CallEndReason.REMOTE_BUSY_LINE);
            }
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {
            Logger.debug(TAG, "onLocalInvitationFailure");
            // Every failure code ends the call as CANNOT_CONN; the int argument is not read.
            CallProxy.getInstance().endCall(CallEndReason.CANNOT_CONN);
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
            Logger.debug(TAG, "onRemoteInvitationReceived content:" + remoteInvitation.getContent());

            // Gson returns null for null or empty content, so a new empty bean is used in that
            // case. The caller id always overwrites target_uid.
            VoipBean bean = new Gson().fromJson(remoteInvitation.getContent(), VoipBean.class);
            if (bean == null) {
                bean = new VoipBean();
            }
            bean.setTarget_uid(remoteInvitation.getCallerId());

            // A new invitation is refused automatically while a call is already connected and
            // SingleCallActivity is on top.
            boolean isMatching = VoipManager.getInstance().isConnected()
                    && (ActivityStack.getInstance().getTopActivity() instanceof SingleCallActivity);

            if (isMatching) {
                mRtmCallManager.refuseRemoteInvitation(remoteInvitation, null);
            } else {
                setRemoteCalling(true);
                // Stored so the answering screen can accept or refuse it through
                // getRemoteInvitation.
                VoipManager.this.remoteInvitation = remoteInvitation;
                new MatchApi().notifyCallIncoming(AccountManager.getInstance().getAccount().getUid(), null);

                // With the chat room screen open, the bean is posted only when the invitation
                // carried content.
                if (ActivityStack.getInstance().hasActivity(ChatRoomActivity.class.getName())) {
                    if (!TextUtils.isEmpty(remoteInvitation.getContent())) {
                        sfApplication.postEvent(bean);
                    }
                } else {
                    // Here the chat room activity is known to be absent, so this test passes
                    // whether or not the chat room is connected, and the service is started in
                    // both cases.
                    if (!ChatRoomManager.getInstance().isConnected()
                            || !ActivityStack.getInstance().hasActivity(ChatRoomActivity.class.getName())
                            && ChatRoomManager.getInstance().isConnected()) {
                        ChatRoomService.startWithStatus(context, false, false);
                    }

                    sfApplication.postEvent(bean);
                }
            }
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
            Logger.debug(TAG, "onRemoteInvitationAccepted");

            // Only the server is notified here. For incoming calls,
            // ChannelEventListener.onMemberJoined reports acceptance once the caller appears in
            // the RTM channel while remoteCalling is set.
            new MatchApi().notifyCallAccepted(AccountManager.getInstance().getAccount().getUid(), null);
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
            Logger.debug(TAG, "onRemoteInvitationRefused");
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
            Logger.debug(TAG, "onRemoteInvitationCanceled");
            setRemoteCalling(false);

            // Before the RTC join, the caller gave up while ringing, so the server is notified and
            // the call ends as REMOTE_CANCEL. After the join, the call ends as REMOTE_HANGUP with
            // no server notice.
            if (!rtcJoined) {
                new MatchApi().notifyCallEnded(AccountManager.getInstance().getAccount().getUid(), null);
                CallProxy.getInstance().endCall(CallEndReason.REMOTE_CANCEL);
            } else {
                CallProxy.getInstance().endCall(CallEndReason.REMOTE_HANGUP);
            }
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
            Logger.debug(TAG, "onRemoteInvitationFailure");
            // The flag is cleared before endCall, so handlers that run during endCall see no
            // pending incoming call.
            setRemoteCalling(false);

            CallProxy.getInstance().endCall(CallEndReason.CANNOT_CONN);
        }
    };

    public boolean isConnected() {
        return connected;
    }

    /**
     * Posts a MessageDismissEvent with visible false on every call, whether the value becomes true
     * or false.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;

        MessageDismissEvent event = new MessageDismissEvent();
        event.setVisible(false);
        sfApplication.postEvent(event);
    }

    /**
     * Rebuilds the engine after reset has cleared the field. The rebuild goes through the
     * synchronized initRtc, so it cannot interleave with the deferred destroy.
     */
    public RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            initRtc();
        }
        return rtcEngine;
    }

    /**
     * The same handler is passed to every engine initRtc creates, so events from any engine reach
     * these methods.
     */
    private IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Logger.debug("AgoraSDKManager onError", "err:onConnectionLost");
            // Example: the counter reads 0, 1 and 2 at the first three losses, so only the third
            // loss reaches the callback. Later losses stay silent until a join or a reconnection
            // sets the counter back to 0.
            if (engineCallback != null && reconnectCount == 2) {
                engineCallback.onConnectionLost();
            }
            reconnectCount++;
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Logger.debug("AgoraSDKManager onError", "err:" + err + ",callback:" + engineCallback);
            // Error 18 reaches the callback as a channel leave with null stats, so implementations
            // of onLeaveChannel2 must accept null.
            if (err == 18 && engineCallback != null) {
                engineCallback.onLeaveChannel2(null);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Logger.debug("AgoraSDKManager onJoinChannelSuccess", "callback:" + engineCallback);
            // Recorded before the callback runs, so the callback and any later cancel already see
            // the RTC channel as joined.
            rtcJoined = true;
            reconnectCount = 0;
            if (engineCallback != null) {
                engineCallback.onJoinChannelSuccess2(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Logger.debug("AgoraSDKManager onLeaveChannel", "callback:" + engineCallback);
            if (engineCallback != null) {
                engineCallback.onLeaveChannel2(stats);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // Reports with no speakers are dropped before they reach the voice chat helper.
            if (speakers.length > 0) {
                VoiceChatHelper.getInstance().onAudioVolume(speakers, totalVolume);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            if (engineCallback != null) {
                engineCallback.onFirstRemoteVideoDecoded2(uid, width, height, elapsed);
            }
        }

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            Logger.info("hhq", "onNetworkQuality ,uid:" + uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
            super.onNetworkQuality(uid, txQuality, rxQuality);

            // Delivered on the main thread. The listener is read when the runnable runs, not when
            // the event arrives.
            sfApplication.runOnMainThread(() -> {
                if (networkQualityListener != null) {
                    networkQualityListener.onNetworkQuality2(uid, txQuality, rxQuality);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (remoteUserListener != null) {
                remoteUserListener.onUserJoined2(uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.debug(TAG, "onUserOffline uid:" + uid);
            super.onUserOffline(uid, reason);
            if (remoteUserListener != null) {
                remoteUserListener.onUserOffline2(uid, reason);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            // Reaching state 3 resets the loss counter, so a later run of losses again notifies
            // only on its third loss.
            if (state == 3) {
                reconnectCount = 0;
            }
        }
    };

    /**
     * A new instance is made for each channel by joinRtmChannel; only member joins and departures
     * affect the call.
     */
    public static class ChannelEventListener implements RtmChannelListener {

        @Override
        public void onMemberCountUpdated(int i) {
            Logger.debug("RtmChannelListenerImpl","onMemberCountUpdated i=" + i);
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {
            Logger.debug("RtmChannelListenerImpl","onAttributesUpdated list size:" + list.size());
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            Logger.debug("RtmChannelListenerImpl","onMessageReceived ");
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) { }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) { }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            Logger.debug("RtmChannelListenerImpl","onMemberJoined "
                    + " userId:" + rtmChannelMember.getUserId());
            // A member other than ourselves joining during an incoming call counts as acceptance,
            // and that member's id must be numeric.
            if (VoipManager.getInstance().isRemoteCalling()
                    && !AccountManager.getInstance().getAccount().getUid().equals(rtmChannelMember.getUserId())) {
                CallProxy.getInstance().onCallAccepted(Integer.parseInt(rtmChannelMember.getUserId()), null);
            }
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            Logger.debug("RtmChannelListenerImpl","onMemberLeft "
                    + " userId:" + rtmChannelMember.getUserId());

            // Our own departure is ignored. Any other member leaving, or any departure when there
            // is no account, ends the call as REMOTE_HANGUP.
            if (AccountManager.getInstance().getAccount() != null
                    && rtmChannelMember.getUserId().equals(AccountManager.getInstance().getAccount().getUid())) {
                return;
            }

            CallProxy.getInstance().endCall(CallEndReason.REMOTE_HANGUP);
        }
    }

    public static class ClientEventListener implements RtmClientListener {

        /**
         * Set by setClient, which initRtm calls right after creating the client. It must be set
         * before the first connection state change.
         */
        private WeakReference<RtmClient> clientRef;

        public void setClient(RtmClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only the aborted and disconnected states pass this test. The login flag is then
            // cleared, the client is logged out, and a connected call ends as HANGUP.
            if (state != RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED
                    && (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED
                    || state == RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED)) {
                VoipManager.getInstance().setRtmLoggedIn(false);
                clientRef.get().logout(null);

                if (VoipManager.getInstance().isConnected()) {
                    CallProxy.getInstance().endCall(CallEndReason.HANGUP);
                }
            }
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, String s) {
            // A peer message ends a connected call as REMOTE_HANGUP only when its JSON names the
            // current call's channel and carries the hang-up reason. Text that is not JSON is
            // caught and printed.
            if (!TextUtils.isEmpty(rtmMessage.getText())) {
                try {
                    JSONObject jsonObject = new JSONObject(rtmMessage.getText());
                    if (jsonObject.has("channel_name")) {
                        String channelName = jsonObject.optString("channel_name");
                        // getCallBean creates an empty bean when none is set, so this lookup never
                        // dereferences null.
                        if (channelName.equals(VoipManager.getInstance().getCallBean().getChannel_name())
                                && jsonObject.has("reason")
                                && jsonObject.optInt("reason") == HangupMessageBean.REASON_HANGUP
                                && VoipManager.getInstance().isConnected()) {
                            CallProxy.getInstance().endCall(CallEndReason.REMOTE_HANGUP);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) { }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) { }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) { }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) { }

        @Override
        public void onTokenExpired() { }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) { }
    }
    // endregion

    private SurfaceView renderer;
    /**
     * Created lazily by getCallBean and replaced by setCallBean; reset does not clear it.
     */
    private VoipBean callBean;
    private RemoteInvitation remoteInvitation;
    private boolean videoMode = false;

    public VoipBean getCallBean() {
        if (callBean == null) {
            callBean = new VoipBean();
        }
        return callBean;
    }

    public void setRtmLoggedIn(boolean loggedIn) {
        this.rtmLoggedIn = loggedIn;
    }

    public void setChatRoomMicMuted(boolean mute) {
        sfApplication.getInstance().preferences.putBoolean("chat_room_miro_is_mute", mute);
        sfApplication.getInstance().preferences.commit();
    }

    public void setChatRoomSpeakerSelected(boolean speakerSelected) {
        sfApplication.getInstance().preferences.putBoolean("chat_room_speaker_is_selected", speakerSelected);
        sfApplication.getInstance().preferences.commit();
    }

    public void setVoiceEnabled(boolean enabled) {
    }

    /**
     * A free call sends no billing ticks (BaseCallController); reset clears it.
     */
    public void setFreeCall(boolean freeCall) {
        this.freeCall = freeCall;
    }

    public boolean isFreeCall() {
        return freeCall;
    }

    /**
     * Builds a new channel object with its own listener on each call. On a failed join only a log
     * is written and rtmChannelJoined stays false, so a later local cancel counts as CANCEL.
     */
    public void joinRtmChannel(final String channelName) {
        mRtmChannel = mRtmClient.createChannel(channelName, new ChannelEventListener());
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.debug(TAG, "mRtmChannel join success");
                rtmChannelJoined = true;
                // Passes the joined channel name to CallProxy once the join has been confirmed.
                CallProxy.getInstance().onMessageReceived(channelName);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.debug(TAG, "mRtmChannel join failure");
            }
        });
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    /**
     * A target_device of 2 sends only an extension message, with no inCall flag and no call log.
     * Any other value marks the session in call and logs precall.
     */
    public void startCall(VoipBean bean) {
        if (bean.getTarget_device() == 2) {
            VoipHelper.sendExtensionMessage(bean.getTarget_uid());
        } else {
            setInCall(true);
            CallLogSender.getInstance().sendCallLog(bean.getTarget_uid(), "precall", bean.getChat_type());
        }
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    /**
     * Replaces the single registered callback; null stops the forwarding of RTC events.
     */
    public void setEngineCallback(RtcEventCallback engineCallback) {
        this.engineCallback = engineCallback;
    }

    public void setRemoteUserListener(RemoteUserListener remoteUserListener) {
        this.remoteUserListener = remoteUserListener;
    }

    /**
     * Receives the RTC events that rtcEventHandler forwards while this callback is registered.
     */
    public interface RtcEventCallback {

        void onLeaveChannel2(IRtcEngineEventHandler.RtcStats stats);

        void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed);

        void onJoinChannelSuccess2(String channel, int uid, int elapsed);

        void onConnectionLost();

    }

    /**
     * The channel is left before reset clears the engine and schedules its destroy, so the leave
     * goes to the still-live engine.
     */
    public void hangup() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        reset();
    }

    /**
     * Receives remote users joining and going offline in the RTC channel while this listener is
     * registered through setRemoteUserListener.
     */
    public interface RemoteUserListener {

        void onUserJoined2(int uid);

        void onUserOffline2(int uid, int reason);
    }

    public void setRtcJoined(boolean rtcJoined) {
        this.rtcJoined = rtcJoined;
    }

    public void setCallBean(VoipBean callBean) {
        this.callBean = callBean;
    }

    public void setRemoteCalling(boolean remoteCalling) {
        this.remoteCalling = remoteCalling;
    }

    private NetworkQualityListener networkQualityListener;

    public interface NetworkQualityListener {

        void onNetworkQuality2(int uid, int txQuality, int rxQuality);

    }
}
