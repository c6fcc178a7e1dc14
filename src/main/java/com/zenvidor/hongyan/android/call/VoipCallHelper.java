/*
 * Starts and ends one-to-one voice and video calls through static entry points that share state in
 * static fields. In the beauty-call path, startBeautyCall hangs up any current chat and fetches
 * the target's call info. It then checks that the target accepts the call type and that the user
 * can pay, may show a tip dialog, checks camera and microphone permissions, and finally sends an
 * invite whose response opens the outgoing call screen. In the paid path, startVoipCall checks
 * permissions and then compares the gold balance with the call price before opening the call
 * screen or a recharge dialog. forceCloseCall ends the current call only when the server's channel
 * id and time match it.
 */
package com.zenvidor.hongyan.android.call;

import android.content.Context;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.bean.HangupEvent;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatManager;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.request.VoipCallRequest;
import com.zenvidor.hongyan.android.mqtt.MatchApi;
import com.zenvidor.hongyan.android.pluginupdate.request.BeautyVoiceInfoRequest;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.ActionDialog;

import java.util.List;

public class VoipCallHelper {
    /**
     * The invite request in flight; requestInvite returns early while it is running, so only one
     * invite is sent at a time.
     */
    private static VoipCallRequest inviteTask;
    /**
     * The latest call-info request for a target user, replaced on every requestBeautyCall.
     */
    private static BeautyVoiceInfoRequest beautyRequest;
    private static boolean beautySelected;
    /**
     * Recharge dialog built on first use and then reused, so its listeners keep the Context passed
     * the first time it was built.
     */
    private static ActionDialog dialog;

