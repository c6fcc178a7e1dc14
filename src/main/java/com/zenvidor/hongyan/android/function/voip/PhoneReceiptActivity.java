/*
 * Shows an incoming-call screen for either a real call (VoipBean) or a fake call, read from the
 * launching intent, and fills the avatar, name and voice/video label from whichever is present.
 * During creation it starts a one-second tick that closes the screen after 60 ticks, loops a
 * ringtone, and asks for a live stream for the caller's uid to play in the background video view.
 * Accepting a real call checks camera and microphone permission, then fetches the gold balance to
 * choose the call screen, a server-side call or the charge screen; accepting a fake call shows a
 * gold or VIP dialog. Closing through the overridden finish stops the tick and ringtone, writes a
 * call-result message and clears the VoipManager flags.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;
import com.zenvidor.hongyan.android.function.live.bean.LiveMatchBean;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.request.LiveMatchRequest;
import com.zenvidor.hongyan.android.utils.ImageUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.ActionDialog;
import com.joooonho.SelectableRoundedImageView;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.util.List;

public class PhoneReceiptActivity extends IActivity {

    /**
     * Static, so every instance of this screen shares the handler; each screen keeps its own task.
     */
    private static Handler handler = new Handler();
    /**
     * Created in startTimeout and reposts itself on the shared handler; finish removes it so a
     * closed screen stops ticking.
     */
    private Runnable timeoutTask;
    /**
     * Null until playRingtone and again after releaseRingtone, which is why releaseRingtone checks
     * for null.
     */
    private MediaPlayer ringPlayer;
    private SelectableRoundedImageView avatarView;
    private ImageView bgView;
    /**
     * When non-null this takes precedence over fakeCallBean in bindCallInfo, acceptCall and
     * notifyCallResult.
     */
    private VoipBean voipBean;
    /**
     * Read by bindCallInfo whenever voipBean is null, so the intent must carry one of the two
     * extras.
     */
    private ExtentionValue.FakeCallValueBean fakeCallBean;
    private TextView nicknameView;
    private TextView rejectButton, receiptButton;
    private TextView phoneTypeView;
    /**
     * Set in bindCallInfo and compared with the MediaType codes to pick labels and dialog texts;
     * fake calls are forced to the video code.
     */
    private int chatType;
    private KSYTextureView videoView;
    /**
     * Counts ticks of timeoutTask; reaching 60 finishes the screen.
     */
    private int elapsedSeconds = 0;
    /**
     * Stays -1 until the user acts; acceptCall sets 1 and rejectCall sets 2. notifyCallResult only
     * tests for 2, so a timeout (-1) and an accept (1) record the same result.
     */
    private int callAction = -1;
    /**
     * Filled in bindCallInfo and sent by fetchStreamUrl, so bindCallInfo has to run first, as
     * onCreate does.
     */
    private String targetUid;
    /**
     * Insufficient-gold dialog, built once and reused; only its message text is set again on each
     * show.
     */
    private ActionDialog dialog;

    /**
     * Clearing the field after release makes a second call do nothing, so finish can call this
     * whatever the player's state.
     */
    private void releaseRingtone() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_receipt:
                    acceptCall();
                    break;
                case R.id.btn_reject:
                    rejectCall();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after setContentView, since every view here comes from that layout.
     */
    private void initView() {
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        phoneTypeView = (TextView) findViewById(R.id.tv_phone_type);
        avatarView = (SelectableRoundedImageView) findViewById(R.id.beauty_avatar);
        bgView = (ImageView) findViewById(R.id.iv_bg);
        videoView = (KSYTextureView) findViewById(R.id.video_view);
        receiptButton = (TextView) findViewById(R.id.btn_receipt);
        rejectButton = (TextView) findViewById(R.id.btn_reject);
        rejectButton.setOnClickListener(clickListener);
        receiptButton.setOnClickListener(clickListener);
        videoView = (KSYTextureView) findViewById(R.id.video_view);
    }

    /**
     * Requests the gold balance and routes the call from the response. With free calls left and a
     * source other than the server code, the call screen opens whatever the balance; otherwise a
     * balance at or above the price starts the call, and a lower one opens the charge screen while
     * this screen keeps ringing. Example: no free calls, price 20, balance 15, chat_type 0 →
     * charge screen with the voice tip.
     */
    private void showLoadingDialog() {

        new GoldBalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // onDestroy clears voipBean, so a response that lands after the screen is gone
                // does nothing here.
                if (voipBean == null) return;
                if (AccountManager.getInstance().getRemainFreeCall() > 0 && voipBean.getSource() != ChatScene.VOIP_CALL_SERVER.getCode()) {
                    SingleCallActivity.startIncomingCall(PhoneReceiptActivity.this, voipBean);
                    VoipManager.getInstance().setRemoteCalling(true);
                    finish();
                    return;
                }

                if (count >= voipBean.getPrice()) {
                    // The server-source path starts the call through VoipCallHelper and, unlike
                    // the other path, does not finish this screen.
                    if (voipBean.getSource() == ChatScene.VOIP_CALL_SERVER.getCode()) {
                        VoipCallHelper.startBeautyCall(PhoneReceiptActivity.this, voipBean, 206);
                    } else {
                        SingleCallActivity.startIncomingCall(PhoneReceiptActivity.this, voipBean);
                        VoipManager.getInstance().setRemoteCalling(true);
                        finish();
                    }
                } else {
                    int tipType = R.string.tips_charge_hongyanbi_voip;
                    // Type 0 gets the voice tip; any other value gets the video tip.
                    if (voipBean.getChat_type() != 0) {
                        tipType = R.string.tips_charge_hongyanbi_voip_video;
                    }
                    ChargeActivity.startWithSceneAndTip(PhoneReceiptActivity.this, 3, tipType);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                // On failure the screen stays open and keeps ringing.
                ToastUtils.showToast(error.getMessage());
            }
        }).send();
    }

    /**
     * Real calls need both camera and record-audio permission before the balance check. Fake calls
     * first require a paying user (otherwise the gold dialog) and then VIP (otherwise the VIP
     * dialog). callAction becomes 1 even if a later step stops.
     */
    private void acceptCall() {
        callAction = 1;
        if (voipBean != null) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                PermissionUtils utils = PermissionUtils.with(new String[]{Manifest.permission_group.CAMERA});
                utils.setListCallback(new PermissionUtils.ListCallback() {
                    @Override
                    public void onAllGranted(List<String> grantedList) {
                        // At least two entries must come back granted; a single grant leaves the
                        // call waiting.
                        if (grantedList.size() >= 2) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSomeDenied(List<String> deniedList, List<String> foreverDeniedList) {
                        // Any denial only shows a toast; the screen keeps ringing until timeout or
                        // a button press.
                        ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                    }

                });
                utils.request();
            } else {
                showLoadingDialog();
            }
        } else if (fakeCallBean != null) {
            if (!AccountManager.getInstance().isPayingUser()) {
                showInsufficientGoldDialog();
                return;
            }
            if (!AccountManager.getInstance().getAccountInfo().isVip()) {
                showVipDialog();
            }
        }
    }


    /**
     * Only a real call has an invitation to refuse. callAction is set before finish so
     * notifyCallResult records the rejection.
     */
    private void rejectCall() {
        if (voipBean != null) {
            VoipHelper.refuseInvitation(voipBean);
        }
        callAction = 2;
        finish();
    }

    /**
     * Only the first match's RTMP URL is played; a null or empty list, an error, or a response
     * after finishing leaves the video view untouched.
     */
    private void fetchStreamUrl() {
        LiveMatchRequest request = new LiveMatchRequest(new SecureRequest.ResponseListener<List<LiveMatchBean>>() {
            @Override
            public void onSuccess(List<LiveMatchBean> result) {
                if (isFinishing()) return;
                if (result == null || result.size() <= 0) {
                    return;
                }
                LiveMatchBean bean = result.get(0);

                playVideo(bean.getRtmpUrl());
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        }, targetUid);
        request.execute();
    }

    private void bindCallInfo() {
        // The tick and ringtone start before the views are filled.
        startTimeout();
        String avatar, nickname;
        if (voipBean != null) {
            avatar = voipBean.getTarget_header();
            nickname = voipBean.getTarget_nickname();
            chatType = voipBean.getChat_type();
            targetUid = voipBean.getTarget_uid();
        } else {
            // Reached only when voipBean is null, so fakeCallBean must be present.
            avatar = fakeCallBean.getHeader();
            nickname = fakeCallBean.getName();
            chatType = MediaType.VIDEO.getCode();
            targetUid = fakeCallBean.getBeautyUid();
        }

        nicknameView.setText(nickname + " ");
        // The background gets the avatar URL with "?" appended, through ImageLoader rather than
        // ImageUtils.
        ImageLoader.getInstance().displaySized(avatar + "?", bgView, 6, 3);
        ImageUtils.displayImage(avatar, avatarView);
        // Any code other than AUDIO, including the forced fake-call code, gets the video label.
        if (chatType == MediaType.AUDIO.getCode()) {
            phoneTypeView.setText(getString(R.string.title_voip_invite_voice));
        } else {
            phoneTypeView.setText(getString(R.string.title_voip_invite_video));
        }

    }

    /**
     * Called from finish. Writes result code 2 for a rejection and 11 for anything else; fake
     * calls pass media type 1 and real calls pass their own chat_type.
     */
    private void notifyCallResult() {
        if (fakeCallBean != null) {
            if (callAction == 2) {
                VoipHelper.insertCallResultMessage(this, fakeCallBean.getBeautyUid(), 2, 1);
            } else {
                VoipHelper.insertCallResultMessage(this, fakeCallBean.getBeautyUid(), 11, 1);
            }
        } else if (voipBean != null) {
            if (callAction == 2) {
                VoipHelper.insertCallResultMessage(this, voipBean.getTarget_uid(), 2, voipBean.getChat_type());
            } else {
                VoipHelper.insertCallResultMessage(this, voipBean.getTarget_uid(), 11, voipBean.getChat_type());
            }
        }
    }

    private void playRingtone() {
        // Loops until releaseRingtone stops it.
        ringPlayer = MediaPlayer.create(this, R.raw.ring_invitecall);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    private void showInsufficientGoldDialog() {
        // The listener built with the dialog captures this value, so it comes from the first call;
        // chatType is not changed after bindCallInfo.
        final boolean isAudio = chatType == MediaType.AUDIO.getCode();
        if (dialog == null) {
            dialog = ActionDialog.create(this, new ActionDialog.ActionDialogListener() {
                @Override
                public void onNegativeClick(ActionDialog dialog, View view) {
                    // Every button closes the screen; the positive button first opens the charge
                    // screen.
                    finish();
                }

                @Override
                public void onPositiveClick(ActionDialog dialog, View view) {
                    int tipType = R.string.tips_charge_hongyanbi_voip;
                    if (!isAudio) {
                        tipType = R.string.tips_charge_hongyanbi_voip_video;
                    }
                    ChargeActivity.startWithSceneAndTip(PhoneReceiptActivity.this, 3, tipType);
                    finish();
                }

                @Override
                public void onCloseClick(ActionDialog dialog, View view) {
                    finish();
                }
            });
            dialog.setBackgroundRes(R.drawable.bg_welcome_dialog_shape);
            dialog.setTitleText(getString(R.string.title_gold_not_enough));
            dialog.setTitleColor(getResources().getColor(R.color.primary_text_color));
            dialog.setNegativeButton(getResources().getColor(R.color.primary_text_color), getString(R.string.str_look_again), R.drawable.bg_negative_btn);
            dialog.setPositiveButton(getResources().getColor(R.color.white), getString(R.string.title_go_to_charge), R.drawable.bg_welcome_btn);
            dialog.setMessageColor(getResources().getColor(R.color.primary_text_color));
            dialog.setIconRes(R.drawable.ic_dialog_info_fail);
        }
        dialog.setMessageText(getString(R.string.str_call_fail_content));
        // Skips showing once the screen is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Built anew on each call. Negative and close go through rejectCall, so the result is recorded
     * as a rejection; the positive button opens purchase and records the accept.
     */
    private void showVipDialog() {
        final boolean isVideoCall = chatType == MediaType.VIDEO.getCode();
        ActionDialog dialog = ActionDialog.create(this, new ActionDialog.ActionDialogListener() {
            @Override
            public void onNegativeClick(ActionDialog dialog, View view) {
                rejectCall();
            }

            @Override
            public void onPositiveClick(ActionDialog dialog, View view) {
                PurchaseActivity.start(PhoneReceiptActivity.this, 0, 111);
                finish();
            }

            @Override
            public void onCloseClick(ActionDialog dialog, View view) {
                rejectCall();
            }
        });
        dialog.setTitleText(getString(R.string.title_open_vip));
        dialog.setMessageText(getString(isVideoCall ? R.string.str_vip_fail_content : R.string.str_vip_fail_content_audio));
        dialog.show();
    }

    // Rings for up to 60 seconds, then closes the screen.
    private void startTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (elapsedSeconds >= 60) {
                    finish();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs as soon as the handler reaches it, so with 1000 ms gaps the 60th
        // tick falls about 59 seconds after start.
        handler.post(timeoutTask);
        playRingtone();
    }

    @Override
    public void finish() {
        // Removing the tick first stops it from calling finish again while this finish runs.
        handler.removeCallbacks(timeoutTask);
        notifyCallResult();
        releaseRingtone();
        // Both VoipManager flags are cleared whichever way the screen closes through finish.
        VoipManager.getInstance().setRemoteCalling(false);
        VoipManager.getInstance().setConnected(false);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_receipt);
        // The extras must be read before initView and bindCallInfo use them.
        voipBean = (VoipBean) getIntent().getSerializableExtra("voipbean");
        fakeCallBean = (ExtentionValue.FakeCallValueBean) getIntent().getSerializableExtra("fakecallbean");
        initView();
        bindCallInfo();
        fetchStreamUrl();
    }

    @Override
    protected void onDestroy() {
        // Releases the stream player; clearing the beans makes a late balance response return
        // early.
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        voipBean = null;
        fakeCallBean = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are not passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the view, then configures and prepares the stream asynchronously. An IOException is
     * only printed, which leaves the view visible; looping is set either way.
     */
    private void playVideo(String rtmpUrl) {
        videoView.setVisibility(View.VISIBLE);

        try {
            videoView.setBufferTimeMax(2.0f);
            videoView.setTimeout(5, 30);
            videoView.setDataSource(rtmpUrl);
            videoView.setVideoScalingMode(2);
            videoView.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoView.setLooping(true);
    }

    public static void launch(Context context, VoipBean voipBean) {
        Intent intent = new Intent(context, PhoneReceiptActivity.class);
        // A new task is needed when the caller's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("voipbean", voipBean);
        context.startActivity(intent);
    }


    /**
     * Same launch as launch, but carries the fake-call extra instead.
     */
    public static void launchFakeCall(Context context, ExtentionValue.FakeCallValueBean fakeCallBean) {
        Intent intent = new Intent(context, PhoneReceiptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fakecallbean", fakeCallBean);
        context.startActivity(intent);
    }

}
