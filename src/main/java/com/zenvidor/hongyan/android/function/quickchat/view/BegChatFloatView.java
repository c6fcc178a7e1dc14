/*
 * A floating button that the user drags up and down and taps to start a paid chat match. A tap
 * runs a chain of async steps: a camera and microphone permission check, then a ban check on the
 * server, then a balance request compared against costPerMinute. That last step opens either the
 * match screen or the charge screen. costPerMinute and the choice between the free icon and the
 * price text come from a config request. That request is sent once at construction and again
 * through refreshConfigThrottled, at most once per 3 seconds. Drags move the view with
 * translationY, kept between fixed top and bottom bounds.
 */
package com.zenvidor.hongyan.android.function.quickchat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.PermissionChecker;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.detail.request.BegBanCheckRequest;
import com.zenvidor.hongyan.android.function.mine.request.BalanceRequest;
import com.zenvidor.hongyan.android.function.quickchat.BegChatMatchActivity;
import com.zenvidor.hongyan.android.function.quickchat.bean.BegChatBean;
import com.zenvidor.hongyan.android.function.quickchat.request.WaitChatRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.CommonDialog;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.List;

/**
 * 可上下拖动的求聊悬浮按钮，点击后依次检查权限、封禁状态和余额
 */
public class BegChatFloatView extends RelativeLayout {
    /**
     * Stays 0 until the first config arrives, which shows the free icon and lets any balance of 0
     * or more pass checkBalance.
     */
    private int costPerMinute;
    private SVGAImageView avatarSvga;
    private TextView priceText;
    private ImageView freeIcon;
    /**
     * This view itself, because inflating with attachToRoot set to true returns the root passed
     * in.
     */
    private View rootView;
    /**
     * Y of ACTION_DOWN in this view's own coordinates, which move along with its translation.
     */
    private float touchDownY;
    /**
     * Latches true for the rest of a gesture once the finger has travelled more than 6 px from
     * touchDownY.
     */
    private boolean moved;
    /**
     * Starts at 0, so the first refreshConfigThrottled call always sends the request.
     */
    private long lastRefreshTime; // 上次刷新配置的时间戳

    public BegChatFloatView(Context context) {
        this(context, null);
    }

