/*
 * Offers fixed withdrawals of 10, 30, 50 or 100, checked against availableMoney, which is set from
 * outside. A button whose amount the balance covers opens a confirmation. Confirming first asks
 * whether the account is bound to WeChat; only if that reply allows applying is the withdraw
 * request put for the stored pendingAmount. A wait dialog covers each request, and a bind-status
 * reply is dropped if that dialog was closed. Success finishes the host activity; a refusal shows
 * a dialog that can copy the returned code. The dialogs are built in onViewCreated and dismissed
 * in onDestroyView.
 */
package com.zenvidor.hongyan.android.function.Invite;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.Invite.request.WeChatBindStatusRequest;
import com.zenvidor.hongyan.android.function.Invite.bean.BindWeChatBean;
import com.zenvidor.hongyan.android.function.Invite.bean.WithDrawMoneyBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/***
 * 提现的Fragment对象
 */

public class WithdrawFragment extends BaseFragment implements View.OnClickListener, SecureRequest.ResponseListener<WithDrawMoneyBean> {
    /**
     * Compared with each button's amount; at the default 0 every button shows the not-enough
     * dialog.
     */
    public float availableMoney;
    private Button button10, button30, button50, button100;
    /**
     * Its replies come to this fragment's onSuccess and onError.
     */
    private com.zenvidor.hongyan.android.function.Invite.request.WithdrawMoneyRequest applyRequest;
    // 绑定微信的请求
    private WeChatBindStatusRequest withdrawRequest;

    private BindWeChatDialog bindWeChatDialog;
    private NotEnoughDialog notEnoughDialog;
    private WaitDialog waitDialog;
    private WithdrawConfirmDialog withdrawConfirmDialog;


