/*
 * Full-screen screen that runs one person-to-person voice or video call, either as an incoming
 * call, an outgoing call, or a call found through quick matching. onCreate reads the intent extras
 * and picks one audio or one video controller in initControllers. It then either starts the call
 * at once or waits for QuickMatchView to report a matched partner. Callbacks from CallProxy
 * (onRemoteEvent, onMessageReceived, onCallProgress, onCallDisconnected) move the call forward,
 * and the flags disconnectHandled, connectHandled and noResponse stop a step from running twice.
 * An ended call goes through onCallStarted into a VIP prompt or endCallWithReason, which reports
 * the record and then finishes or restarts matching. A scrolling broadcast banner is loaded no
 * more than once per minute through the shared BroadcastManager queue.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.MessageHolder;
import com.zenvidor.hongyan.android.common.bean.HangupEvent;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.VipDialog;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.gift.GiftAnimationController;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.live.bean.BalanceChangedEvent;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BroadcastRequest;
import com.zenvidor.hongyan.android.function.recommend.broadcast.BroadcastManager;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.bean.CallDisconnectEvent;
import com.zenvidor.hongyan.android.function.voip.bean.CallInfoBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.callbilling.CallRecordManager;
import com.zenvidor.hongyan.android.function.voip.callbilling.ChargingManager;
import com.zenvidor.hongyan.android.function.voip.controller.BaseCallController;
import com.zenvidor.hongyan.android.function.voip.controller.VoipCallPageController;
import com.zenvidor.hongyan.android.function.voip.controller.VoipVoiceCallController;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.zenvidor.hongyan.android.function.voip.quickmatch.QuickMatchView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ScrollForeverTextView;
import com.opensource.svgaplayer.SVGAImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONObject;

public class SingleCallActivity extends BaseCallActivity {
    /**
     * Non-null only in the quick-match scene; while it exists, startCall skips the 60-second ring
     * timer.
     */
    private QuickMatchView quickMatchController;
    /**
     * Comes from the intent, is null in quick match until onMatchSuccess, and is set back to null
     * by restartQuickMatch; many methods return early or skip work when it is null.
     */
    private VoipBean voipBean;
    private SVGAImageView svgaView;



    private Context context;
    private boolean isPick;
    private int callSource;
    private int callStatus = 0;
    /**
     * Chooses the controller in initControllers: the audio code creates only audioController, and
     * any other value creates only videoController.
     */
    private int mediaType = MediaType.VIDEO.getCode();
    private VoipCallPageController videoController;
    private VoipVoiceCallController audioController;
    private GiftAnimationController giftController;
    private ScrollForeverTextView msgTextView;
    private View msgLayout;
    private MediaPlayer ringPlayer;
    private BroadcastRequest broadcastRequest;
    private VipDialog vipDialog;

    /**
     * Every runnable here is posted from activity code and runs on this handler's looper;
     * onDestroy clears all of them at once.
     */
    private Handler handler2 = new Handler();
    private Runnable ringRunnable;
    /**
     * Counts ringRunnable ticks, one per second from the first tick.
     */
    private int ringSeconds = 0;
    /**
     * First reason accepted by onCallDisconnected; onCallStarted and onResume read it later to end
     * the call.
     */
    private CallEndReason disconnectReason;
    /**
     * Lets onCallDisconnected act only once per call; onMatchSuccess clears it so the next matched
     * call can end again.
     */
    private boolean disconnectHandled = false;
    /**
     * Set once and never cleared, so releaseResources does its work at most once per activity.
     */
    private boolean cleanedUp = false;
    // 是否取消快速匹配视频
    private boolean cancelled = false;
    // 匹配超时
    private boolean noResponse = false;
    /**
     * Makes onRemoteEvent join channels only once; restartQuickMatch clears it for the next match.
     */
    private boolean connectHandled = false;
    /**
     * Starts at 0, so the first loadBroadcasts call always passes the interval check.
     */
    private long lastBroadcastTime=0L;
    private boolean firstBroadcast=true;
    /**
     * True while the banner has nothing to scroll; a successful load then starts showNextBroadcast
     * itself.
     */
    private boolean broadcastEmpty = true;
    /**
     * Equals 60000 ms, the minimum gap between two broadcast loads.
     */
    private int broadcastIntervalMs=1*60*1000;
    /**
     * Fixed collapsed height that is restored when a non-expanded broadcast follows an expanded
     * one.
     */
    private int broadcastHeight;
    private boolean broadcastExpanded = false;
    private int peerUid;
    private String targetUid;
    private View singleCallLayout;


    /**
     * Delayed retry target used by loadBroadcasts when a load comes too soon after the last one.
     */
    private Runnable broadcastRunnable=new Runnable() {
        @Override
        public void run() {

            loadBroadcasts();

        }

    };

    /**
     * Throttles loads to one per interval. For example, if the last success was 20000 ms ago, l is
     * 20000 and the load is moved to run after 40000 ms instead of now.
     */
    private void loadBroadcasts() {
        long currentTime = System.currentTimeMillis();
        long l = currentTime-lastBroadcastTime;
        if(l<broadcastIntervalMs){
            // Removing the runnable before posting it again keeps at most one pending copy of it.
            handler2.removeCallbacks(broadcastRunnable);
            handler2.postDelayed(broadcastRunnable,broadcastIntervalMs-l);
            return;
        }
        // The request and its listener are built once and reused; the listener reads and writes
        // the activity fields directly.
        if(broadcastRequest==null){

            broadcastRequest = new BroadcastRequest(new SecureRequest.ResponseListener<List<BroadcastMsg>>() {
                @Override
                public void onSuccess(List<BroadcastMsg> bean) {
                    // Only a success stamps the time, so a failed load does not reset the throttle
                    // window.
                    lastBroadcastTime = System.currentTimeMillis();
                    if (bean != null && bean.size() > 0) {
                        msgLayout.setVisibility(View.VISIBLE);
                        BroadcastManager.getInstance().addAll(bean);
                    }
                    // Display starts here only on the first load or when the banner has run dry;
                    // otherwise the onScrollEnd chain pulls the next item.
                    if(firstBroadcast||broadcastEmpty){
                        showNextBroadcast();
                        firstBroadcast=false;
                    }
                }

                @Override
                public void onError(final ErrorCollector errorCollector) {

                    // Retries after a full interval. The retry is a separate Runnable, so
                    // removeCallbacks(broadcastRunnable) does not cancel it.
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBroadcasts();
                        }
                    },broadcastIntervalMs);

                }
            });
        }
        // Skips posting while the request reports that it has already been sent.
        if(!broadcastRequest.isRequested()){
            broadcastRequest.post();
        }
    }

    /**
     * Starts the call once voipBean is known, either from the intent or from a quick match.
     */
    private void startCall() {
        // Quick match uses its own timeout through onMatchTimeout instead of this ring timer.
        if (quickMatchController == null) {
            startRingTimer();
        }
        // 主叫状态, 播放铃声
        if (callStatus == CallState.OUTGOING.getCode()) {
            playOutgoingRing();
            connectCall(voipBean);
        } else {
            mediaType = voipBean.getChat_type();
            // 开始通话
            if (videoController != null) {
                videoController.setupCall(peerUid, voipBean, targetUid);
            }
            if (audioController != null) {
                audioController.setupCall(peerUid, voipBean, targetUid);
            }
        }
    }

    /**
     * The first tick runs right away and then every 1000 ms, so tick 30 comes about 29 s later and
     * shows a tip. Tick 60 comes at about 59 s and ends the call: NO_RESPONSE for an incoming
     * call, and REMOTE_NO_RESPONSE otherwise.
     */
    private void startRingTimer() {
        ringRunnable = new Runnable() {
            @Override
            public void run() {
                ringSeconds++;
                Logger.d("hhq", "ring time runnable time:" + ringSeconds);
                if (ringSeconds==30){
                    ImageCropper.showTip( getString( R.string.str_please_call_later ) );
                }
                // Once the count reaches 60 the runnable stops posting itself; onMessageReceived
                // and releaseResources can remove it earlier.
                if (ringSeconds >= 60) {
                    if (callStatus == CallState.INCOMING.getCode()) {
                        onCallDisconnected(CallEndReason.NO_RESPONSE);
                    } else {
                        onCallDisconnected(CallEndReason.REMOTE_NO_RESPONSE);
                    }
                } else {
                    handler2.postDelayed(this, 1000);
                }
            }
        };
        handler2.post(ringRunnable);
    }

    /**
     * Takes the head of the shared broadcast queue and scrolls it. An empty queue hides the banner
     * and asks for more messages.
     */
    private void showNextBroadcast() {
        if(BroadcastManager.getInstance().getBroadcasts()==null || BroadcastManager.getInstance().getBroadcasts().size()<=0){
            requestBroadcast();
            msgLayout.setVisibility(View.GONE);
            broadcastEmpty = true;
        }else{
            // When exactly 5 items are left, more are requested before the head is taken;
            // loadBroadcasts still applies its one-minute throttle.
            if(BroadcastManager.getInstance().getBroadcasts().size()==5){
                requestBroadcast();
            }
            BroadcastMsg bean = BroadcastManager.getInstance().getBroadcasts().remove(0);
            msgTextView.setText(Html.fromHtml(bean.getContent()));
            msgTextView.start();
            broadcastEmpty = false;
            // Style 1 switches the banner to wrap-content height with a repeating background, and
            // any other style goes back to the fixed height. The layout is changed only when the
            // state flips.
            boolean ext = (bean.getExt()!=null && bean.getExt().getStyle()==1);
            if(!broadcastExpanded && ext){
                broadcastExpanded=true;
                ViewGroup.LayoutParams lp = msgLayout.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgLayout.setBackgroundResource(R.drawable.recommend_msg_bg_repeat);
                msgLayout.setLayoutParams(lp);
            }else if(broadcastExpanded && !ext){
                broadcastExpanded=false;
                ViewGroup.LayoutParams lp = msgLayout.getLayoutParams();
                lp.height = broadcastHeight;
                msgLayout.setBackgroundColor(ResourceUtils.getColor2(R.color.transparent_black_fifty_percent));
                msgLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Releases the ring, controllers and listeners before finishing; cleanedUp keeps the later
     * call from onDestroy from doing it again.
     */
    @Override
    public void finish() {
        Logger.d("hhq", "on finish");
        releaseResources();
        super.finish();
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests after content has been added.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.activity_singlecall);
        // Clears the engine callback and turns off chat-room voice before this call takes over.
        VoipManager.getInstance().setEngineCallback(null);
        ChatRoomService.setVoiceEnabled(false);

        if (ActivityStack.getInstance().contains(PhoneReceiptActivity.class.getName())) {
            ActivityStack.getInstance().remove(PhoneReceiptActivity.class.getName());
        }

        // Registers this activity for call callbacks; releaseResources unregisters it.
        CallProxy.getInstance().setCallListener(this);
        VoipManager.getInstance().setConnected(true);
        context = this;
        singleCallLayout = findViewById( R.id.layout_singlecall );

        isPick =  getIntent().getBooleanExtra("isPick",false);
        voipBean = (VoipBean) getIntent().getSerializableExtra("voipBean");
        peerUid = voipBean != null ? voipBean.getUid() : 0;

        // Defaults to OUTGOING, so a quick-match launch without this extra starts in the caller
        // state.
        callStatus = getIntent().getIntExtra("callStatus", CallState.OUTGOING.getCode());

        callSource = getIntent().getIntExtra("callSourceId", 0);
        if (voipBean != null) {
            targetUid = voipBean.getTarget_uid();
            mediaType = voipBean.getChat_type();
        }else{
            // 此时处于快速匹配场景
            if (callSource == ChatScene.QUICK_MATCH.getCode()){
                mediaType = getIntent().getIntExtra( "media_type" , 0);
            }
        }
        // Code 1 and code 0 each end the call with their own reason; any other code only shows the
        // toast.
        ChargingManager.getInstance().setErrorListener(new ChargingManager.ChargingErrorListener() {
            @Override
            public void onChargingResult(int code, String msg) {
                ToastUtils.showToast(msg);
                // 1计费失败,0金额不足
                if (code == 1) {
                    onCallDisconnected(CallEndReason.CHARGING_FAILURE);
                } else if (code == 0) {
                    onCallDisconnected(CallEndReason.INSUFFICIENT_BALANCE);
                }
            }
        });
        msgTextView = (ScrollForeverTextView)findViewById(R.id.msg_text);
        msgTextView.setOnScrollEndListener(new ScrollForeverTextView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                showNextBroadcast();
            }
        });
        // The banner width is the screen width minus 51 dp. For example, 1080 px at density 3
        // gives 1080 − 153 = 927 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int msgWidth = screenWidth - DensityUtils.dpToPx(51.0F);
        msgTextView.setMaxViewWidth(msgWidth);
        msgTextView.setMinWidth(msgWidth);
        broadcastHeight = this.getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height_v2);
        msgLayout =  findViewById(R.id.msg_layout);
        svgaView = (SVGAImageView)findViewById(R.id.svg_img);
        giftController = new GiftAnimationController( context, svgaView);
        // Runs last because it may start the call, which needs the views and controllers set up
        // above.
        initControllers();
    }


    /**
     * Calls releaseResources again in case finish was never called, then drops the singleton
     * listeners so they do not hold this activity.
     */
    @Override
    protected void onDestroy() {
        Logger.d("hhq", "onDestroy"+this);
        releaseResources();
        CallRecordManager.getInstance().setResultListener(null);
        ChargingManager.getInstance().setErrorListener(null);
        // Cancels every pending runnable: the ring timer, broadcast loads and retries, and the
        // onResume check.
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Event-bus handler that passes gift messages to every animation path that exists; other
     * message content is only logged.
     */
    public void onEventMainThread(MessageHolder holder) {
        Logger.d("hhq", "message:" + holder.getMessage().getContent() );
        if (holder.getMessage().getContent() instanceof VoipGiftMessage) {
            Message message = holder.getMessage();
            // 1V1礼物
            if (videoController != null&&videoController.getAnimationController()!=null) {
                videoController.getAnimationController().addAnimation(message);
            }
            if (audioController != null&&audioController.getAnimationController()!=null) {
                audioController.getAnimationController().addAnimation(message);
            }
            if (giftController != null) {
                giftController.play(message);
            }
        }
    }

    /**
     * Back is consumed, so the screen can close only through hangup, the timeouts or the dialog
     * flow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        //  屏蔽返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stops and releases the ring when the screen is hidden; onResume does not start it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRing();
    }

    /**
     * 500 ms after coming back, ends the call with the stored reason when a VIP dialog was
     * created, no payment is in progress, and a reason exists. Quick-match calls and a null
     * voipBean are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vipDialog!=null&&!PaymentHandler.isProcessing()&&disconnectReason!=null) {
                    if (voipBean != null && voipBean.getSource()!= ChatScene.QUICK_MATCH.getCode()) {
                        endCallWithReason(disconnectReason);
                    }
                }
            }
        }, 500);
    }


    /**
     * Does its work only on the first call. VoipManager.reset runs on a new background thread, and
     * the chat-room service is restarted when the chat room is still connected.
     */
    private void releaseResources() {
        if (!cleanedUp) {
            cleanedUp = true;
            stopRing();
            handler2.removeCallbacks(ringRunnable);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VoipManager.getInstance().reset();
                }
            }).start();

            if (ChatRoomManager.getInstance().isConnected()) {
                ChatRoomService.startWithStatus(context, true, false);
            }
            if (videoController != null) {
                videoController.release();
            }
            if (audioController != null) {
                audioController.release();
            }
            CallProxy.getInstance().setCallListener(null);
            ChargingManager.getInstance().setErrorListener(null);
        }
    }

    /**
     * Creates exactly one controller for the media type. A quick match then waits for its
     * listener, and every other scene starts the call at once.
     */
    private void initControllers() {
        if (mediaType == MediaType.AUDIO.getCode()) {
            audioController = new VoipVoiceCallController(this, callStatus,singleCallLayout);
        } else {
            videoController = new VoipCallPageController(this, callStatus,singleCallLayout);
            msgTextView.setScrollSpeed(4);
        }
        if (callSource == ChatScene.QUICK_MATCH.getCode()){
            quickMatchController = new QuickMatchView( this, mediaType, singleCallLayout,isPick );
            if (mediaType == MediaType.VIDEO.getCode()){
                quickMatchController.setFaceListener( new QuickMatchView.FaceToggleListener() {
                    @Override
                    public void onFaceToggled(boolean frontCam) {
                        // Passes the toggle flag straight to the video controller's mute setting.
                        videoController.setVideoMuted( frontCam);
                    }
                } );
            }
            quickMatchController.setMatchListener( new QuickMatchView.MatchListener() {
                @Override
                public void onMatchSuccess(VoipBean bean) {
                    SingleCallActivity.this.voipBean = bean;
                    callStatus=  CallState.OUTGOING.getCode();
                    noResponse = false;
                    disconnectHandled=false;
                    startCall();
                }

                @Override
                public void onMatchTimeout() {
                    // Setting noResponse makes onRemoteEvent ignore late remote events for this
                    // match.
                    noResponse = true;
                    onCallDisconnected( CallEndReason.QUICK_MATCH_NO_RESPONSE);
                }

                @Override
                public void onMatchCancel() {
                    cancelled = true;
                    onCallDisconnected(CallEndReason.CANCEL);
                }
            } );

        }else{
            startCall();
        }
    }

    /**
     * Starts another match only when the RTC channel was never joined. It gives up when there is
     * no match bean or no remaining count. disconnectHandled stays set until the next
     * onMatchSuccess.
     */
    private void restartQuickMatch() {
        if (quickMatchController != null&& !VoipManager.getInstance().isRtcJoined()) {
            handler2.post( new Runnable() {
                @Override
                public void run() {
                    if (quickMatchController.getMatchBean()==null) {
                        return;
                    }
                    if (quickMatchController.getMatchBean().getRemain_count()<=0) {
                        return;
                    }
                    connectHandled=false;
                    voipBean = null;
                    quickMatchController.stopMatch( false );
                    quickMatchController.startMatch();
                }
            } );
        };
    }

    /**
     * Loops the outgoing ring until stopRing runs.
     */
    private void playOutgoingRing() {
        ringPlayer = MediaPlayer.create(this, R.raw.voip_outgoing_ring);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    public void requestBroadcast(){
        loadBroadcasts();
    }


    /**
     * If stop throws IllegalStateException, the player is released and replaced by a fresh one so
     * that the release below still has a valid object. The field always ends as null.
     */
    public void stopRing() {
        if (ringPlayer != null) {
            try {
                ringPlayer.stop();
            } catch (IllegalStateException e) {
                ringPlayer.release();
                ringPlayer = new MediaPlayer();
            }
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * The dialog is shown only from its success callback and only if the activity is not
     * finishing. Closing it ends the call with the given reason unless a payment is still in
     * progress; otherwise onResume handles it later.
     */
    private void showBuyVipDialog(final CallEndReason reason) {
        vipDialog = new VipDialog( context, 0, 2);
        if (!vipDialog.isShowing()) {
            vipDialog.setTitle( ResourceUtils.getString2(R.string.title_buyvip_tips_info));
            vipDialog.setSuccessListener(new VipDialog.OnSuccessListener() {
                @Override
                public void onSuccess() {
                    if (isFinishing()) {
                        return;
                    }
                    vipDialog.show();
                }

                @Override
                public void onFailure() {
                }

            });
        }
        vipDialog.setFinishListener(new VipDialog.OnFinishListener() {
            @Override
            public void onFinish() {
                if (!PaymentHandler.isProcessing()) {
                    endCallWithReason(reason);
                }
            }
        });
    }

    @Override
    public void onCallProgress(int ringSeconds) {
        // Calls the base class first, then stops quick matching with true, starts broadcast
        // loading and marks the RTC channel as joined.
        super.onCallProgress(ringSeconds);
        if (quickMatchController != null) {
            handler2.post( new Runnable() {
                @Override
                public void run() {
                    quickMatchController.stopMatch( true );

                }
            } );
        }
        requestBroadcast();
        VoipManager.getInstance().setRtcJoined(true);
        // Uses up one free call. For example, 1 becomes 0 and posts BalanceChangedEvent, while 3
        // becomes 2 and posts nothing.
        if (AccountManager.getInstance().getRemainFreeCall() > 0) {
            AccountManager.getInstance().setRemainFreeCall(AccountManager.getInstance().getRemainFreeCall() - 1);
            if (AccountManager.getInstance().getRemainFreeCall() == 0) {
                sfApplication.postEvent( new BalanceChangedEvent() );
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static void startIncomingCall(final Context context, VoipBean bean) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("voipBean", bean);
        intent.putExtra("callStatus", CallState.INCOMING.getCode());
        context.startActivity(intent);
    }

    public static void startOutgoingCall(Context context, VoipBean bean) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callStatus", CallState.OUTGOING.getCode());
        intent.putExtra("voipBean", bean);
        context.startActivity(intent);
    }

    /**
     * Handles the end of the call on the UI thread. It tells the controllers the stored reason,
     * posts CallDisconnectEvent, and then chooses between the VIP prompt and ending the call.
     */
    @Override
    public void onCallStarted() {
        super.onCallStarted();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioController != null) {
                    audioController.onCallEnded(disconnectReason );
                }
                if (videoController != null) {
                    videoController.onCallEnded(disconnectReason );
                }
                sfApplication.postEvent( new CallDisconnectEvent() );

                // The prompt appears only when the base class marks the call as ended, a bean
                // exists, the account is not VIP, and the bean has a positive limit time.
                if (SingleCallActivity.this.isCallEnded
                        && voipBean != null
                        && !AccountManager.getInstance().getAccountInfo().isVip()
                        && voipBean.getLimit_time() > 0
                ) {
                    // 通话已结束, 弹出vip提示, 释放通话资源
                    releaseResources();
                    final CommonDialog commonDialog = new CommonDialog(context);
                    String descr;
                    String okBtnDescr;
                    // A hangup uses the second set of texts; every other reason uses the first
                    // set.
                    if (disconnectReason == CallEndReason.HANGUP) {
                        descr = ResourceUtils.getString2(R.string.title_voip_freetime_usedup2);
                        okBtnDescr = ResourceUtils.getString2(R.string.title_continue_voip2);
                    } else {
                        descr = ResourceUtils.getString2(R.string.title_voip_freetime_usedup);
                        okBtnDescr = ResourceUtils.getString2(R.string.title_continue_voip);
                    }
                    commonDialog.setCanceledOnTouchOutside( false );
                    commonDialog.setDescription(descr);
                    commonDialog.setOkButton(okBtnDescr,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (commonDialog != null && commonDialog.isShowing()) {
                                        commonDialog.dismiss();
                                    }
                                    SingleCallActivity.this.showBuyVipDialog(disconnectReason);
                                }
                            });
                    // The dialog cannot be cancelled, so the OK button, which opens the buy-VIP
                    // dialog, is its only way out.
                    commonDialog.setCancelable(false);
                    commonDialog.show();
                } else {
                    // Without a bean, as when a quick match never matched, there is nothing to
                    // report, so the screen just finishes.
                    if (voipBean != null) {
                        endCallWithReason(disconnectReason );
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Another call or a quick match is starting: this call is hung up as with its hangup button.
     */
    public void onEventMainThread(HangupEvent event) {
        // Only one controller exists, so the video one is tried first and the audio one otherwise.
        if (videoController != null) {
            videoController.hangUp();
        } else if (audioController != null) {
            audioController.hangUp();
        }
    }

    /**
     * Same fan-out as for gift messages, but the SVGA player is given the bean's svg field.
     */
    public void onEventMainThread(GiftBean giftBean) {
        if (videoController != null&&videoController.getAnimationController()!=null) {
            videoController.getAnimationController().addAnimation(giftBean);
        }
        if (audioController != null&&audioController.getAnimationController()!=null) {
            audioController.getAnimationController().addAnimation(giftBean);
        }
        if (giftController != null) {
            giftController.play(giftBean.getSvg());
        }
    }

    /**
     * Reports the finished call and decides whether to finish or keep matching; it does nothing
     * without a bean.
     */
    private void endCallWithReason(CallEndReason reason) {
        if (voipBean == null) {
            return;
        }

        int callType;
        // Source 2 maps to call type 1, and every other source maps to 2.
        if (voipBean.getSource() == 2) {
            callType = 1;
        } else {
            callType = 2;
        }
        int endType = reason.getCode();
        int callTotalTime =0;
        int chargeCount =0;
        long startTime=0;
        // Duration, charge count and start time come from whichever controller exists; if neither
        // exists they stay 0.
        if (videoController != null){
            callTotalTime = videoController.getTotalTime(reason);
            chargeCount = videoController.getChargeCount(reason);
            startTime = videoController.getStartTime();
        }else if (audioController != null){
            callTotalTime = audioController.getTotalTime( reason );
            chargeCount = audioController.getChargeCount(reason);
            startTime = audioController.getStartTime();
        }
        // Source 2 reports the end with honey 0 and finishes without sending a call record.
        if (voipBean.getSource() == 2) {
            reportCallEnd(0, callType, endType, callTotalTime);
            finish();
            return;
        }else if(voipBean.getSource() == ChatScene.QUICK_MATCH.getCode()){

            // In quick match, resources are released only when the remaining count is exactly 0,
            // so that another match can follow.
            if (quickMatchController !=null && quickMatchController.getMatchBean() != null && quickMatchController.getMatchBean().getRemain_count() == 0){
                releaseResources();
            }
        } else {
            releaseResources();
        }
        // 上报计费
        final int type = callType;
        final int type2 = endType;
        final int callTotalTime2 = callTotalTime;
        int recordCode = CallRecordManager.getInstance().toCode(reason);
        // The listener on the singleton is replaced on each report and cleared in onDestroy.
        CallRecordManager.getInstance().setResultListener(new CallRecordManager.CallRecordCallback() {
            @Override
            public void onSuccess2(JSONObject bean) {
                // A null response neither reports nor finishes.
                if (bean != null) {
                    int honey = bean.optInt("honey");
                    reportCallEnd(honey, type, type2, callTotalTime2);
                    if (voipBean.getSource() != ChatScene.QUICK_MATCH.getCode()) {
                        finish();
                    }else if(voipBean.getSource() == ChatScene.QUICK_MATCH.getCode()) {
                        if (honey > 0||cancelled) {
                            // 剩余渴望值>0,或取消匹配, 退出页面
                            finish();
                        } else {
                            // Zero honey without a cancel starts the next quick match instead of
                            // closing.
                            restartQuickMatch();
                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorCollector errorCollector) {
                finish();
            }
        });
        // Sends the record; the listener set above receives the result.
        CallRecordManager.getInstance().reportCall(voipBean.getChannel_id(), voipBean.getChannel_time(), chargeCount, recordCode, startTime, callTotalTime);
    }

    /**
     * Launches without a voipBean. onCreate then takes the quick-match path with this media type,
     * and the call state defaults to OUTGOING.
     */
    public static void startQuickMatch(Context context, int mediaType) {
        Intent intent = new Intent( context, SingleCallActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "callSourceId",ChatScene.QUICK_MATCH.getCode() );
        intent.putExtra( "media_type",mediaType );
        context.startActivity(intent);
    }

    /**
     * Stores the bean, starts the call in VoipManager and sends the invitation through the
     * existing controller. It then saves a first call record with zero counts and times.
     */
    private void connectCall(VoipBean bean) {
        voipBean = bean;
        BaseCallController.CallInfoCallback callInfoCallback = new BaseCallController.CallInfoCallback() {
        };
        VoipManager.getInstance().startCall(bean);
        if (mediaType == MediaType.AUDIO.getCode()) {
            if (audioController != null) {
                audioController.sendCallInvitation(voipBean, voipBean.getTarget_uid(), callInfoCallback);
            }
        } else {
            // For video, the bean's chat type is overwritten with the current media type.
            bean.setChat_type(mediaType);
            // 主动发起通话请求
            if (videoController != null) {
                videoController.sendCallInvitation(voipBean, voipBean.getTarget_uid(), callInfoCallback);
            }
        }
        // 保存通话记录
        CallInfoBean callInfoBean = new CallInfoBean(voipBean.getChannel_id(), voipBean.getChannel_time(), 0, 0, 0L, 0);
        CallRecordManager.getInstance().saveCallRecord(callInfoBean);
    }

    /**
     * Always stops the ring, but only the first disconnect in a call goes further.
     */
    @Override
    public void onCallDisconnected(CallEndReason reason) {
        super.onCallDisconnected(reason);
        Logger.d("hhq","on disconn reason:"+reason.getCode());
        stopRing();
        if (disconnectHandled) {
            return;
        }
        disconnectHandled = true;
        disconnectReason = reason;
        // A quick-match timeout or cancel hangs up through the controller for the current media
        // type.
        if (reason == CallEndReason.QUICK_MATCH_NO_RESPONSE || ( voipBean!=null&&voipBean.getSource() == ChatScene.QUICK_MATCH.getCode() && reason == CallEndReason.CANCEL ) ){
            if (mediaType == MediaType.VIDEO.getCode()) {
                videoController.hangUp();

            } else {
                audioController.hangUp();
            }
        }
        // When the call was connected and the chat room is not, the controller leaves the
        // channels. Otherwise the signalling channel is left if it was joined, and the end flow
        // runs directly through onCallStarted.
        if (VoipManager.getInstance().isRtcJoined() && !ChatRoomManager.getInstance().isConnected()) {
            // 已接通
            if (videoController != null) {
                videoController.leaveChannels();
            } else if (audioController != null) {
                audioController.leaveChannels();
            }
        } else {
            if (VoipManager.getInstance().isRtmChannelJoined()) {
                VoipManager.getInstance().getRtmChannel().leave(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Logger.e("SingleCallActivity", "rtm channel leave err:" + errorInfo.getErrorDescription());
                    }
                });
            }
            // 未接通
            onCallStarted();
        }


    }

    /**
     * A message from the peer stops the ring and the timer; on the incoming side it also accepts
     * the invitation.
     */
    @Override
    public void onMessageReceived(String uid) {
        super.onMessageReceived(uid);
        stopRing();
        handler2.removeCallbacks(ringRunnable);
        if (callStatus == CallState.INCOMING.getCode()) {
            if (videoController != null) {
                videoController.acceptInvitation();
            } else if (audioController != null){
                audioController.acceptInvitation();
            }
        }
    }

    /**
     * Ignored once the call has disconnected, already connected, or timed out. A connected chat
     * room is removed from the stack and its voice is muted first.
     */
    @Override
    public void onRemoteEvent(int eventCode, MediaType mediaType) {
        super.onRemoteEvent(eventCode, mediaType);
        if (disconnectHandled || connectHandled ||noResponse) {
            return;
        }
        if (ChatRoomManager.getInstance().isConnected()) {
            ActivityStack.getInstance().remove( ChatRoomActivity.class.getName());
            ChatRoomService.setVoiceEnabled(false);
        }
        connectHandled = true;
        // The caller joins the signalling channel and then the media channel, while the callee
        // joins only the media channel. In video, errors from joining the media channel are
        // printed and not rethrown.
        if (this.mediaType == MediaType.AUDIO.getCode()) {
            if (callStatus == CallState.OUTGOING.getCode()) {
                // 主叫端
                audioController.joinRtmChannel();
                audioController.joinChannel();
            } else {
                audioController.joinChannel();
            }
        } else {
            if (callStatus == CallState.OUTGOING.getCode()) {
                // 主叫端
                videoController.joinRtmChannel();
                try {
                    videoController.joinChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    videoController.joinChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the end-of-call summary from the bean and the passed totals and hands it to
     * VoipHelper; it does nothing without a bean.
     */
    private void reportCallEnd(int honey, int callType, int endType, int totalTime) {
        if (voipBean != null) {
            EndCallBean bean = new EndCallBean();
            bean.setTargetId(voipBean.getTarget_uid());
            bean.setMedia_type(mediaType);
            bean.setChannel_id(voipBean.getChannel_id());
            bean.setChannel_time(voipBean.getChannel_time());
            bean.setCall_type(callType);
            bean.setEnd_type(endType);
            bean.setCall_totalTime(totalTime);
            bean.setHoney(honey);
            bean.setInvite_id(voipBean.getInviteId());
            bean.setCallSourceId(voipBean.getSource());
            bean.setLimit_time(voipBean.getLimit_time());
            Logger.d("hhq", "endcallbean:" + bean);
            VoipHelper.handleCallEnd(context, bean);
        }
    }
}
