/*
 * Shows a coin recharge screen where the user picks an amount and a payment method, then starts
 * the payment. onCreate reads the launch extras and derives payScene from scene. It builds the
 * views, then requests the charge list. When that succeeds, the pay-way request runs and message
 * 200 is posted to the handler that builds the amount grid. The listeners record the user's
 * choices in payWay and selectedCharge. The buy click sends those to PaymentHandler for ways 0 and
 * 1, or for way 2 requests a URL and opens it in a web view.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.pay.url.PayUrlRequest;
import com.zenvidor.hongyan.android.function.buy.PayWayRequest;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.detail.view.FlowRadioGroup;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.function.mine.request.PayChargeRequest;
import com.zenvidor.hongyan.android.function.pay.alipay.AlipayPayer;
import com.zenvidor.hongyan.android.function.pay.wxpay.WXPayManager;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.CustomRadioButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChargeActivity extends AppCompatActivity {

    /**
     * Pay method code: 0 is Alipay, 1 is WeChat and 2 is UnionPay, as in the buy switch and
     * selectPayWay. It is set by the radio group listener and by selectPayWay.
     */
    private int payWay = 0;
    /**
     * Null until the charge-list response arrives, so the handler skips building the grid while it
     * is null.
     */
    private List<PayChargeBean> chargeList = null;//充值金额列表
    private Context activityContext;


    /**
     * Views
     */
    private RelativeLayout closeLayout;

    private TextView needMoreCoinsView;

    private Button buyButton;

    private RadioGroup payWayGroup;

    private FlowRadioGroup chargeOptions;

    private CustomRadioButton alipayButton;

    private CustomRadioButton weixinButton;

    private CustomRadioButton unionButton;

    private ProgressBar loadingBar;

    private RelativeLayout beautyDialogHeader;

    private RelativeLayout chargeDialogHeader;

    private CircleImageView beautyAvatar;

    private TextView nicknameView;

    private TextView ageDistanceView;

    private TextView statusView;

    private LinearLayout hongyanbiLayout;

    private TextView hongyanbiBalanceView;

    /**
     * Args
     */
    private String nickName;

    private int age;

    private String distance;

    private int onlineStatus;

    private int hongyanbi;

    private String headerUrl;

    private String lastActivityTime;

    private boolean showBanner;

    private int beautyId;

    private int scene;

    private int payScene;

    /**
     * Set to 1 only when the banner is shown. It is passed to PaymentHandler.setScene, and on the
     * UnionPay path it makes this screen finish once the payment page opens.
     */
    private int finishOnPay = 0;

    /**
     * Holds the list index of the chosen amount, because each option's radio id is set to its
     * index. It starts at 1 to match the option pre-checked at index 1.
     */
    private int selectedCharge;

    private TextView titleView;

    private TextView tipsView;

    /**
     * Full charge response. It stays null until loadChargeList succeeds, and the buy button does
     * nothing while it is null.
     */
    private PayChargeBeanV2 chargeData;

    /**
     * String resource id from the "tip" extra, or -1 when none was passed. When set, it replaces
     * the scene-based tips text.
     */
    private int tipId;

    public static void start(Context context) {
        startWithContent(context, null, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
     */
    public static void startWithContent(Context context, String content, boolean isShow) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("isShowTips", isShow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ChargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The scene chooses the tips and title text and, through onCreate, the pay scene sent with the
     * payment.
     */
    public static void startWithScene(Context context, int scene) {
        Intent i = new Intent(context, ChargeActivity.class);
        i.putExtra("scene", scene);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The tip resource overrides the text the scene would otherwise choose.
     */
    public static void startWithSceneAndTip(Context context, int scene, int tip) {
        Intent i = new Intent(context, ChargeActivity.class);
        i.putExtra("scene", scene);
        i.putExtra("tip", tip);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        activityContext = this;
        new WXPayManager(this);
        new AlipayPayer(this);
        getIntent().getStringExtra("content");
        getIntent().getBooleanExtra("isShowTips", false);
        hongyanbi = getIntent().getIntExtra("hongyanbi", 0);
        age = getIntent().getIntExtra("age", 0);
        onlineStatus = getIntent().getIntExtra("onlineStatus", 0);
        showBanner = getIntent().getBooleanExtra("isShowBanner", false);
        lastActivityTime = getIntent().getStringExtra("lastActivityTime");
        headerUrl = getIntent().getStringExtra("headerUrl");
        nickName = getIntent().getStringExtra("nickName");
        distance = getIntent().getStringExtra("distance");
        beautyId = getIntent().getIntExtra("beautyID", 0);
        scene = getIntent().getIntExtra("scene", 0);
        // Default -1 marks that no tip override was passed.
        tipId = getIntent().getIntExtra("tip", -1);

        // Scenes 1 and 2 share pay scene 201, and every other scene is passed through unchanged.
        // For example, scene 3 gives payScene 3 and scene 2 gives 201.
        if (scene == 2 || scene == 1) {
            payScene = 201;
        } else {
            payScene = scene;
        }

        // Views are bound before the charge list is requested because the response callbacks write
        // to them.
        initView();
        loadChargeList();
    }

    private void initView() {

        closeLayout = (RelativeLayout) findViewById(R.id.rl_charge_layout);

        needMoreCoinsView = (TextView) findViewById(R.id.tv_need_more_coins);

        buyButton = (Button) findViewById(R.id.btnBuy);

        payWayGroup = (RadioGroup) findViewById(R.id.rg_charge_selector);

        chargeOptions = (FlowRadioGroup) findViewById(R.id.frg_charge_layout);

        // Matches the index-1 option that the handler pre-checks, so buying without touching the
        // grid sends charge 1.
        selectedCharge = 1;

        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // Only uses closeLayout, buyButton, payWayGroup and chargeOptions, so those must be looked
        // up before this call.
        bindListeners();

        alipayButton = (CustomRadioButton) findViewById(R.id.rb_alipay);
        weixinButton = (CustomRadioButton) findViewById(R.id.rb_weixin);
        unionButton = (CustomRadioButton) findViewById(R.id.rb_union);


        beautyDialogHeader = (RelativeLayout) findViewById(R.id.beauty_dialog_header);
        beautyAvatar = (CircleImageView) findViewById(R.id.beauty_circle_IV);
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        ageDistanceView = (TextView) findViewById(R.id.age_distance_tv);
        statusView = (TextView) findViewById(R.id.status_spot);
        hongyanbiLayout = (LinearLayout) findViewById(R.id.hongyanbi_ll);
        hongyanbiBalanceView = (TextView) findViewById(R.id.hongyanbi_balance_value);
        chargeDialogHeader = (RelativeLayout) findViewById(R.id.charge_dialog_header_rl);



        // The banner's profile fields come from intent extras. Missing extras leave 0 or null
        // values.
        if (showBanner) {
            chargeDialogHeader.setVisibility(View.VISIBLE);
            hongyanbiLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(headerUrl, beautyAvatar);
            nicknameView.setText(nickName);
            // Example: age 25 and distance "1.2km" give "25", then the age suffix string, then " ·
            // 1.2km".
            ageDistanceView.setText(age + ResourceUtils.getString(R.string.str_beauty_age) + " · " + distance);
            hongyanbiBalanceView.setText("" + hongyanbi);
            // Only status 1 counts as online. Any other value shows the offline dot and the last
            // activity time instead of the online label.
            if (onlineStatus == 1) {
                Drawable drawable = ResourceUtils.getDrawable(R.drawable.online_spot);
                // setCompoundDrawables draws a drawable only within its set bounds, so the bounds
                // are set to the drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                statusView.setCompoundDrawables(drawable, null, null, null);
                statusView.setText(ResourceUtils.getString(R.string.str_online));
            } else {
                Drawable drawable = ResourceUtils.getDrawable(R.drawable.offline_spot);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                statusView.setCompoundDrawables(drawable, null, null, null);
                statusView.setText(lastActivityTime);
            }
            beautyDialogHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GirlDetailActivity.start(activityContext, String.valueOf(beautyId));
                }
            });
            // Makes a finished payment also close this screen when the banner context was shown.
            finishOnPay = 1;
        } else {
            beautyDialogHeader.setVisibility(View.GONE);
            chargeDialogHeader.setVisibility(View.GONE);
            hongyanbiLayout.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        tipsView = (TextView) findViewById(R.id.tv_title_tips);
        // setText(int) treats tipId as a string resource id.
        if(tipId != -1){
            tipsView.setText(tipId);
        }else {
            // Scenes 2, 9 and 202 get the gift tip, 1 the chat tip, 3 the call tip, and 205 and
            // 206 the gold-not-enough tips. Any other scene keeps the layout's own text.
            if (scene == 2 || scene == 9 || scene == 202) {
                tipsView.setText(getString(R.string.tips_charge_hongyanbi_gift));
            } else if(scene == 1){
                tipsView.setText(getString(R.string.tips_charge_hongyanbi_im));
            }else if(scene == 3){
                tipsView.setText(getString(R.string.tips_charge_hongyanbi_voip));
            } else if(scene == 205){
                tipsView.setText(R.string.gold_not_enough_tips_beg_chat);
            } else if(scene == 206){
                tipsView.setText(R.string.gold_not_enough_tips_rob_chat);
            }
        }

        // Scenes 205 and 206 also replace the title.
        if(scene == 205 || scene == 206){
            titleView.setText(R.string.title_gold_not_enough);
        }

    }

    private void bindListeners() {
        closeLayout.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        chargeOptions.setOnCheckedChangeListener(checkedListener);

        // Maps by child position, not by button id. Child 0 gives payWay 1, child 1 gives 0 and
        // child 2 gives 2.
        payWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == group.getChildAt(0).getId()) {
                    payWay = 1;
                } else if (checkedId == group.getChildAt(1).getId()) {
                    payWay = 0;
                } else if (checkedId == group.getChildAt(2).getId()) {
                    payWay = 2;
                }
            }
        });
    }

    /**
     * Listener of buttons
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.rl_charge_layout) {
                finish();
            } else if (v.getId() == R.id.btnBuy) {

                // Buying is ignored until the charge data has loaded.
                if (chargeData == null) {

                } else {
                    // The spinner is shown here, and each success or error callback below hides
                    // it.
                    loadingBar.setVisibility(View.VISIBLE);
                    switch (payWay) {
                        case 0://支付宝支付
                        case 1://微信支付
                            // Called on the class itself before a new handler is built for this
                            // purchase.
                            PaymentHandler.setPaying(false);
                            PaymentHandler h = new PaymentHandler(ChargeActivity.this);
                            h.setScene(finishOnPay);
                            // The beauty id is sent only when it is non-zero; otherwise null is
                            // passed. On success only the spinner is hidden, so the rest of the
                            // flow is left to PaymentHandler.
                            h.requestPay(0, payWay, selectedCharge, payScene, (beautyId == 0 ? null : String.valueOf(beautyId)), new SecureRequest.ResponseListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject entity) {
                                    loadingBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(ErrorCollector error) {
                                    loadingBar.setVisibility(View.GONE);
                                    ToastUtils.showToast(error.getMessage());
                                }
                            });
                            break;
                        case 2://银联支付
                            // Example: selectedCharge 1 requests the yeepayorder endpoint with
                            // "?charge=1". Pay scene and beauty id are not sent on this path.
                            new PayUrlRequest(ApiUrls.apiUrl("yeepayorder") + "?charge=" + selectedCharge, new SecureRequest.ResponseListener<String>() {
                                @Override
                                public void onSuccess(String url) {
                                    loadingBar.setVisibility(View.GONE);
                                    WebviewActivity.openUrl(activityContext, url);
                                    if (finishOnPay == 1) {
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(ErrorCollector error) {
                                    loadingBar.setVisibility(View.GONE);
                                    // Only the first collected error is shown.
                                    ImageCropper.showError(error.getErrors().get(0).getMessage());
                                }
                            }).submit();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Receives the checked radio id, which is the option's list index because the handler assigns
     * ids that way.
     */
    private FlowRadioGroup.OnCheckedChangeListener checkedListener = new FlowRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
            selectedCharge = checkedId;
        }
    };

    /**
     * Called from the charge-list success callback, after chargeData is set, because showPayWays
     * reads the default pay way from it.
     */
    public void loadPayWays() {
        new PayWayRequest(new SecureRequest.ResponseListener<Map<Integer, String>>() {
            @Override
            public void onSuccess(Map<Integer, String> entity) {
                showPayWays(entity);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).execute();
    }

    /**
     * Map keys 0, 1 and 2 are the pay ways, and a non-empty value shows that button. When the map
     * holds one entry, that way is selected. The server default is applied last, so it wins. For
     * example, {1: text} shows only WeChat, selects 1, then applies the default.
     */
    private void showPayWays(Map<Integer, String> payWays) {
        if (!TextUtils.isEmpty(payWays.get(0))) {
            alipayButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(0);
            }
        } else {
            alipayButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(payWays.get(1))) {
            weixinButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(1);
            }
        } else {
            weixinButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(payWays.get(2))) {
            unionButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(2);
            }
        } else {
            unionButton.setVisibility(View.GONE);
        }

        selectPayWay(chargeData.getDefault_selected_pay_way());
    }

    /**
     * Checks the matching button and stores the code directly. Values outside 0 to 2 change
     * nothing.
     */
    private void selectPayWay(int payWay){
        switch (payWay){
            case 0:
                alipayButton.setChecked(true);
                this.payWay = 0;
                break;
            case 1:
                weixinButton.setChecked(true);
                this.payWay = 1;
                break;
            case 2:
                unionButton.setChecked(true);
                this.payWay = 2;
                break;
        }
    }

    /**
     * Created during activity construction, so it handles messages on the main thread where the
     * grid views can be changed. Only message 200 is handled.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    ViewGroup.LayoutParams relParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout rowLinearLayout = null;
                    if (chargeList != null) {
                        // Clears earlier options so a repeated load does not duplicate them.
                        chargeOptions.removeAllViews();
                        for (int i = 0; i < chargeList.size(); i++) {
                            View v = LayoutInflater.from(activityContext).inflate(R.layout.radiobutton_charge_item, null);
                            // Width 0 with weight 1, inside rows whose weight sum is 2, splits
                            // each row evenly between two options.
                            LinearLayout.LayoutParams pararm = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                            v.setLayoutParams(pararm);
                            ((TextView) v.findViewById(R.id.tv_gold_charge)).setText(chargeList.get(i).getGold() + "");
                            ((TextView) v.findViewById(R.id.tv_payNum)).setText(getString(R.string.str_rmb_id, chargeList.get(i).getMoney() + ""));
                            // Index 1 is pre-checked to agree with the initial selectedCharge.
                            if (i == 1) {
                                ((RadioButton) v.findViewById(R.id.rb_charge)).setChecked(true);
                            }
                            ((RadioButton) v.findViewById(R.id.rb_charge)).setId(i);
                            // An even index starts a new row and an odd index completes it and
                            // adds it. A final even item is added alone. Example: 5 items give
                            // rows [0,1], [2,3] and [4].
                            if (i % 2 == 0) {
                                rowLinearLayout = new LinearLayout(activityContext);
                                rowLinearLayout.setWeightSum(2);
                                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                rowLinearLayout.setLayoutParams(relParams);
                                rowLinearLayout.addView(v);
                                if (i == chargeList.size() - 1) {
                                    chargeOptions.addView(rowLinearLayout);
                                }
                            } else if (rowLinearLayout != null) {
                                rowLinearLayout.addView(v);
                                chargeOptions.addView(rowLinearLayout);
                            }
                            // Type 1 shows the gift text. Type 3 shows a struck-through old price
                            // and the discount text. Types 2 and 4, like any other type, change
                            // nothing.
                            switch (chargeList.get(i).getDiscount_type()) {
                                case 1: {
                                    TextView giftView = (TextView) v.findViewById(R.id.tv_gold_back);
                                    giftView.setVisibility(View.VISIBLE);
                                    giftView.setText(chargeList.get(i).getDiscount_text());
                                    //前四项的字体为12sp，左间距为2dp
                                    if (i < 4) {
                                        giftView.setTextSize(12);
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) giftView.getLayoutParams();
                                        params.leftMargin = DensityUtils.dp2px(2);
                                    }
                                    break;
                                 }
                            case 2:
                            case 3:
                            case 4:
                                if (chargeList.get(i).getDiscount_type() == 3) {
                                    v.findViewById(R.id.tv_money_old).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_money_old)).setText("¥" + chargeList.get(i).getOld_money());
                                    ((TextView) v.findViewById(R.id.tv_money_old)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                                    v.findViewById(R.id.tv_decrease_desc).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_decrease_desc)).setText(chargeList.get(i).getDiscount_text());
                                }
                            }
                            // The page-level discount tip is shown only when the response carries
                            // non-empty tips text, and hidden otherwise.
                            if (!TextUtils.isEmpty(chargeData.getDiscount_tips())) {
                                findViewById(R.id.tv_discount_tips).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_discount_tips)).setText(chargeData.getDiscount_tips());
                            }else {
                                findViewById(R.id.tv_discount_tips).setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On success the response is stored before loadPayWays runs and before message 200 is posted,
     * since both read it.
     */
    public void loadChargeList() {

        new PayChargeRequest(ApiUrls.apiUrl("paycharge"), new SecureRequest.ResponseListener<PayChargeBeanV2>() {
            @Override
            public void onSuccess(PayChargeBeanV2 response) {
                chargeData = response;
                chargeList = chargeData.getPaycharge();
                loadPayWays();
                messageHandler.sendEmptyMessage(200);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).execute();
    }
}
