/*
 * Runs the checkout screen for one purchase, either a coin top-up (buyType 0) or a VIP purchase
 * (buyType 1), using values read from the launching Intent in onCreate. Each onResume calls
 * loadData, which fetches the balance and the pay ways the server allows. The replies drive
 * updatePayWays and selectPayWay, which set the shared payWay field and the price line. The pay
 * button reads payWay to pick the route. Code 10 is checked against the balance and charged
 * through BuyVipRequest, and any other code goes to PaymentHandler. The onEventMainThread handlers
 * then call showPayDialog, which closes the screen with RESULT_OK.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.Discount;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.bean.BuyHongyanbiSuccessEvent;
import com.zenvidor.hongyan.android.function.common.BalanceNotEnoughDialog;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.function.mine.request.BalanceRequest;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.Map;

import org.json.JSONObject;

public class BuyActivity extends SystemBarTintActivity {


    private TextView priceText;
    private int balance = 0;
    /**
     * Pay-way code in use: 0 is Alipay, 1 is WeChat, 10 is the coin balance, matching the radio
     * buttons in clickListener; the default 1 agrees with weixinRadio being checked in initViews.
     */
    private int payWay = 1;
    private int buyItem;
    private int buyType;// 0 for coin charge, 1 for vip
    /**
     * Pay-way code the caller asked to preselect; updatePayWays selects that way only if the
     * server offers it.
     */
    private int selectedPayWay;
    private int month;
    /**
     * Coin cost of the purchase, compared with balance before paying by code 10; start() does not
     * pass it, so it is 0 on that path.
     */
    private int gold;
    private String answerPhone;
    private String answerTips;
    private int price;
    /**
     * Discount multipliers per pay way, index 0 Alipay, 1 WeChat, 2 coins; a value of 1.0 means no
     * discount.
     */
    private float[] discounts;
    private PayChargeBeanV2 payChargeBean;
    private RelativeLayout rootLayout;
    private Button payButton;
    private RadioButton hongyanbiRadio;
    private RadioButton weixinRadio;
    private RadioButton alipayRadio;
    private SimpleActionBar actionBar;
    private View noNetworkLayout;
    private LinearLayout contentLayout;
    private ProgressBar loadingBar;
    /**
     * Stays null until the pay-way request first succeeds; keys are pay-way codes, and only
     * non-empty values count as offered.
     */
    private Map<Integer, String> payWayMap;
    private TextView discountTip1;
    private TextView discountTip2;
    private TextView discountTip3;
    private RelativeLayout walletLayout;
    private Context activityContext;
    private int scene;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_no_network_layout:
                    noNetworkLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadData();
                    break;

                case R.id.btn_pay:
                    // Only an empty loaded map blocks payment; while the map is still null the
                    // payment goes ahead.
                    if (payWayMap != null && payWayMap.size() <= 0) {
                        ToastUtils.showToast(R.string.msg_cannot_pay);
                        return;
                    } else {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    if (payWay == 10) {

                        // Balance comes from the last BalanceRequest; for example, balance 50 and
                        // gold 60 shows the shortfall dialog and sends no request.
                        if (balance < gold) {
                            loadingBar.setVisibility(View.GONE);
                            new BalanceNotEnoughDialog(BuyActivity.this, balance, gold).show();
                        } else {
                            payWithHongyanbi();
                        }
                        return;
                    }
                    // Card and wallet ways are handed to PaymentHandler; success here only hides
                    // the spinner, and the success dialog waits for a result event.
                    new PaymentHandler(BuyActivity.this).requestPay(buyType, payWay, buyItem,
                            scene, null, new SecureRequest.ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            loadingBar.setVisibility(View.GONE);
                            ToastUtils.showToast(error.getMessage());
                        }
                    });
                    break;
                case R.id.btn_alipay:
                    selectPayWay(0);
                    break;

                case R.id.btn_hongyanbi:
                    selectPayWay(10);
                    break;
                case R.id.btn_weixin:
                    selectPayWay(1);
                    break;

            }
        }
    };

    /**
     * Charges the coin balance for buyItem, then updates the wallet label locally instead of
     * asking the server again.
     */
    private void payWithHongyanbi() {
        new BuyVipRequest(buyItem, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                AccountManager.getInstance().notifyPurchaseSuccess();
                loadingBar.setVisibility(View.GONE);
                // Local deduction mirrors the server charge, e.g. 100 − 60 leaves 40 shown on the
                // coin radio.
                balance = balance - gold;
                hongyanbiRadio.setText(Html.fromHtml(String.format(getString(R.string.mywallet_ballance), balance)));
                com.zenvidor.hongyan.android.function.message.bean.BalanceChangeEvent
                        chargeEvent = new com.zenvidor.hongyan.android.function.message.bean.BalanceChangeEvent();
                // The change event is posted with its refresh flag cleared, since the new balance
                // was already applied above.
                chargeEvent.setRefresh(false);
                sfApplication.postEvent(chargeEvent);
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(error.getMessage());
            }
        }).put();
    }

    /**
     * Starts two independent requests whose replies can arrive in any order. Only the pay-way
     * reply hides the spinner and reveals the content. A failed balance request only shows a
     * toast. A failed pay-way request shows the no-network layout, whose click calls this method
     * again.
     */
    private void loadData() {
        new BalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer balanceResult) {
                balance = balanceResult;
                hongyanbiRadio.setText(Html.fromHtml(String.format(getString(R.string.mywallet_ballance), balance)));
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).put();

        new PayWayForBuyVipRequest(new SecureRequest.ResponseListener<Map<Integer, String>>() {
            @Override
            public void onSuccess(Map<Integer, String> response) {
                loadingBar.setVisibility(View.GONE);
                payWayMap = response;
                // The price line is reset first; updatePayWays may then replace it through
                // selectPayWay.
                refreshPriceText();
                updatePayWays(response);
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingBar.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
            }

        }).post();

    }

    private void refreshPriceText() {
        priceText.setText(getString(R.string.str_rmb_id, "" + price));
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after the extras are read in onCreate, because it reads answerTips and buyType.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_buy2);
        payButton = (Button) findViewById(R.id.btn_pay);
        hongyanbiRadio = (RadioButton) findViewById(R.id.btn_hongyanbi);
        weixinRadio = (RadioButton) findViewById(R.id.btn_weixin);
        alipayRadio = (RadioButton) findViewById(R.id.btn_alipay);
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getString(R.string.title_recharge_online));
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        priceText = (TextView) findViewById(R.id.tv_price);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alipayRadio.setOnClickListener(clickListener);
        weixinRadio.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        hongyanbiRadio.setOnClickListener(clickListener);
        noNetworkLayout.setOnClickListener(clickListener);
        weixinRadio.setChecked(true);
        discountTip1 = (TextView) findViewById(R.id.tv_discount1);
        discountTip2 = (TextView) findViewById(R.id.tv_discount2);
        discountTip3 = (TextView) findViewById(R.id.tv_discount3);
        walletLayout = (RelativeLayout) findViewById(R.id.rl_my_wallet);
        if (!TextFormatUtils.isNullOrEmpty(answerTips)) {
            ((TextView)findViewById(R.id.tv_answer_tips)).setText(answerTips);
        }
        // A coin top-up hides the wallet row and shows the content at once, without waiting for
        // loadData.
        if (buyType == 0) {
            walletLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Skipped when the activity is already finishing, so no dialog is attached to a closing
     * window.
     */
    private void showPayDialog() {
        if (isFinishing()) {
            return;
        }
        BuySuccessDialogHelper helper = BuySuccessDialogHelper.getInstance();
        helper.setMessage(answerPhone);
        // Only a VIP purchase has a month count to show.
        if (buyType == 1) {
            helper.setBuyMonths(month);
        }
        helper.showBuySuccess(this, buyType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set only when the success dialog is confirmed; back press sets
                // RESULT_CANCELED instead.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy2);
        activityContext = this;
        // Missing extras fall back to defaults: 3 months, buyType 1 (VIP), price and gold 0.
        month = getIntent().getIntExtra("month", 3);
        price = getIntent().getIntExtra("price", 0);
        gold = getIntent().getIntExtra("gold", 0);
        buyItem = getIntent().getIntExtra("buy_item", 0);
        getIntent().getStringExtra("songhuafei");
        buyType = getIntent().getIntExtra("buyType", 1);
        payChargeBean = (PayChargeBeanV2) getIntent().getSerializableExtra("paychargeBean");
        getIntent().getIntArrayExtra("payway");
        selectedPayWay = getIntent().getIntExtra("selected_payway", 0);
        answerPhone = getIntent().getStringExtra("answer_phone");
        answerTips = getIntent().getStringExtra("answer_tips");
        Discount discount = (Discount) getIntent().getSerializableExtra("discount");
        getIntent().getIntExtra("forever_vip", 0);
        if (discount != null) {
            discounts = discount.getAndroid();
        }
        // Server data from payChargeBean overrides the price extras. For a top-up, buyItem indexes
        // the paycharge list. For VIP, the first hotvip entry supplies price, discounts and
        // months.
        if (payChargeBean != null && buyType == 0) {
            price = payChargeBean.getPaycharge().get(buyItem).getMoney();
        } else if (payChargeBean != null && buyType == 1) {
            payChargeBean.getHotvip().get(0).getForever_vip();
            price = payChargeBean.getHotvip().get(0).getMoney();
            discounts = payChargeBean.getHotvip().get(0).getZhekou().getAndroid();
            month = payChargeBean.getHotvip().get(0).getMonth();
        }

        initViews();
        // Scene defaults to 31 and is passed on to PaymentHandler.
        scene = getIntent().getIntExtra("scene", 31);
    }

    public void onEventMainThread(BuyPlaceholder event) {
        showPayDialog();
    }

    @Override
    protected void onResume() {
        loadData();
        super.onResume();
    }

    /**
     * Each radio button has its own click listener, so this method clears the other two itself. It
     * stores the code in payWay and rewrites the price line. Alipay and WeChat show an RMB amount.
     * For a top-up that amount is read again from payChargeBean at buyItem, so payChargeBean must
     * be present. The coin way shows gold instead.
     */
    private void selectPayWay(int payWay){
        switch (payWay){
            case 0:
                alipayRadio.setChecked(true);
                weixinRadio.setChecked(false);
                hongyanbiRadio.setChecked(false);
                this.payWay = 0;
                if(buyType==1)
                    priceText.setText(getString(R.string.str_rmb_id, "" + price));
                else if(buyType==0){
                    priceText.setText(getString(R.string.str_rmb_id, ""+payChargeBean.getPaycharge().get(buyItem).getMoney()));
                }
                break;
            case 1:
                alipayRadio.setChecked(false);
                weixinRadio.setChecked(true);
                hongyanbiRadio.setChecked(false);
                this.payWay = 1;
                priceText.setText(getString(R.string.str_rmb_id, "" + price));
                if(buyType==1)
                    priceText.setText(getString(R.string.str_rmb_id, "" + price));
                else if(buyType==0){
                    priceText.setText(getString(R.string.str_rmb_id, ""+payChargeBean.getPaycharge().get(buyItem).getMoney()));
                }
                break;
            case 10:
                alipayRadio.setChecked(false);
                weixinRadio.setChecked(false);
                hongyanbiRadio.setChecked(true);
                this.payWay = 10;
                priceText.setText(getString(R.string.str_hongyanbi_vip, String.valueOf(gold)));
                break;
        }
    }

    public void onEventMainThread(com.zenvidor.hongyan.android.function.message.bean.PayResultEvent event) {
        showPayDialog();
    }

    public void onEventMainThread(BuyHongyanbiSuccessEvent event){

    }

    /**
     * Launches a coin top-up flow directly, carrying the server package list; price and gold are
     * then taken from that list in onCreate.
     */
    public static void start(Context context, int buyType, int defaultPayWay, int defaultBuySeletion, int scene, PayChargeBeanV2 payChargeBean) {
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("buyType", buyType);
        intent.putExtra("buy_item",defaultBuySeletion);
        intent.putExtra("scene",scene);
        intent.putExtra("selected_payway",defaultPayWay);
        intent.putExtra("paychargeBean",payChargeBean);
        context.startActivity(intent);
    }

    /**
     * Builds the Intent for a purchase whose price, coin cost and discounts are known up front;
     * the caller starts it.
     */
    public static Intent createIntent(Context context, int buyType, int buy_item, int months, int price, int gold, String songhuafei, int scene, int defaultSelectedPayWay, Discount discount, String answerPhone, String answerTips, int foreverVip) {
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("buyType", buyType);
        intent.putExtra("month",months);
        intent.putExtra("price",price);
        intent.putExtra("buy_item",buy_item);
        intent.putExtra("gold", gold);
        intent.putExtra("songhuafei", songhuafei);
        intent.putExtra("scene", scene);
        intent.putExtra("selected_payway",defaultSelectedPayWay);
        intent.putExtra("discount", discount);
        intent.putExtra("answer_phone", answerPhone);
        intent.putExtra("answer_tips", answerTips);
        intent.putExtra("forever_vip",foreverVip);
        return intent;
    }

    /**
     * Handles keys 0, 1 and 10 in turn. A way is shown only if its map value is non-empty. Its
     * discount tip comes from discounts, or for 0 and 1 from the package's discount text when
     * discount_type is not 1. For example, 0.85 shows 85. A way is auto-selected when it is the
     * only entry or matches selectedPayWay. With map {1, 10} and selectedPayWay 0, nothing is
     * selected here, so the WeChat default stays.
     */
    private void updatePayWays(Map<Integer, String> payWays) {
        if (!TextUtils.isEmpty(payWays.get(0))) {
            alipayRadio.setVisibility(View.VISIBLE);
            if (discounts != null && discounts[0] != 1.0f) {
                discountTip1.setVisibility(View.VISIBLE);
                discountTip1.setText(getString(R.string.msg_discount, (int) (discounts[0] * 100)));
            } else if(payChargeBean!= null && payChargeBean.getPaycharge().get(buyItem).getDiscount_type()!=1 && !TextUtils.isEmpty(payChargeBean.getPaycharge().get(buyItem).getDiscount_text())){
                discountTip1.setVisibility(View.VISIBLE);
                discountTip1.setText(payChargeBean.getPaycharge().get(buyItem).getDiscount_text());
            }
            if (payWays.size() == 1 || this.selectedPayWay == 0) {
                selectPayWay(0);
                alipayRadio.setChecked(true);
            }

        } else {
            alipayRadio.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(payWays.get(1))) {
            weixinRadio.setVisibility(View.VISIBLE);
            if (discounts != null && discounts[1] != 1.0f) {
                discountTip2.setVisibility(View.VISIBLE);
                discountTip2.setText(getString(R.string.msg_discount, (int) (discounts[1] * 100)));
            } else if(payChargeBean!= null && payChargeBean.getPaycharge().get(buyItem).getDiscount_type()!=1 && !TextUtils.isEmpty(payChargeBean.getPaycharge().get(buyItem).getDiscount_text())){
                discountTip2.setVisibility(View.VISIBLE);
                discountTip2.setText(payChargeBean.getPaycharge().get(buyItem).getDiscount_text());
            }
            if (payWays.size() == 1 || this.selectedPayWay == 1) {
                selectPayWay(1);
                weixinRadio.setChecked(true);
            }
        } else {
            weixinRadio.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(payWays.get(10))) {
            hongyanbiRadio.setVisibility(View.VISIBLE);
            // Only the coin index checks the array length, since a server list may hold just two
            // entries.
            if (discounts != null && discounts.length >= 3 && discounts[2] != 1.0f) {
                discountTip3.setVisibility(View.VISIBLE);
                discountTip3.setText(getString(R.string.msg_discount, (int) (discounts[2] * 100)));
            }
            if (payWays.size() == 1 || this.selectedPayWay == 10) {
                selectPayWay(10);
                hongyanbiRadio.setChecked(true);
            }
        } else {
            hongyanbiRadio.setVisibility(View.GONE);
        }
    }

}
