/*
 * Shows an incoming voice or video call as a floating overlay window and drives it until the user
 * answers, refuses or the call times out. All state is static, so one call overlay exists at a
 * time, and showCallReceipt must run first because it sets the context, call data and views every
 * other method reads. showCallReceipt inflates the view, bindViews wires its buttons and the
 * remote-disconnect listener, and startRingAnimation starts the ringing loop and a 60-second
 * timeout. Refusing, timing out or a remote hang-up go through handleCallAction, which records the
 * result and calls dismiss; accepting checks VIP status and the gold balance, then calls dismiss
 * before opening the call screen.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;
import com.zenvidor.hongyan.android.function.voicechat.callback.CallStateAdapter;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallListener;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ActionDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class VoiceChatManager extends CallStateAdapter {

    private static WindowManager windowManager;
    private static View view;        //来电提示浮窗
    private static Context context;
    private static VoipBean voipBean;

    private static CircleImageView avatarView;
    private static TextView nicknameView;
    private static TextView chatTypeView;
    private static TextView refuseButton;
    private static TextView acceptButton;

    private static ObjectAnimator ringAnimator;

    private static ActionDialog goldDialog;

    /**
     * True from startRingAnimation until dismiss; isShowing exposes it.
     */
    private static Boolean showing = false;

    /**
     * Main-looper handler that carries the 60-second timeout, the repeating ring animation and
     * remote-disconnect work; dismiss removes everything queued on it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Only REJECT calls VoipHelper.refuseInvitation and refuses the pending RTM invitation. Every
     * reason, including NO_RESPONSE and remote disconnects, then inserts a call-result message
     * with the reason's code and the call's chat type and closes the overlay. It reads the static
     * voipBean and context, so it must not run before showCallReceipt.
     */
    public static void handleCallAction(CallEndReason reason) {
        if (reason.equals(CallEndReason.REJECT)) {
            VoipHelper.refuseInvitation(voipBean);
            VoipManager.getInstance().getRtmCallManager().refuseRemoteInvitation(VoipManager.getInstance().getRemoteInvitation(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.log("jdoe", "refuseRemoteInvitation success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Logger.log("jdoe", "refuseRemoteInvitation failure:" + errorInfo.getErrorDescription());
                }
            });
        }
        VoipHelper.insertCallResultMessage(context, voipBean.getTarget_uid(), reason.getCode(), voipBean.getChat_type());
        dismiss();
    }

    static void onGoldInsufficient() {
        showGoldNotEnoughDialog();
    }


    /**
     * Asks the server for the gold balance and accepts only above 40: a balance of 41 accepts,
     * while 40 or less shows the gold dialog and leaves the overlay ringing. Before opening the
     * call screen it closes any ChatRoomActivity in the stack and turns chat room voice off if it
     * is active. A failed request does nothing, so the overlay stays up until the timeout or
     * another action.
     */
    private static void acceptCall() {
        new GoldBalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                if (response>40) {
                    if (ActivityStack.getInstance().contains(ChatRoomActivity.class.getName())) {
                        ActivityStack.getInstance().finishActivity(ChatRoomActivity.class.getName());
                    }
                    if (ChatRoomService.isVoiceActive()) {
                        ChatRoomService.setVoiceEnabled(false);
                    }
                    // dismiss runs before startIncomingCall and clears the call listener, the ring
                    // loop and the timeout, so the NO_RESPONSE runnable can no longer fire for
                    // this call.
                    dismiss();
                    SingleCallActivity.startIncomingCall(context, voipBean);
                } else {
                    onGoldInsufficient();
                }

            }

            @Override
            public void onError(ErrorCollector errorCollector) {

            }
        }).request();

    }

    public static Boolean isShowing() {
        return showing;
    }

    /**
     * The window is removed only while view is non-null, and view is nulled at the end, so a
     * second call skips removeView. Clearing all handler callbacks stops both the repeating ring
     * animation and the pending timeout, and resetting the call listener stops later disconnects
     * from reaching this overlay.
     */
    private static void dismiss() {
        ImageCropper.stop(context);
        if (view != null) {
            windowManager.removeView(view);
        }
        VoipManager.getInstance().setConnected(false);
        VoipManager.getInstance().setRemoteCalling(false);
        CallProxy.getInstance().setCallListener((CallListener) null);
        handler.removeCallbacksAndMessages(null);
        showing = false;
        view = null;
    }


    private static void startRingAnimation() {
        showing = true;
        ImageCropper.start(context, true);
        // After 60 000 ms without an answer the call ends as NO_RESPONSE; dismiss cancels this
        // runnable when the call ends earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleCallAction(CallEndReason.NO_RESPONSE);
            }
        }, 60 * 1000);
        // Each run moves the accept button up 50 px and back over 330 ms; a repeat count of 2
        // gives three passes, about 990 ms, and the runnable below restarts the animation every
        // 2000 ms until dismiss clears the handler.
        ringAnimator = ObjectAnimator.ofFloat(acceptButton, "translationY", 0.0F, -50.0F, 0.0F);
        ringAnimator.setDuration(330);
        ringAnimator.setRepeatCount(2);
        ringAnimator.setRepeatMode(ValueAnimator.REVERSE);

        handler.post(new Runnable() {
            @Override
            public void run() {
                ringAnimator.start();
                handler.postDelayed(this, 2000);
            }
        });
        ImageLoader.loadImage(voipBean.getTarget_header(), avatarView);
        // Chat type 1 selects the video background and invitation text; any other value uses the
        // voice ones.
        if (voipBean.getChat_type() == 1) {
            view.findViewById(R.id.ly_main_content).setBackground(context.getResources().getDrawable(R.drawable.bg_chat_room_phone_receipt_video));
        } else {
            view.findViewById(R.id.ly_main_content).setBackground(context.getResources().getDrawable(R.drawable.bg_chat_room_phone_receipt_voice));
        }
        // Nicknames longer than six characters are cut to six plus an ellipsis, so "abcdefgh"
        // shows as "abcdef...".
        nicknameView.setText(voipBean.getTarget_nickname().length() > 6 ? voipBean.getTarget_nickname().substring(0, 6) + "..." : voipBean.getTarget_nickname());
        chatTypeView.setText((voipBean.getChat_type() == 1 ? context.getString(R.string.str_invite_video_call2) : context.getString(R.string.str_invite_audio_call2)));

    }


    /**
     * Must run after view is inflated and before startRingAnimation, which animates acceptButton
     * and fills avatarView, nicknameView and chatTypeView.
     */
    private static void bindViews() {
        avatarView = (CircleImageView) view.findViewById(R.id.civ_avatar);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        chatTypeView = (TextView) view.findViewById(R.id.tv_chat_type);
        refuseButton = (TextView) view.findViewById(R.id.btn_refuse);
        acceptButton = (TextView) view.findViewById(R.id.btn_accept);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting needs a VIP account; a non-VIP user gets the VIP dialog and the call
                // keeps ringing.
                if (!AccountManager.getInstance().getAccountInfo().isVip()) {
                    showVipRequiredDialog();
                } else {
                    acceptCall();
                }
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCallAction(CallEndReason.REJECT);
            }
        });
        // Replaces any earlier call listener; the disconnect handling is posted to the main-looper
        // handler so the overlay window is removed on the main thread.
        CallProxy.getInstance().setCallListener(new CallStateAdapter() {
            @Override
            public void onCallDisconnected(final CallEndReason reason) {
                super.onCallDisconnected(reason);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleCallAction(reason);
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }


    /**
     * Both closing and the negative button refuse the call; the charge button opens
     * PurchaseActivity and leaves the call ringing, so the timeout still applies. The dialog is
     * attached to the current top activity rather than to the stored context.
     */
    private static void showGoldNotEnoughDialog() {
        goldDialog = ActionDialog.create(ActivityStack.getInstance().getCurrentActivity(), new ActionDialog.ActionDialogListener() {
            @Override
            public void onNegativeClick(ActionDialog dialog, View v) {
                handleCallAction(CallEndReason.REJECT);
            }

            @Override
            public void onPositiveClick(ActionDialog dialog, View v) {
                PurchaseActivity.start(context, 1, 201);
            }

            @Override
            public void onCloseClick(ActionDialog dialog, View v) {
                handleCallAction(CallEndReason.REJECT);
            }
        });
        goldDialog.setBackgroundResource(R.drawable.bg_welcome_dialog_shape);
        goldDialog.setTitle(context.getString(R.string.title_gold_not_enough));
        goldDialog.setTitleColor(context.getResources().getColor(R.color.primary_text_color));
        goldDialog.setNegativeButton(context.getResources().getColor(R.color.primary_text_color), context.getString(R.string.str_look_again), R.drawable.bg_negative_btn);
        goldDialog.setPositiveButton(context.getResources().getColor(R.color.white), context.getString(R.string.title_go_to_charge), R.drawable.bg_welcome_btn);
        goldDialog.setContentColor(context.getResources().getColor(R.color.primary_text_color));
        goldDialog.setIcon(R.drawable.ic_dialog_info_fail);
        goldDialog.setContent(context.getString(R.string.str_call_fail_content));
        goldDialog.show();
    }

    /**
     * Same choices as the gold dialog: closing or the negative button refuses the call, and the
     * positive button opens PurchaseActivity while the overlay keeps ringing.
     */
    private static void showVipRequiredDialog() {
        ActionDialog dialog = ActionDialog.create(ActivityStack.getInstance().getCurrentActivity(), new ActionDialog.ActionDialogListener() {
            @Override
            public void onNegativeClick(ActionDialog dialog, View v) {
                handleCallAction(CallEndReason.REJECT);
            }

            @Override
            public void onPositiveClick(ActionDialog dialog, View v) {
                PurchaseActivity.start(context, 0, 111);
            }

            @Override
            public void onCloseClick(ActionDialog dialog, View v) {
                handleCallAction(CallEndReason.REJECT);
            }
        });
        dialog.setTitle(context.getString(R.string.title_open_vip));
        dialog.setContent(context.getString(R.string.str_vip_fail_content));
        dialog.show();
    }

    /**
     * Stores the context and call for the other static methods; the order inflate, bindViews,
     * addView, startRingAnimation must hold because each step uses what the one before set up.
     */
    public static void showCallReceipt(Context context, VoipBean voipBean) {
        VoiceChatManager.context = context;
        VoiceChatManager.voipBean = voipBean;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Android O and later need TYPE_APPLICATION_OVERLAY for a window drawn over other apps;
        // older versions use TYPE_PHONE.
        param.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        //FLAG_NOT_FOCUSABLE    悬浮窗口不获取按键焦点
        //FLAG_NOT_TOUCH_MODAL  悬浮窗口之外的触摸事件交给后面的窗口处理
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        param.format = PixelFormat.TRANSLUCENT;
        param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.LEFT | Gravity.BOTTOM;
        view = LayoutInflater.from(context).inflate(R.layout.layout_chat_room_phone_receipt, null);

        // With bottom-left gravity, x 0 puts the overlay at the left edge and y is measured up
        // from the bottom, so 183 dp lifts it above the screen bottom.
        param.x = 0;
        param.y = DensityUtils.dpToPx(183.0f);
        bindViews();
        windowManager.addView(view, param);
        startRingAnimation();

    }
}
