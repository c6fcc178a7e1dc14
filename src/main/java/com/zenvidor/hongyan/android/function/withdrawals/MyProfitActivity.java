/*
 * Shows the user's gold and money balances and runs the checks that gate a withdrawal. onResume
 * loads income into updateIncome, which fills the text views and sets the submit button. onClick
 * applies the first-withdrawal minimum, then checkWithdrawQualification either opens
 * WithdrawalsActivity, shows a follow-the-account tip, or hands over to checkWeixinAuth, which may
 * start identity authentication (request code 0) or WeChat binding (request code 1). The
 * requesting flag, shared by both checks, makes onClick ignore taps while one is pending.
 * onActivityResult and the WithdrawalsSuccessEvent handler report outcomes in dialogs.
 */
package com.zenvidor.hongyan.android.function.withdrawals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.withdrawals.event.WithdrawalsSuccessEvent;
import com.zenvidor.hongyan.android.function.withdrawals.request.BindingCheckRequest;
import com.zenvidor.hongyan.android.function.withdrawals.request.IncomeRequest;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinAuth2Request;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class MyProfitActivity extends SystemBarTintActivity implements View.OnClickListener {
    private boolean firstWithdraw = false;
    private TextView balanceView;
    private TextView totalProfitView;
    private TextView balanceMoneyView;
    private TextView submitButton;
    /**
     * Set by updateIncome and read by onClick; null until the income request first succeeds.
     */
    private IncomeRequest.IncomeBean income;
    private IncomeRequest incomeRequest;

    /**
     * Set when a check starts and cleared when its response arrives; callbacks that return early
     * because the activity is finishing leave it set.
     */
    private boolean requesting = false;


    /**
     * Reached from checkWithdrawQualification; the status decides the next step, and a status
     * outside 0 to 2, or status 0 with a null token, changes nothing on screen.
     */
    private void checkWeixinAuth() {
        requesting = true;
        WeixinAuth2Request request = new WeixinAuth2Request(new SecureRequest.ResponseListener<WeixinAuth2Request.WeixinAuthBean>() {
            @Override
            public void onSuccess(WeixinAuth2Request.WeixinAuthBean response) {
                if (isFinishing()) {
                    return;
                }

                requesting = false;
                if (response.getStatus() == 1) {
                    showDialog(getString(R.string.tips), response.getMsg(), null);
                } else if (response.getStatus() == 0) {
                    // 进行实名认证
                    if (response.getIdnotoken() != null) {
                        startAuthentication(response.getIdnotoken());
                    }
                } else if (response.getStatus() == 2) {
                    // 绑定微信
                    startWechatBinding();
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(error.getMessage());
                requesting = false;
            }
        });
        request.put();
    }

    /**
     * First check, started only from onClick. A response of 2 opens the withdrawal form and 1
     * shows the tip. Any other value, such as 0, calls checkWeixinAuth, which sets requesting
     * again right after it was cleared.
     */
    private void checkWithdrawQualification() {
        requesting = true;
        BindingCheckRequest request = new BindingCheckRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                if (isFinishing()) {
                    return;
                }

                requesting = false;
                if (response == 2) {
                    // 可以进行提现
                    openWithdrawals();
                } else if (response == 1) {
                    // 未关注公众号
                    showDialog(getString(R.string.tips), getString(R.string.please_attent_gongzhonghao), null);
                } else {
                    // 不可以提现，需要检查用户授权以及实名认证
                    checkWeixinAuth();
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (isFinishing()) {
                    return;
                }

                requesting = false;
                ToastUtils.showToast(error.getMessage());
            }
        });
        request.put();
    }

    private void startAuthentication(WeixinAuth2Request.IdNoTokenBean idNoTokenBean) {
        AuthenticationActivity.start(this, idNoTokenBean, 0);
    }

    private void startWechatBinding() {
        WechatBindingActivity.start(this, 1);
    }

    private void openWithdrawals() {
        WithdrawalsActivity.start(this);
    }

    /**
     * Only RESULT_OK is handled. Code 0 is the request code given to AuthenticationActivity and
     * code 1 is WechatBindingActivity's. After a bind the user gets the same follow-the-account
     * tip as status 1 of the qualification check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // 申请实名认证并且提交成功
                showDialog(getString(R.string.str_submit_success_title), getString(R.string.apply_submit_message), null);
            } else if (requestCode == 1) {
                showDialog(getString(R.string.tips),getString(R.string.please_attent_gongzhonghao),null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // The minimum test runs before the requesting guard. Example: on a first withdrawal,
            // rmb 19.5 shows the limit dialog and 20.0 goes on to the server check.
            if (firstWithdraw && income.getRmb() < 20.0f) {
                showDialog(getString(R.string.tips), Html.fromHtml(getString(R.string.first_withdrawals_limit)), null);
            } else {
                if (requesting) {
                    return;
                }
                checkWithdrawQualification();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofit);
        firstWithdraw = getIntent().getBooleanExtra("first_withdraw", false);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_my_earnings);
        balanceView = (TextView) findViewById(R.id.balance);
        totalProfitView = (TextView) findViewById(R.id.total_profit);
        balanceMoneyView = (TextView) findViewById(R.id.balance_money);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Handles the WithdrawalsSuccessEvent that WithdrawalsActivity posts after a successful
     * withdrawal, with an acknowledgement label instead of the default one.
     */
    public void onEventMainThread(WithdrawalsSuccessEvent event) {
        showDialog(getString(R.string.tips), getString(R.string.withdrawals_success), getString(R.string.str_ikown));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request object is built once and reused; it is put again on a later resume only
        // while isRequested() returns false.
        if (incomeRequest == null) {
            incomeRequest = new IncomeRequest(new SecureRequest.ResponseListener<IncomeRequest.IncomeBean>() {
                @Override
                public void onSuccess(IncomeRequest.IncomeBean response) {
                    updateIncome(response);
                }

                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(error.getMessage());
                }
            });
        }
        if (!incomeRequest.isRequested()) {
            incomeRequest.put();
        }
    }
    /**
     * onCreate reads this extra back, defaulting to false when it is absent.
     */
    public static void start(Context context, boolean firstWithdraw) {
        Intent intent = new Intent(context, MyProfitActivity.class);
        intent.putExtra("first_withdraw", firstWithdraw);
        context.startActivity(intent);
    }

    /**
     * The button is shown only when can_draw_money is 1 and enabled only for a positive rmb: 0.0
     * shows it disabled, 5.0 enabled; any other can_draw_money value hides it.
     */
    private void updateIncome(IncomeRequest.IncomeBean bean) {
        income = bean;
        balanceView.setText(Integer.toString(bean.getTixian_gold()));
        totalProfitView.setText(Integer.toString(bean.getGold()));
        balanceMoneyView.setText(getString(R.string.paycharge_pay, bean.getRmb()));
        if (bean.getCan_draw_money() == 1) {
            boolean canPutForWard = bean.getRmb() > 0.0f;
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setEnabled(canPutForWard);
        } else {
            submitButton.setVisibility(View.GONE);
        }

    }

    /**
     * A null label falls back to the confirm string; the positive button gets no listener.
     */
    private void showDialog(CharSequence title, CharSequence content, String button) {
        if (button == null) {
            button = getString(R.string.confirm);
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setPositiveButton(button, null);
        dialog.show();
    }
}
