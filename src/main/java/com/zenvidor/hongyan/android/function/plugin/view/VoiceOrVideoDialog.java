/*
 * Lets the user pick a voice or video call to a target user, using a BeautyVoiceOrVideoInfoBean
 * for call status, prices and the coin balance. The constructor sets the layout and binds views,
 * then refreshData applies status, prices and balance in that order; each step does nothing when
 * the bean is null. A call type whose status is 1 gets a click listener that starts the call
 * through VoipCallHelper and closes the dialog. Any other status gets a disabled look and shows a
 * toast on click. When the balance is below the cheaper price, a pay link opens the purchase
 * screen.
 */
package com.zenvidor.hongyan.android.function.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;

public class VoiceOrVideoDialog extends Dialog {

    private LinearLayout voiceLayout;
    private LinearLayout videoLayout;
    private TextView voiceImage;
    private TextView voicePrice;
    private TextView videoImage;
    private TextView videoPrice;
    private TextView hongyanbiStatus;
    private TextView hongyanbiPay;
    /**
     * Server data for the dialog. When it is null, every view keeps its layout default and the two
     * call layouts get no click listeners.
     */
    private BeautyVoiceOrVideoInfoBean info;
    private Context context;
    private String targetUid;
    private TextView videoDisableTip;
    private TextView voiceDisableTip;
    private TextView voicePriceVip;
    private TextView videoPriceVip;
    /**
     * Passed to VoipCallHelper. It stays 0 unless setCallEntrance is called before the user taps a
     * call option.
     */
    private int callEntrance;
    /**
     * Source value copied into the VoipBean of each call.
     */
    private int source;



    public VoiceOrVideoDialog(final Context context, String targetUid, int source, BeautyVoiceOrVideoInfoBean infoBean) {
        this(context, R.style.CallVoiceAndVideoStyle);
        this.context = context;
        this.targetUid = targetUid;
        this.source = source;
        info = infoBean;
        // Content must be set before bindViews, because findViewById searches the inflated layout.
        setContentView(R.layout.voice_or_video_dialog);
        bindViews();
        refreshData();
    }

