/*
 * Runs the invite-call button: it sends an invite request, then shows an animated countdown until
 * the invite expires. bindView must be called first, because requestInvite and the countdown use
 * the views it finds. After a successful invite, the server's InviteCallBean supplies the
 * countdown length and the waiting intervals. A later tap within those intervals opens a limit
 * dialog, with separate intervals and dialogs for VIP and regular accounts. A static Handler
 * drives the once-per-second countdownTask. setInviting switches the view between its inviting and
 * idle states and re-enables it when the countdown ends.
 */
package com.zenvidor.hongyan.android.function.voip.invitecall;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;

public class InviteCallController {

    private View rootView;
    private ImageView animImage;
    private ImageView logoImage;
    private TextView countdownText;
    private TextView inviteText;
    private Context context;
    private Animation inviteAnim;
    /**
     * Reset to false whenever the inviting state changes; the countdown shows the no-response
     * toast only while it is false.
     */
    private boolean responded = false;//被邀请者是否回应

    /**
     * Static, so all controllers share one Handler and its queue.
     */
    private static Handler countdownHandler = new Handler();

    /**
     * Seconds left in the countdown; it is decremented before each display.
     */
    private int remainSeconds;

    public InviteCallController(Context context) {
        this.context = context;
    }

    /**
     * Removing with a null token clears every pending callback and message on the shared Handler,
     * including countdowns started by other controllers.
     */
    public void stopCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    public void hideView() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    private InviteCallRequest inviteRequest;
    private InviteCallBean inviteInfo;
    /**
     * Set when inviting begins; requestInvite measures the elapsed waiting time from it.
     */
    private long startTime;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestInvite();
        }
    };


    public void bindView(View rootView) {
        this.rootView = rootView;
        animImage = (ImageView) rootView.findViewById(R.id.iv_anim);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_invitecall_logo);
        countdownText = (TextView) rootView.findViewById(R.id.tv_countdown);
        inviteText = (TextView) rootView.findViewById(R.id.tv_invitecall);
        rootView.setOnClickListener(clickListener);
        inviteAnim = AnimationUtils.loadAnimation(context, R.anim.voip_invitecall_anim);
    }


    /**
     * 邀请通话
     */
    public void requestInvite() {
        if (inviteInfo != null) {
            // The cast applies to the millisecond difference before dividing, so a gap of 90,500
            // ms gives 90 seconds.
            int seconds = (int) (System.currentTimeMillis() - startTime) / 1000;
            // Intervals are in seconds and are shown in whole minutes when at least one minute.
            // For example, 150 gives "2 minutes" and 45 gives "45 seconds".
            int time = inviteInfo.getInterval() / 60;
            int vipTime = inviteInfo.getVip_interval() / 60;
            String limitTime;
            String limitTimeVip;
            if (time > 0) {
                limitTime = context.getString(R.string.str_time_minutes, time);
            } else {
                limitTime = context.getString(R.string.str_time_seconds, inviteInfo.getInterval());
            }
            if (vipTime > 0) {
                limitTimeVip = context.getString(R.string.str_time_minutes, vipTime);
            } else {
                limitTimeVip = context.getString(R.string.str_time_seconds, inviteInfo.getVip_interval());
            }

            // Example: a regular account with an interval of 300 and 90 seconds elapsed sees the
            // limit dialog, and no request is sent.
            if (!AccountManager.getInstance().getAccountInfo().isVip() && inviteInfo.getInterval() > seconds) {
                showInviteLimitDialog(context.getString(R.string.tips_voip_reinvitecall, limitTime));
                return;
            } else if (AccountManager.getInstance().getAccountInfo().isVip() && inviteInfo.getVip_interval() > seconds) {
                showVipLimitDialog(context.getString(R.string.tips_iknow_voip_reinvitecall, limitTimeVip));
                return;
            }
        }
        // The view stays disabled until handleError or the end of the countdown re-enables it,
        // which blocks repeat taps.
        rootView.setEnabled(false);
        // The request object is created once and reused; a new invite is sent only when
        // isRequested() returns false.
        if (inviteRequest == null) {
            inviteRequest = new InviteCallRequest(new SafeResponseCallback<InviteCallBean>(context) {

                @Override
                public void handleSuccess(InviteCallBean data) {
                    inviteInfo = data;
                    setInviting(true);
                }

                @Override
                public void handleError(ErrorCollector error) {
                    // An error message that contains the localized minute word is treated as a
                    // waiting-limit notice and shown in a dialog; any other message is shown as a
                    // toast.
                    if (error.getMessage().contains(ResourceUtils.getString2(R.string.str_minute))) {
                        if (!AccountManager.getInstance().getAccountInfo().isVip()) {
                            showInviteLimitDialog(error.getMessage());
                        } else {
                            showVipLimitDialog(error.getMessage());
                        }
                    } else {
                        ToastUtils.showToast(error.getMessage());
                    }
                    rootView.setEnabled(true);
                }
            });
        }
        if (!inviteRequest.isRequested()) {
            inviteRequest.put();
        }
    }


    private void setInviting(boolean isInviting) {
        responded = false;
        if (isInviting) {
            // The countdown length comes from the latest server response.
            remainSeconds = inviteInfo.getCountdown();
            logoImage.setVisibility(View.GONE);
            inviteText.setText(R.string.title_voip_call_inviting);
            animImage.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            ToastUtils.showToast(R.string.title_voip_send_call_inivting);
            animImage.startAnimation(inviteAnim);
            // Removing the task before posting it keeps a single countdown chain running. The
            // first run happens right away, so it decrements immediately.
            countdownHandler.removeCallbacks(countdownTask);
            countdownHandler.post(countdownTask);
            startTime = System.currentTimeMillis();

        } else {
            logoImage.setVisibility(View.VISIBLE);
            inviteText.setText(R.string.title_voip_invitecall);
            countdownText.setVisibility(View.GONE);
            countdownHandler.removeCallbacks(countdownTask);
            animImage.clearAnimation();
            animImage.setVisibility(View.GONE);
            rootView.setEnabled(true);
        }

    }


    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            // Decrement happens before the check. A countdown of 3 shows 2, then 1, and the next
            // run reaches 0 and resets the view.
            remainSeconds--;
            if (remainSeconds == 0) {
                if (!responded) {
                    //响应超时
                    ToastUtils.showToast(R.string.title_voip_invitecall_noresponse);
                }
                setInviting(false);
                return;
            }
            // formatDuration receives milliseconds, so the seconds are multiplied by 1000.
            String countdown = TextFormatUtils.formatDuration(remainSeconds * 1000);
            countdownText.setText(countdown);
            countdownHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Non-cancelable dialog whose only button dismisses it; used for regular-account limit
     * messages.
     */
    private void showInviteLimitDialog(String tips) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(tips);
        dialog.setOkButton(R.string.str_ikown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same dialog as showInviteLimitDialog, used for VIP-account limit messages.
     */
    private void showVipLimitDialog(String tips) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDescription(tips);
        dialog.setOkButton(R.string.str_ikown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