    /**
     * Paid-call entry point; a null voip does nothing. If either the camera or the microphone
     * permission is missing, the camera group is requested and the flow continues only from the
     * callback; otherwise it goes straight to startPaidCall.
     */
    public static void startVoipCall(final Context context, final VoipBean voip) {
        if (voip != null) {
            int checkSelfPermission = PermissionChecker.checkSelfPermission(context, "android.permission.CAMERA");
            if (checkSelfPermission != PermissionChecker.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PermissionChecker.PERMISSION_GRANTED) {
                PermissionUtils permissionUtils = PermissionUtils
                        .with(new String[]{"android.permission-group.CAMERA"});
                permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                            @Override
                            public void onAllGranted(List<String> allGrantedPermission) {
                                // Continues only when at least two permissions come back granted;
                                // a partial grant ends the flow silently, with no toast.
                                if (allGrantedPermission.size() >= 2) {
                                    startPaidCall(context, voip);
                                }
                            }

                            @Override
                            public void onSomeDenied(List<String> deniedPermission, List<String> grantedPermission) {
                                // Any denial ends the flow here, after the toast.
                                ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                            }
                        });
                permissionUtils.request();
            } else {
                startPaidCall(context, voip);
            }
        }
    }

    /**
     * Sends the invite for voip's target and call type, and returns early if an earlier invite is
     * still running.
     */
    private static void requestInvite(final Context context, final VoipBean voip) {
        if (inviteTask != null && inviteTask.isRunning()) {
            return;
        }
        inviteTask = new VoipCallRequest(voip.getTarget_uid(),
                voip.getChat_type(),
                voip.getSource(),
                voip.getInviteId(),
                new SecureRequest.ResponseListener<VoipBean>() {
                    @Override
                    public void onSuccess(VoipBean response) {
                        // The server response becomes the call bean, but the request-side fields
                        // are copied onto it first. This gives the outgoing call screen the
                        // target, type, invite id, beauty info, VIP flag and buy scene, which the
                        // response alone may lack.
                        if (VoipManager.getInstance().isRtmLoggedIn()) {
                            response.setTarget_uid(voip.getTarget_uid());
                            response.setChat_type(voip.getChat_type());
                            response.setInviteId(voip.getInviteId());
                            response.setBeautyWearInfoBean(voip.getBeautyWearInfoBean());
                            response.setBeautyVoiceOrVideoInfoBean(voip.getBeautyVoiceOrVideoInfoBean());
                            response.setNeedVip(voip.isNeedVip());
                            response.setBuyScene(voip.getBuyScene());
                            SingleCallActivity.startOutgoingCall(context, response);
                            // Once the call screen is opened, a match is started for the logged-in
                            // user's uid.
                            new MatchApi().startMatch(AccountManager.getInstance().getAccountInfo().getUid(), null);
                        } else {
                            // When RTM is not logged in, no call screen opens; this disables voice
                            // and starts an RTM login, so the user has to place the call again.
                            setBeautyCallEnabled(false);
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
        if (!inviteTask.isRunning()) {
            inviteTask.execute();
        }
    }

    /**
     * Fetches the gold balance and compares it with voip.getPrice() using >=, so a balance of 60
     * against a price of 60 opens the call, while 50 against 60 shows the recharge dialog.
     */
    private static void startPaidCall(final Context context, final VoipBean voip) {

        new GoldBalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer >= voip.getPrice()) {
                    SingleCallActivity.startIncomingCall(context, voip);
                    // The remote-calling flag is set only after the call screen has been started.
                    VoipManager.getInstance().setRemoteCalling(true);
                } else {
                    showGoldNotEnoughDialog(context);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).execute();
    }

    /**
     * Same permission gate as startVoipCall, except that a full grant leads to requestInvite
     * instead of the balance check.
     */
    private static void checkPermissionAndInvite(final Context context, final VoipBean voip) {
        int checkSelfPermission = PermissionChecker.checkSelfPermission(context, "android.permission.CAMERA");
        if (checkSelfPermission != PermissionChecker.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PermissionChecker.PERMISSION_GRANTED) {
            PermissionUtils permissionUtils = PermissionUtils
                    .with(new String[]{"android.permission-group.CAMERA"});
            permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                        @Override
                        public void onAllGranted(List<String> allGrantedPermission) {
                            if (allGrantedPermission.size() >= 2) {
                                requestInvite(context, voip);
                            }
                        }

                        @Override
                        public void onSomeDenied(List<String> deniedPermission, List<String> grantedPermission) {
                            ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                        }
                    });
            permissionUtils.request();
        } else {
            requestInvite(context, voip);
        }
    }

    /**
     * Shows the beauty tip only when the user has not turned it off and voip's source is the
     * video-chat scene. A true result tells the caller to stop, because the dialog's OK button
     * continues the flow; a false result means the caller continues at once.
     */
    private static boolean showBeautyChatDialog(final Context context, final VoipBean voip) {
        if (!PreferenceHelper.getInstance(context).isVideoChatTipDisabled()
                && voip.getSource() == ChatScene.VIDEO_CHAT.getCode()) {
            final CommonDialog dialog = new CommonDialog(context);
            beautySelected = false;
            dialog.setDescription(R.string.tips_video_chat_with_beauty);
            dialog.setNoAskListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the "don't ask again" view's selected state on each click.
                    if (v.isSelected()) {
                        v.setSelected(false);
                    } else {
                        v.setSelected(true);
                    }
                    // The checkbox state lives in a static field, reset each time a dialog is
                    // built, until OK saves it.
                    beautySelected = v.isSelected();
                }
            });
            dialog.setOkButton(R.string.str_dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving the checkbox before continuing means that, if it was ticked, later
                    // video-chat calls skip this tip.
                    PreferenceHelper.getInstance(context).setVideoChatTipDisabled(beautySelected);
                    checkPermissionAndInvite(context, voip);
                }
            });
            dialog.setCancelButton(R.string.title_think_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog, so the call flow ends here.
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hangs up whatever is active by posting a HangupEvent and rejecting any visible voice-chat
     * UI, then starts a quick match with the given matchType.
     */
    public static void rejectIncomingCall(final Context context,int matchType) {
        sfApplication.postEvent(new HangupEvent());
        if (VoiceChatManager.isShowing()) {
            VoiceChatManager.handleCallAction(CallEndReason.REJECT);
        }
        SingleCallActivity.startQuickMatch(context,matchType);
    }

    private static void requestBeautyCall(final Context context, final VoipBean voip,final int buyScene) {
        // An existing call or voice chat is ended before the new target's info is fetched.
        sfApplication.postEvent(new HangupEvent());
        if (VoiceChatManager.isShowing()) {
            VoiceChatManager.handleCallAction(CallEndReason.REJECT);
        }
        beautyRequest = new BeautyVoiceInfoRequest(voip.getTarget_uid(), new SecureRequest.ResponseListener<BeautyVoiceOrVideoInfoBean>() {
            @Override
            public void onSuccess(BeautyVoiceOrVideoInfoBean response) {
                // The fetched info and buyScene are stored on voip before the checks, so the
                // affordability check, the dialog and the invite all see them.
                voip.setBeautyWearInfoBean(response.getWear_gift_info());
                voip.setBeautyVoiceOrVideoInfoBean(response);
                voip.setBuyScene(buyScene);
                // 判断用户账户余额和美女语音/视频费用
                if (!checkCallAffordable(context, response, voip,buyScene)) {
                    return;
                }
                // When the tip dialog is shown, the dialog's OK button calls
                // checkPermissionAndInvite instead of this callback.
                if (showBeautyChatDialog(context, voip)) {
                    return;
                }
                checkPermissionAndInvite(context, voip);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!beautyRequest.isRunning()) {
            beautyRequest.execute();
        }
    }

    public static void startBeautyCall(final Context context, final VoipBean voip,final int buyScene) {
        requestBeautyCall(context, voip,buyScene);
    }

    /**
     * Sets the voice-enabled flag and, if RTM is not logged in, starts a login; requestInvite
     * calls this with false when an invite succeeds without RTM.
     */
    public static void setBeautyCallEnabled(boolean enable) {
        VoipManager.getInstance().setVoiceEnabled(enable);
        if (!VoipManager.getInstance().isRtmLoggedIn()) {
            VoipManager.getInstance().loginRtm();
        }
    }

    /**
     * Returns false, after showing a toast, when the target does not accept the requested type or
     * when the user cannot pay; in the second case it also opens the charge screen. Chat type 1
     * needs video_status 1, and type 0 needs voice_status 1.
     */
    private static boolean checkCallAffordable(final Context context, final BeautyVoiceOrVideoInfoBean response, final VoipBean voip,final int buyScene) {
        Logger.log("xyz", "targetLevel:" + response.getLevel() + "free_call:" + AccountManager.getInstance().getRemainFreeCall());
        boolean callAbled = (voip.getChat_type() == 1 && response.getVideo_status() == 1)
                || (voip.getChat_type() == 0 && response.getVoice_status() == 1);
        if (!callAbled) {
            ToastUtils.showToast(R.string.str_user_not_accept_call_voice);
            return false;
        }
        // Free-call exception: the price check is skipped only when gold is exactly 0, at least
        // one free call remains, and the call is video. A user with 5 gold and free calls left
        // still goes through the price check.
        if (response.getUser_gold() == 0
                && AccountManager.getInstance().getRemainFreeCall() > 0
                && voip.getChat_type() == MediaType.VIDEO.getCode()) {
            return true;
        }
        // Chat type 0 uses the voice price and any other type the video price. For example, 30
        // gold against a voice price of 40 gives a toast, opens the voice charge tip and returns
        // false, while 40 gold against 40 returns true.
        float price = voip.getChat_type() == 0 ? (response).getVoice_price() : (response).getVideo_price();
        if (response.getUser_gold() < price) {
            ToastUtils.showToast(R.string.str_hongyanbi_status_chongzhi);
            openCharge(context, voip.getChat_type() == 0 ? R.string.tips_charge_hongyanbi_voip : R.string.tips_charge_hongyanbi_voip_video);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The current call's channel id and time are turned into strings and compared with the
     * arguments; any mismatch is treated as a close for a different call and ignored.
     */
    public static void forceCloseCall(final Context context, String channelId, String channelTime, String reason) {
        VoipBean voip = VoipManager.getInstance().getCallBean();
        String callChannelId = String.valueOf(voip.getChannel_id());
        String callChannelTime = String.valueOf(voip.getChannel_time());
        if (TextUtils.isEmpty(callChannelId)
                || !callChannelId.equals(channelId)
                || TextUtils.isEmpty(callChannelTime)
                || !callChannelTime.equals(channelTime)) {
            return;
        }
        // The force-close flag and reason are set before disconnecting, so whatever handles the
        // disconnect can read them.
        VoipManager.getInstance().setForceClose(true);
        voip.setForce_close_reason(reason);
        // HANGUP is used once RTC media has joined, and CANCEL when only the RTM channel is
        // joined. If neither is joined, only the flag and reason are set.
        if (VoipManager.getInstance().isRtmChannelJoined()) {
            if (VoipManager.getInstance().isRtcJoined()) {
                CallProxy.getInstance().onCallDisconnected(CallEndReason.HANGUP);
            } else {
                CallProxy.getInstance().onCallDisconnected(CallEndReason.CANCEL);
            }
        }
    }

    /**
     * The dialog's styling is applied once, when it is first built; later calls only reset its
     * text and show it again.
     */
    private static void showGoldNotEnoughDialog(final Context context) {
        if (dialog == null) {
            // The positive button opens the purchase screen, while the negative and close buttons
            // add no action of their own.
            dialog = ActionDialog.create(context, new ActionDialog.ActionDialogListener() {
                @Override
                public void onNegativeClick(ActionDialog dialog, View view) {

                }

                @Override
                public void onPositiveClick(ActionDialog dialog, View view) {
                    //充值
                    PurchaseActivity.start(context, 1, 201);
                }

                @Override
                public void onCloseClick(ActionDialog dialog, View view) {

                }
            });
            dialog.setBackgroundResource(R.drawable.bg_welcome_dialog_shape);
            dialog.setTitleText(ResourceUtils.getString(R.string.title_gold_not_enough));
            dialog.setTitleColor(context.getResources().getColor(R.color.primary_text_color));
            dialog.setNegativeButton(context.getResources().getColor(R.color.primary_text_color), ResourceUtils.getString(R.string.str_look_again),
                    R.drawable.bg_negative_btn);
            dialog.setPositiveButton(context.getResources().getColor(R.color.white), ResourceUtils.getString(R.string.title_go_to_charge),
                    R.drawable.bg_welcome_btn);
            dialog.setContentColor(context.getResources().getColor(R.color.primary_text_color));
            dialog.setIconResource(R.drawable.ic_dialog_info_fail);
        }
        dialog.setContent(ResourceUtils.getString(R.string.str_call_fail_content));
        dialog.show();
    }

    private static void openCharge(Context context, int reason) {
        // Opens the charge screen with scene 3 and the given tip string resource.
        ChargeActivity.startWithSceneAndTip(context, 3, reason);
    }

}