    private void bindViews() {
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        voiceImage = (TextView) findViewById(R.id.voice_image);
        voicePrice = (TextView) findViewById(R.id.voice_price);
        videoImage = (TextView) findViewById(R.id.video_image);
        videoPrice = (TextView) findViewById(R.id.video_price);
        hongyanbiStatus = (TextView) findViewById(R.id.hongyanbi_status);
        hongyanbiPay = (TextView) findViewById(R.id.hongyanbi_pay);
        videoDisableTip = (TextView) findViewById(R.id.tv_video_disable);
        voiceDisableTip = (TextView) findViewById(R.id.tv_voice_disable);
        voicePriceVip = (TextView) findViewById(R.id.tv_voice_price);
        videoPriceVip = (TextView) findViewById(R.id.tv_video_price);
        hongyanbiPay.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the purchase screen with arguments 1 and 0, then closes this dialog.
                PurchaseActivity.start(context,1,0);
                dismiss();
            }
        });
    }

    private void refreshData() {
        applyStatus();
        showPrices();
        showBalance();
    }

    private void applyStatus() {
        if (info != null) {
            updateVideoStatus(info.getVideo_status());
            updateVoiceStatus(info.getVoice_status());
        }
    }

    private void showPrices() {
        if (info != null) {
            // The cast drops any fraction of the price before the unit string is appended.
            videoPrice.setText((int) info.getVideo_price() + ResourceUtils.getString2(R.string.str_voice_or_video_price));
            voicePrice.setText((int) info.getVoice_price() + ResourceUtils.getString2(R.string.str_voice_or_video_price));
            // VIP prices are shown only to non-VIP users. For VIP users these views keep their
            // layout visibility.
            if (!AccountManager.getInstance().getAccountInfo().isVip()) {
                videoPriceVip.setVisibility(View.VISIBLE);
                voicePriceVip.setVisibility(View.VISIBLE);
                voicePriceVip.setText(info.getVoice_price_vip() + ResourceUtils.getString2(R.string.str_voice_or_video_price));
                videoPriceVip.setText(info.getVideo_price_vip() + ResourceUtils.getString2(R.string.str_voice_or_video_price));
            }
        }
    }

    private void showBalance() {
        if (info != null) {
            int balance = info.getUser_gold();
            // Takes the cheaper of the two prices. With video at 50 and voice at 20 the minimum is
            // 20: a balance of 30 shows the balance and hides the pay link, while a balance of 10
            // shows the shortage text and the pay link.
            double minimumPrice = info.getVideo_price() >= info.getVoice_price() ? info.getVoice_price() : info.getVideo_price();
            if (balance >= minimumPrice) {
                hongyanbiStatus.setText(ResourceUtils.getString2(R.string.str_hongyanbi_status) + balance);
                hongyanbiPay.setVisibility(View.GONE);
            } else {
                hongyanbiStatus.setText(ResourceUtils.getString2(R.string.str_not_sufficient_funds_desc));
                hongyanbiPay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Theme-only constructor; it sets no views and no data.
     */
    public VoiceOrVideoDialog(Context context, int theme) {
        super(context, theme);
    }

    public String getTargetUid() {
        return targetUid;
    }

    /**
     * Status 1 enables voice: open icon, enabled colour, hidden tip, and a tap starts a voice
     * call. Any other value shows the closed look, and a tap only shows the denial toast.
     */
    private void updateVoiceStatus(int voiceStatus) {
        if (voiceStatus == 1) {//开启状态
            voiceImage.setBackgroundResource(R.drawable.voice_open);
            voiceDisableTip.setVisibility(View.GONE);
            voicePrice.setTextColor(getContext().getResources().getColor(R.color.bg_enable));
            voiceLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startVoipCall(false);
                }
            });
        } else {
            voiceImage.setBackgroundResource(R.drawable.voice_close);
            voicePrice.setTextColor(getContext().getResources().getColor(R.color.bg_disable));
            voiceDisableTip.setVisibility(View.VISIBLE);
            voiceLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ToastUtils.showToast(getContext().getString(R.string.str_voice_permission_denied));
                }
            });
        }
    }

    public void setCallEntrance(int callEntrance) {
        this.callEntrance = callEntrance;
    }

    /**
     * chat_type is 1 for video and 0 for voice. The null check matches applyStatus, which sets
     * call listeners only when info exists.
     */
    private void startVoipCall(boolean isVideo) {
        if (info != null) {
            VoipBean voipBean = new VoipBean();
            voipBean.setTarget_uid(getTargetUid());
            if (isVideo) {
                voipBean.setChat_type(1);
            } else {
                voipBean.setChat_type(0);
            }
            voipBean.setSource(source);
            VoipCallHelper.startBeautyCall(context, voipBean, callEntrance);
            // The dialog closes once the call request has been handed to VoipCallHelper.
            VoiceOrVideoDialog.this.dismiss();
        }
    }

    /**
     * Mirrors updateVoiceStatus for video: status 1 enables it and starts a video call on tap,
     * while any other value disables it behind a toast.
     */
    private void updateVideoStatus(int videoStatus) {
        if (videoStatus == 1) {
            videoImage.setBackgroundResource(R.drawable.video_open);
            videoPrice.setTextColor(getContext().getResources().getColor(R.color.bg_enable));
            videoDisableTip.setVisibility(View.GONE);
            videoLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startVoipCall(true);
                }
            });
        } else {
            videoLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ToastUtils.showToast(getContext().getString(R.string.str_video_permission_denied));
                }
            });
            videoImage.setBackgroundResource(R.drawable.video_close);
            videoDisableTip.setVisibility(View.VISIBLE);
            videoPrice.setTextColor(getContext().getResources().getColor(R.color.bg_disable));
        }
    }
}
