/*
 * Collects a like, fine or dislike rating after a call, sends it to the server, then closes both
 * the dialog and the activity that hosts it. The main constructor sizes the window to the measured
 * layout and wires the three buttons. Each click sends a CallFeedbackRequest with its rating code
 * and the channel id, duration and call type kept in the fields. The reply decides the next step:
 * after a like, a non-VIP user on call type 1 is offered a VIP purchase; after the other two
 * ratings, the same user gets a tab switch event. Every dismiss runs the dismiss listener, which
 * finishes the host activity.
 */
package com.zenvidor.hongyan.android.function.plugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.pluginupdate.request.CallFeedbackRequest;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.bean.TabSwitchEvent;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.VipDialog;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class CallCommentDialog extends Dialog {
    private Button likeButton;
    private Button fineButton;
    private Button dislikeButton;
    /**
     * Channel values sent with every rating request; a callType of 1 is the only case that
     * triggers the non-VIP follow-up.
     */
    private int channelId;
    private int channelTime;
    private int callType;
    /**
     * Host activity; it is finished when this dialog is dismissed and it owns the VIP dialog.
     */
    private Activity activity;

    public int getCallType() {
        return callType;
    }

    public int getChannelTime() {
        return channelTime;
    }

    /**
     * Theme-only constructor. It leaves the fields unset and adds no listeners, so the rating
     * buttons work only through the other constructor.
     */
    public CallCommentDialog(Context context, int theme) {
        super(context, theme);

    }

    public CallCommentDialog(final Activity activity, int channelId, final int channelTime, final int callType) {
        this(activity, R.style.CallVoiceAndVideoStyle);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.call_comment_dialog, null);
        this.channelId = channelId;
        this.channelTime = channelTime;
        this.callType = callType;
        this.activity = activity;
        // 先测量布局，窗口大小与内容大小一致
        contentView.measure(0, 0);
        // Copying the current attributes keeps the theme's window settings and replaces only the
        // width and height with the measured content size.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = contentView.getMeasuredWidth();
        params.height = contentView.getMeasuredHeight();
        getWindow().setAttributes(params);
        setContentView(contentView);
        // Listeners are bound after setContentView, because findViewById searches the inflated
        // layout.
        initListeners();
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private void initListeners() {
        likeButton = (Button) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sends rating code 1 with the stored channel values; the reply listener decides
                // whether to close the dialog or offer VIP.
                new CallFeedbackRequest(channelId, 1, getChannelTime(), getCallType(), new SecureRequest.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Logger.debug("dev","isvip:" + AccountManager.getInstance().getAccountInfo().isVip() + "call_type:"+callType);
                        // For a non-VIP user on call type 1, the dialog stays open and the VIP
                        // offer is shown; it closes later through the VIP dialog's finish
                        // listener. Everyone else closes right away, which also finishes the
                        // activity.
                        if (!AccountManager.getInstance().getAccountInfo().isVip() && callType == 1) {
                            showBuyVipDialog();
                        } else {
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(ErrorCollector errorCollector) {
                        // A failed request still closes the dialog, so the user is not left on it.
                        dismiss();
                    }
                }).put();
            }
        });
        dislikeButton = (Button) findViewById(R.id.btn_dislike);
        dislikeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sends rating code 3. Unlike the like path, a non-VIP user on call type 1 gets a
                // TabSwitchEvent with index 0 posted, and the dialog closes in every success case.
                new CallFeedbackRequest(channelId, 3, getChannelTime(), getCallType(), new SecureRequest.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (!AccountManager.getInstance().getAccountInfo().isVip() && callType == 1) {
                            sfApplication.postEvent(new TabSwitchEvent(0));

                        }
                        dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector errorCollector) {
                        dismiss();
                    }
                }).put();

            }
        });
        fineButton = (Button) findViewById(R.id.btn_fine);
        fineButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sends rating code 2, handled the same way as dislike.
                new CallFeedbackRequest(channelId, 2, getChannelTime(), getCallType(), new SecureRequest.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (!AccountManager.getInstance().getAccountInfo().isVip() && callType == 1) {
                            sfApplication.postEvent(new TabSwitchEvent(0));
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector errorCollector) {
                        dismiss();
                    }
                }).put();

            }
        });
        // Every dismiss path, including request errors, ends the host activity through this
        // listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finishActivity();
            }
        });
    }

    /**
     * The VIP dialog is shown only from its ActionListener.onSuccess, and only while the host
     * activity is not finishing. Its finish listener then dismisses this dialog, which in turn
     * finishes the activity.
     */
    private void showBuyVipDialog() {
        VipDialog dialog = new VipDialog(activity, 0, 3);
        if (!dialog.isShowing()) {
            dialog.initContent();
            dialog.setMessage(ResourceUtils.getString2(R.string.title_buyvip_tips_info));
            dialog.setActionListener(new VipDialog.ActionListener() {
                @Override
                public void onSuccess() {
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        dialog.setFinishListener(new VipDialog.FinishListener() {
            @Override
            public void onFinish() {
                dismiss();
            }
        });
    }

}
