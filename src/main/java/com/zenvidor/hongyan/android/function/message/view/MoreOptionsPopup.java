/*
 * Bottom popup for a chat partner with follow, report, block or unblock, and cancel entries. The
 * constructor stores the target id and the follow and blacklist flags, then calls initPopup,
 * bindViews and setTouchDismiss in that order, since the last two use the contentView that
 * initPopup inflates. Labels are chosen once from the flags. A follow tap is passed to the hosting
 * ImConversationActivity. Blocking needs confirmation, and unblocking sends its request at once.
 * show2 and setWindowAlpha cast the context to Activity, so the popup must be built with an
 * Activity.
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
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.message.request.PullBlackRequest;
import com.zenvidor.hongyan.android.function.message.request.RemoveBlackRequest;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.PullBlackDialog2;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MoreOptionsPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
	private PullBlackDialog2 confirmDialog;

	/**
	 * Sends the block request only when the confirm dialog's sure button is pressed.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.suer_btn:
                    pullBlack();
                    break;
            }
        }
    };
    
    
    private TextView attentionText;
    private View contentView;
    private TextView reportText;
    private TextView pullBlackText;
    private TextView cancelText;
    /**
     * Fixed at construction; the label and the click branch read it, and neither request result
     * changes it.
     */
    private boolean attended;
	private String targetUserId;
    private boolean blacklisted;
	
    public MoreOptionsPopup(Context context, String targetUserID, boolean isAttended, boolean isBlacklisted){
        super(context);
        this.context = context;
        this.targetUserId = targetUserID;
        this.attended = isAttended;
        this.blacklisted = isBlacklisted;
        // Must come first: it inflates contentView, which bindViews and setTouchDismiss read.
        initPopup();
        bindViews();


        setTouchDismiss();
    }
    
    private void bindViews(){
    	attentionText = (TextView) contentView.findViewById(R.id.tv_attention);
    	attentionText.setOnClickListener(this);
    	// The follow label reflects the state passed in and is not refreshed after toggling.
    	if(attended) {
    		attentionText.setText(R.string.title_attented);
    	}else {
    		attentionText.setText(R.string.title_attent);
    	}
    	
    	reportText = (TextView) contentView.findViewById(R.id.tv_report);
    	reportText.setOnClickListener(this);
    	
    	pullBlackText = (TextView) contentView.findViewById(R.id.tv_pull_black);
    	pullBlackText.setOnClickListener(this);
        // The blacklist flag chooses both this label and which request the click sends.
        if (blacklisted){
            pullBlackText.setText(R.string.str_remove_pull_black);
        } else {
            pullBlackText.setText(R.string.str_pull_black);
        }

    	cancelText = (TextView) contentView.findViewById(R.id.tv_more_cancle);
    	cancelText.setOnClickListener(this);
    }
    
    /**
     * Only shows a toast for success or failure; no flag or label is updated.
     */
    private void unblockUser(){
        new RemoveBlackRequest(targetUserId, new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
              ToastUtils.showToast(ResourceUtils.getString2(R.string.str_release_success));
            }

            @Override
            public void onError(ErrorCollector error) {
               ToastUtils.showToast(ResourceUtils.getString2(R.string.str_release_fail));
            }
        }).sendRequest();
    }


    private void showConfirmDialog(){
        confirmDialog = new PullBlackDialog2(context, confirmListener);
        confirmDialog.show();
    }

    @Override
    public void dismiss() {
    	// Every close path calls this, so the activity dimming set by show2 is undone.
    	setWindowAlpha(1.0f);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                //举报
                ReportActivity.start(context.getApplicationContext(), targetUserId);
                dismiss();
                break;
            case R.id.tv_attention:
                //添加关注
            	if(null != context) {
            		// Follow toggling happens only when the popup's context is an
            		// ImConversationActivity that is not finishing; in any other case the click
            		// just closes the popup.
            		if(context instanceof ImConversationActivity && ((ImConversationActivity) context) != null
            				&& !((ImConversationActivity) context).isFinishing()) {
            			((ImConversationActivity) context).toggleAttention();
            		}
            	}
                dismiss();
                break;
            case R.id.tv_pull_black:
                //拉黑
                if (blacklisted){
                    unblockUser();
                } else {
                    showConfirmDialog();
                }
                dismiss();
                break;
            case R.id.tv_more_cancle:
                //取消
                dismiss();
                break;
        }
    }

    private void initPopup() {
        // Inflated without a parent and handed to setContentView below.
        contentView = LayoutInflater.from(context).inflate(R.layout.im_more_popuwindow, null);   
        setContentView(contentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // The background is a transparent colour drawable.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_no_color));
        setBackgroundDrawable(dw);
        
    }

    private void setTouchDismiss(){
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Compares the release point, relative to contentView, with the top of pop_layout;
                // releases above it close the popup, and every touch is consumed.
                int height =  contentView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
    

    /**
     * Shows at bottom centre of the activity's decor view, then dims the window to alpha 0.4.
     */
    public void show2(Context context) {
        this.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.4f);
    }

	public void setWindowAlpha(float f) {
		// Casts the stored context to Activity; any other context type throws ClassCastException
		// here.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
	    lp.alpha = f;
	    ((Activity) context).getWindow().setAttributes(lp);
	}

    /**
     * On success this toasts, posts a DetailEvent with type 12 and flag false, closes the confirm
     * dialog and removes the private conversation. It uses confirmDialog, which only
     * showConfirmDialog assigns, so that method must have run first.
     */
    public void pullBlack() {
		new PullBlackRequest(targetUserId, new SecureRequest.ResponseListener<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				ToastUtils.showToast(ResourceUtils.getString2(R.string.str_lahei_success));
				DetailEvent detailEvent = new DetailEvent();
				detailEvent.type = 12;
				detailEvent.flag = false;
				sfApplication.postEvent(detailEvent);
				confirmDialog.dismiss();
				RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetUserId, null);
			}

			@Override
			public void onError(ErrorCollector error) {
				ToastUtils.showToast(ResourceUtils.getString2(R.string.str_lahei_fail));
			}
		}).sendRequest();
	}
}