    @Override                       //View被点击的监听
    public void onClick(View v) {
        // Each amount needs availableMoney at least that large: with 35, the 10 and 30 buttons
        // open the confirmation while 50 and 100 show the not-enough dialog.
        switch (v.getId()) {
            case R.id.btn_10:
                if (availableMoney >= 10) {
                    withdrawConfirmDialog.showWithdrawConfirm(10);
                } else {
                    notEnoughDialog.show();
                }
                break;
            case R.id.btn_30:
                if (availableMoney >= 30) {
                    withdrawConfirmDialog.showWithdrawConfirm(30);
                } else {
                    notEnoughDialog.show();
                }
                break;
            case R.id.btn_50:
                if (availableMoney >= 50) {
                    withdrawConfirmDialog.showWithdrawConfirm(50);
                } else {
                    notEnoughDialog.show();
                }
                break;
            case R.id.btn_100:
                if (availableMoney >= 100) {
                    withdrawConfirmDialog.showWithdrawConfirm(100);
                } else {
                    notEnoughDialog.show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
        button10 = (Button) view.findViewById(R.id.btn_10);
        button30 = (Button) view.findViewById(R.id.btn_30);
        button50 = (Button) view.findViewById(R.id.btn_50);
        button100 = (Button) view.findViewById(R.id.btn_100);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onViewCreated having created all four dialogs; dismissing them here keeps them
        // from outliving the view.
        if(waitDialog.isShowing())
            waitDialog.dismiss();

        if(withdrawConfirmDialog.isShowing()) {
            withdrawConfirmDialog.dismiss();
        }

        if(notEnoughDialog.isShowing()) {
            notEnoughDialog.dismiss();
        }

        if(bindWeChatDialog.isShowing()) {
            bindWeChatDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button10.setOnClickListener(this);
        button30.setOnClickListener(this);
        button50.setOnClickListener(this);
        button100.setOnClickListener(this);
        applyRequest = new com.zenvidor.hongyan.android.function.Invite.request.WithdrawMoneyRequest(this);
        //点击确定后弹起的dialog上确定按钮的监听

        withdrawRequest = new WeChatBindStatusRequest(new SecureRequest.ResponseListener<BindWeChatBean>() {
            @Override
            public void onSuccess(BindWeChatBean bindWeChatBean) {
                // A reply is dropped once the fragment is detached or the wait dialog was closed.
                // When is_apply is true, the withdrawal goes ahead with pendingAmount and the wait
                // dialog is shown again. Otherwise the server's message and code are shown.
                if(isDetached())
                    return;
                if(!waitDialog.isShowing())
                    return;
                waitDialog.dismiss();
                if (bindWeChatBean.isIs_apply()){
                    applyPending = true;
                    applyWithdraw(pendingAmount);
                } else {
                    applyPending = false;
                    bindWeChatDialog.showBindResult(bindWeChatBean.getMsg(), bindWeChatBean.getCode());
                }
            }

            @Override
            public void onError(ErrorCollector errorMessage) {
                applyPending = false;
                if(isDetached())
                    return;
                if(!waitDialog.isShowing())
                    return;
                // Reports the error and closes the wait dialog; the user has to confirm again to
                // retry.
                ToastUtils.showToast(errorMessage.getMessage());
                waitDialog.dismiss();
            }
        });

        // Created after the view exists, using the fragment's context; onClick and onDestroyView
        // use them without null checks.
        withdrawConfirmDialog = new WithdrawConfirmDialog(getContext());
        notEnoughDialog = new NotEnoughDialog(getContext());
        waitDialog = new WaitDialog(getContext());



        bindWeChatDialog = new BindWeChatDialog(getContext());
    }

    /**
     * Set by showWithdrawConfirm and read when the bind check allows applying, so the confirmed
     * amount is the one withdrawn.
     */
    private int pendingAmount;
    private boolean applyPending;

    /**
     * Sets the amount on the reused request before putting it; the wait dialog stays up until
     * onSuccess or onError closes it.
     */
    protected void applyWithdraw(int amount) {
        applyRequest.setMoneyAmount(amount);
        applyRequest.put();
        waitDialog.show();
    }

    @Override
    public void onSuccess(WithDrawMoneyBean withDrawCash) {
        // Skipped once the fragment is no longer added; otherwise it ends the host activity after
        // a successful withdrawal.
        if(!isAdded())
            return;
        ToastUtils.showToast(getString(R.string.with_draw_success));
        waitDialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onError(ErrorCollector errorMessage) {
        if (isDetached())
            return;
        ToastUtils.showToast(errorMessage.getMessage());
        waitDialog.dismiss();
    }

    /**
     * One instance serves every amount, so the message and both buttons are set again on each
     * call.
     */
    private class WithdrawConfirmDialog extends AlertDialog{
        public WithdrawConfirmDialog(Context context) {
            super(context);
        }

        public void showWithdrawConfirm(int amount){
            pendingAmount = amount;
            setMessage(String.format(getString(R.string.with_draw_cash), amount));
            setButton(BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            setButton(BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //点击确定后判读用户是否绑定微信
                    withdrawRequest.put();
                    waitDialog.show();
                }
            });

            show();
        }
    }

    private class NotEnoughDialog extends AlertDialog{
        public NotEnoughDialog(Context context) {
            super(context);

            setMessage(getString(R.string.draw_no_enough));
            setButton(BUTTON_NEGATIVE, getString(R.string.i_got_it), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    private class WaitDialog extends AlertDialog{
        public WaitDialog(Context context) {
            super(context);
            setMessage(getString(R.string.crop__wait));
            // A touch outside does not close it; if it is closed some other way, the bind-status
            // callbacks ignore their reply.
            setCanceledOnTouchOutside(false);
        }
    }

    private class BindWeChatDialog extends AlertDialog{
        public BindWeChatDialog(Context context) {
            super(context);
        }

        /**
         * Shows the server message. Copy puts the code on the clipboard under the label "code" and
         * finishes the host activity, while the other button only closes the dialog.
         */
        public void showBindResult(String msg, final String code){

            setMessage(msg);
            setButton(BUTTON_NEGATIVE, getString(R.string.i_got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            setButton(BUTTON_POSITIVE, getString(R.string.copy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("code", code));
                    ToastUtils.showToast(getString(R.string.copy_success));
                    dialogInterface.dismiss();
                    getActivity().finish();
                }
            });
            super.show();
        }
    }
}