    public BegChatFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BegChatFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // checkBalance and showChargeDialog cast getContext() to Activity to start screens, so any
        // other context is refused here.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context should be Activity");
        }
        initViews();
    }

    private void checkPermissions() {
        // When both CAMERA and RECORD_AUDIO are already granted, the request dialog is skipped and
        // the chain goes straight to the ban check.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
            checkBanStatus();
        } else {
            // Asks for the whole camera permission group. The chain continues only when at least
            // two permissions come back granted; with fewer, nothing further happens.
            PermissionUtils utils = PermissionUtils.with(new String[]{Manifest.permission_group.CAMERA});
            utils.setListCallback(new PermissionUtils.ListCallback() {
                @Override
                public void onAllGranted(List<String> permissions) {
                    if (permissions.size() >= 2) {
                        checkBanStatus();
                    }
                }

                @Override
                public void onSomeDenied(List<String> granted, List<String> denied) {
                    ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                }
            });
            utils.request();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_beg_chat_flow_view, this, true);
        avatarSvga = (SVGAImageView) rootView.findViewById(R.id.svgaivAvatar);
        freeIcon = (ImageView) rootView.findViewById(R.id.ivFree);
        priceText = (TextView) rootView.findViewById(R.id.tvPrice);
        // First config load, so the price display and costPerMinute are filled in soon after the
        // view is built.
        refreshConfigThrottled();
    }

    private void loadBegConfig() {
        // A failed request is ignored, so the previous costPerMinute and button state stay in
        // place.
        new WaitChatRequest(new SecureRequest.ResponseListener<BegChatBean>() {
            @Override
            public void onSuccess(BegChatBean result) {
                if (result == null) {
                    return;
                }
                costPerMinute = result.getCostPerMinute();
                updateButtonText(result.getButtonText());
            }

            @Override
            public void onError(ErrorCollector errors) {

            }
        }).post();
    }

    private void checkBanStatus() {
        // A result of 1 ends the chain with the banned toast and any other value moves on to
        // checkBalance; on a network error the chain stops without a message.
        new BegBanCheckRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (result == 1) {
                    ToastUtils.showToast(R.string.your_account_is_banned_to_beg);
                } else {
                    checkBalance();
                }
            }

            @Override
            public void onError(ErrorCollector errors) {

            }
        }).post();
    }

    private void onFloatClick() {
        checkPermissions();
    }

    /**
     * Reloads the config without the throttle and shows a two-button dialog. Confirm opens
     * PurchaseActivity with the arguments 1 and 205; both buttons dismiss the dialog.
     */
    public void showChargeDialog() {
        final Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        loadBegConfig();
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.showTitle();
        dialog.showCancelButton();
        dialog.setTitleText(getResources().getString(R.string.free_beg_chat_over_dialog_title));
        dialog.setCancelText(getResources().getString(R.string.continue_lonely));
        dialog.getCancelButton().setBackgroundResource(R.drawable.user_edit_button_cancel_shape);
        dialog.getCancelButton().setTextColor(getResources().getColor(R.color.main_text_black_color));
        dialog.setConfirmText(getResources().getString(R.string.title_go_to_charge));
        dialog.getConfirmButton().setTextColor(getResources().getColor(R.color.white));
        dialog.getConfirmButton().setBackgroundColor(getResources().getColor(R.color.primary_color));
        dialog.setConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseActivity.start(activity, 1, 205);
                dialog.dismiss();
            }
        });
        dialog.setCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounds are in parent coordinates. Take a screen height of 1920 px, a view height of
        // 200 px and a dpToPx(24) of 72 px. Then bottomY is 1920 - 128 = 1792, so the view's
        // bottom edge can reach 72 px below the screen height.
        float currentY = getY();
        float topY = DisplayUtils.dpToPx(48);
        float bottomY = DisplayUtils.getScreenHeight() - (getHeight() - DisplayUtils.dpToPx(24));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    moved = Math.abs(event.getY() - touchDownY) > 6;
                }

                // Once the view is past a bound, further movement in that direction is dropped,
                // while movement back toward the allowed range still applies.
                if (currentY < topY && event.getY() - touchDownY < 0) {
                    break;
                }
                if (currentY > bottomY && event.getY() - touchDownY > 0) {
                    break;
                }

                // Because event Y is measured in the view's own moving coordinates, this
                // difference is the travel since the last applied move, so it is added to the
                // current translation.
                final float targetY = getTranslationY() + event.getY() - touchDownY;
                // Subtracting getTop turns the bounds into translation limits, so getTop() plus
                // the clamped translation always stays between topY and bottomY.
                final float minY = topY - getTop();
                final float maxY = bottomY - getTop();


                float y = (targetY <= maxY) ? targetY : maxY;
                y = (y >= minY) ? y : minY;
                setTranslationY(y);

                break;
            case MotionEvent.ACTION_UP:
                // A tap needs the finger within 6 px of the down Y and no move past 6 px.
                if (Math.abs(event.getY() - touchDownY) <= 6) {
                    if (!moved) {
                        onFloatClick();
                    }
                }
                break;
        }

        // Consuming every event keeps the later MOVE and UP events of a gesture that started on
        // this view coming here.
        return true;
    }

    public void refreshConfigThrottled() {
        long now = System.currentTimeMillis();
        // Calls at 0 ms and 2500 ms send one request; a call at 3000 ms or later sends another.
        if (now - lastRefreshTime < 3000) {
            return;
        }
        lastRefreshTime = now;
        loadBegConfig();
    }

    private void updateButtonText(String buttonText) {
        // A cost of zero or less counts as free: the icon shows and the price text is hidden.
        if (costPerMinute <= 0) {
            freeIcon.setVisibility(VISIBLE);
            priceText.setVisibility(GONE);
        } else {
            freeIcon.setVisibility(GONE);
            priceText.setVisibility(VISIBLE);
            priceText.setText("" + buttonText);
        }
        // Switching visibility or text can change the button's size, so the layout is redone.
        rootView.requestLayout();
    }

    public void checkBalance() {
        new BalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                final Activity activity = (Activity) getContext();
                if (activity == null) {
                    return;
                }
                // Uses the last costPerMinute loaded; a balance equal to the cost is enough to
                // start matching.
                if (integer >= costPerMinute) {
                    BegChatMatchActivity.start(activity);
                } else {
                    ChargeActivity.startWithScene(activity, 205);
                }
            }

            @Override
            public void onError(ErrorCollector errors) {
                ToastUtils.showToast(errors.getMessage());
            }
        }).put();
    }
}
