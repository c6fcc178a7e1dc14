/*
 * Bottom popup menu for one target user that offers block or unblock, report, and cancel. The
 * constructor inflates the layout, wires the buttons, sets full width and a transparent
 * background, and adds a touch listener that closes the popup on taps above the menu panel. show3
 * shows it at the bottom of the anchor's window and dims the activity to alpha 0.4; the dismiss
 * override sets it back to 1.0. Blocking goes through a confirm dialog whose sure button sends the
 * block request. On success that request removes the conversation, may finish the activity and
 * notifies any registered listener. Unblocking sends its request directly.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.bean.DetailEvent;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.message.request.PullBlackRequest;
import com.zenvidor.hongyan.android.function.message.request.RemoveBlackRequest;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.PullBlackDialog2;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MoreMenuPopup extends PopupWindow {

    public TextView pullBlackText;
    public TextView reportText;
    public TextView cancelText;

    private TextView picTagText;

    private View contentView;

    private Activity activity;
    private String targetId;

    // true: the menu offers pulling the user into the blacklist; false: it offers removing them
    private boolean canPullBlack;
    /**
     * Created by showConfirmDialog and dismissed by pullBlack's success callback.
     */
    private PullBlackDialog2 confirmDialog;
    private BlacklistListener listener;


    private View anchorView;
    private BlockCallback blockCallback;

    /**
     * When true, a successful block also finishes the host activity.
     */
    private boolean finishAfterBlock;

    public MoreMenuPopup(Activity activity, String targetId, String pictureTag, View anchorView, boolean finishAfterBlock, boolean canPullBlack) {
        super(activity);
        this.activity = activity;
        this.targetId = targetId;
        this.anchorView = anchorView;
        this.finishAfterBlock = finishAfterBlock;
        this.canPullBlack = canPullBlack;

        // Inflated with no parent; the popup gets the view through setContentView below.
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.more_popupwindow_layout, null);
        pullBlackText = (TextView) contentView.findViewById(R.id.pull_black_tv);
        reportText = (TextView) contentView.findViewById(R.id.report_tv);
        cancelText = (TextView) contentView.findViewById(R.id.tv_mine_info_cancel_logo);
        picTagText = (TextView) contentView.findViewById(R.id.tv_handlepic_tag);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pullBlackText.setOnClickListener(menuClickListener);
        reportText.setOnClickListener(menuClickListener);


        setContentView(contentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);

        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.transparent_no_color));
        setBackgroundDrawable(dw);


        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The event Y is relative to contentView and is compared with the top of
                // pop_layout, so only a release in the transparent area above the panel closes the
                // popup. For example, with the panel top at 300px, lifting at y=120 dismisses and
                // lifting at y=450 does not. Returning true consumes every touch.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // Only the unblock case changes the label; otherwise the layout's own text stays.
        if (!canPullBlack) {
            pullBlackText.setText(R.string.str_remove_pull_black);
        }
    }


    @Override
    public void dismiss() {
        //恢复屏幕背景
        setWindowAlpha(1.0f);
        super.dismiss();
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pull_black_tv:
                    // The popup closes right after the choice; the confirm dialog is a separate
                    // window and stays open.
                    if (canPullBlack) {
                        showConfirmDialog();
                    } else {
                        unblockUser();
                    }
                    dismiss();
                    break;
                case R.id.report_tv:
                    reportUser();
                    dismiss();
                    break;
            }
        }
    };


    /**
     * Only the confirm dialog's sure button sends the block request; other clicks are ignored
     * here.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.suer_btn:
                    pullBlack();
                    break;
            }
        }
    };


    /**
     * On success this notifies the listener's onUnblock before the toast. The canPullBlack flag
     * and the menu label are left unchanged.
     */
    private void unblockUser() {
        new RemoveBlackRequest(targetId, new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (listener != null)
                    listener.onUnblock();
                ToastUtils.showToast(ResourceUtils.getString2(R.string.str_release_success));
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(ResourceUtils.getString2(R.string.str_release_fail));
            }
        }).sendRequest();
    }

    private void reportUser() {
        ReportActivity.start(activity, targetId);
    }


    private void showConfirmDialog() {
        confirmDialog = new PullBlackDialog2(activity, confirmClickListener);
        confirmDialog.show();
    }

    /**
     * Shows the popup at bottom centre of the anchor's window with no offset, then dims the
     * activity behind it.
     */
    public void show3(Context context, View anchor) {
        this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.4f);

    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void pullBlack() {
        // Held in a final local so the anonymous callback can pass the id to blockCallback.
        final String targetUser = targetId;
        new PullBlackRequest(targetUser, new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ToastUtils.showToast(ResourceUtils.getString2(R.string.str_lahei_success));
                DetailEvent detailEvent = new DetailEvent();
                // Posts a DetailEvent with type 12 and flag false through sfApplication.postEvent.
                detailEvent.type = 12;
                detailEvent.flag = false;
                sfApplication.postEvent(detailEvent);
                // confirmDialog is assigned only in showConfirmDialog, so pullBlack relies on that
                // method having run first.
                confirmDialog.dismiss();
                // Removes the private conversation with this user; no result callback is passed.
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, null);

                if (finishAfterBlock) {
                    activity.finish();
                }
                // The listener and the block callback are each called only when set, and only
                // after the activity may already have been finished.
                if (listener != null)
                    listener.onBlock();

                if (blockCallback != null) {
                    blockCallback.onBlocked(targetUser);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(ResourceUtils.getString2(R.string.str_lahei_fail));
            }
        }).sendRequest();
    }

    public void setListener(BlacklistListener listener) {
        this.listener = listener;
    }

    /**
     * onBlock follows a successful block request and onUnblock a successful unblock request.
     */
    public interface BlacklistListener {
        void onUnblock();

        void onBlock();
    }

    /**
     * Receives the id of the user who was just blocked.
     */
    public interface BlockCallback {
        void onBlocked(String targetUserId);
    }
}
