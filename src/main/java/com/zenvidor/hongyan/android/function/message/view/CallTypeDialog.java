/*
 * Shows a call-options dialog with the other user's header, name, rating and price, a show-face
 * checkbox and a recharge link. onCreate inflates the layout and binds the views, then sends
 * clicks from the call button, the show-face row and the recharge text into the single onClick
 * switch. The checkbox listener keeps the showFace field equal to the checkbox state. Pressing
 * call goes ahead only when price info is present with a non-zero unit price; otherwise a
 * system-busy toast is shown.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.bean.BeautyPriceInfoBean;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.view.HeaderView;

public class CallTypeDialog extends BaseDialog implements View.OnClickListener {

    private HeaderView headerView;
    private TextView nameText;
    private RatingBar ratingBar;
    private TextView percentText;
    private TextView priceText;
    private LinearLayout insufficientFundsLayout;
    private TextView rechargeText;
    private Button callButton;
    private CheckBox showFaceCheckBox;
    private LinearLayout showFaceLayout;
    private TextView priceBlowText;
    private TextView noMoneyText;
    private TextView payWayText;
    
    private String beautyId;
    private Context context;
    /**
     * Mirrors the checkbox through the listener set in onCreate, so it changes whether the box
     * itself is tapped or the row click calls setChecked.
     */
    private boolean showFace;

    private BeautyPriceInfoBean priceInfo;


    /**
     * findViewById on a Dialog only finds views after setContentView, so this must run after the
     * layout is set in onCreate; every field here stays null until then.
     */
    private void bindViews() {
        headerView = (HeaderView) findViewById(R.id.header_aiv);
        nameText = (TextView) findViewById(R.id.name_tv);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        percentText = (TextView) findViewById(R.id.precent_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        insufficientFundsLayout = (LinearLayout) findViewById(R.id.not_sufficient_funds_ll);
        rechargeText = (TextView) findViewById(R.id.immediate_recharge_tv);
        callButton = (Button) findViewById(R.id.vice_or_video_btn);
        showFaceCheckBox = (CheckBox) findViewById(R.id.is_show_face_cb);
        showFaceLayout = (LinearLayout) findViewById(R.id.is_show_face_ll);
        priceBlowText = (TextView) findViewById(R.id.price_blow_tv);
        noMoneyText = (TextView) findViewById(R.id.no_menony_to_call_tv);
        payWayText = (TextView) findViewById(R.id.unitpayway_tv);
    }

    public CallTypeDialog(Context context) {
        super(context);
        // Kept so the recharge click can start the charge screen from this context.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vice_or_video_btn:
                // 开启语音通话or视频通话
                if (priceInfo != null) {
                    // The target id is written into the price info before the check below, so
                    // startCall sees it on that object.
                    priceInfo.setBeautyId(beautyId);
                }
                // A unit price of 0 is handled like missing price info and shows the busy toast
                // instead of starting a call.
                if (priceInfo != null && priceInfo.getUnit_price() != 0) {
                    startCall();
                }else {
                    ToastUtils.showToast(ResourceUtils.getString2(R.string.str_system_busy));
                }

                break;
            case R.id.is_show_face_ll:
                // Tapping anywhere on the row flips the checkbox; setChecked fires the change
                // listener, which updates showFace.
                if (showFaceCheckBox.isChecked()){
                    showFaceCheckBox.setChecked(false);
                }else {
                    showFaceCheckBox.setChecked(true);
                }
                break;
            case R.id.immediate_recharge_tv:
                //立即充值
                this.dismiss();
                ChargeActivity.startWithScene(context, 3);
                break;
        }
    }

    private void startCall() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_call_voice_or_video_dialog_layout);
        bindViews();

        // Listeners are attached only after bindViews, because before that the view fields are
        // null.
        callButton.setOnClickListener(this);
        showFaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showFace = isChecked;
            }
        });
        rechargeText.setOnClickListener(this);
        showFaceLayout.setOnClickListener(this);
    }

}
