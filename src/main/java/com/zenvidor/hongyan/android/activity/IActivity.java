/*
 * Base activity for every screen. It registers itself on the application event bus and in
 * ActivityStack in onCreate, then builds a MessageNotifier and an OnlineMessagePopup; onDestroy
 * undoes both registrations and releases the notifier. Bus events arrive through the
 * onEventMainThread overloads: an account ban logs out and restarts the app, a kick by another
 * client reconnects IM and closes the voice room, dismiss events show or hide the in-app popup,
 * VIP tips open a purchase dialog, and received messages must pass a chain of checks before a
 * system notification is shown. onSaveInstanceState marks the bundle so that the first instance
 * recreated from saved state reconnects IM and restarts from LaunchPageActivity. onActivityResult
 * also reads payment results and updates PaymentHandler and AccountManager.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.LoginOtherDeviceDialog;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.message.MessageNotifier;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.MessageDismissEvent;
import com.zenvidor.hongyan.android.function.message.bean.ReceivedMessageEvent;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.view.OnlineMessagePopup;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.PhoneReceiptActivity;
import com.zenvidor.hongyan.android.function.voip.SingleCallActivity;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.MessageTextUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

/**
 * android 应用开发所有的activity都应该继承这个activity
 */
public class IActivity extends AppCompatActivity {

    /**
     * 是否允许弹出新消息提醒
     */
    protected boolean notifyEnabled = true;

    /**
     * Non-cancelable dialog shown when the IM token request in reconnectRongIm fails; onDestroy
     * dismisses it and drops the reference so the dialog does not outlive the activity.
     */
    private LoginOtherDeviceDialog loadingDialog;
    /**
     * Dismiss event kept while this instance is the launch page; LaunchPageActivity posts it again
     * from onStop so the next screen handles it.
     */
    private MessageDismissEvent pendingEvent;
    /**
     * True from onStop until the next onResume; while set, received messages raise no notification
     * from this activity.
     */
    private boolean isStopped = false;
    /**
     * Stays null when onCreate takes the restore branch and returns early, which is why onDestroy
     * and the received-message handler check it first.
     */
    private MessageNotifier messageManager;
    private OnlineMessagePopup messageTipView;
    /**
     * Subclasses set this to the user id of an open chat; messages from that sender are not
     * notified.
     */
    protected String chatTargetId;
    /**
     * Only one listener is held; each setFinishListener call replaces the previous one.
     */
    private OnFinishListener finishListener;

    /**
     * 显示不可取消的提示弹窗
     */
    private void showLoadingDialog() {
        // Skips the dialog once the activity is finishing, because its window may already be going
        // away.
        if (!this.isFinishing()) {
            loadingDialog = new LoginOtherDeviceDialog(this, R.style.ShutUpStyle);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // Width is applied after show(), once the dialog window exists: 90% of the display
            // width.
            adjustDialogWidth(loadingDialog);
        }
    }

    /**
     * The listener runs before super.finish(), so it still sees an activity that has not yet
     * started finishing.
     */
    @Override
    public void finish() {
        Logger.debug("jump", "finish activity = " + this.getClass().toString());
        if (finishListener != null) {
            finishListener.onFinish();
        }
        super.finish();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 单点登陆重连im流程
     */
    public void reconnectRongIm() {
        // Asks the server for a fresh IM token. On success it connects with the token held in
        // AccountManager's account info; on failure it logs out of IM and blocks the screen with
        // the loading dialog. put() sends the request.
        new RongTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String s) {
                // Connects only when not already CONNECTED, so a second connect call is not made
                // on a live session.
                if(!RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                    RongIMClient.connect(AccountManager.getInstance().getAccountInfo().getRong_token(),RongListenerHolder.getConnectCallback());
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                RongIMClient.getInstance().logout();
                showLoadingDialog();
            }
        }).put();
    }

    /**
     * 设置状态栏为透明
     */
    protected void setTranslucentStatusBar() {
        // Below KitKat nothing changes. Lollipop and later lay content under the status bar and
        // paint it transparent; KitKat only has the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                // OR-ing keeps every window flag already set and adds translucent status.
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

    public MessageDismissEvent getPendingEvent() {
        return pendingEvent;
    }

    /**
     * Delegates to MessageNotifier.clear, so it relies on onCreate having built messageManager.
     */
    protected void clearMessageNotification() {
        messageManager.clear();
    }

    /**
     * ActivityStack includes this activity, because onCreate adds it, so it is finished too.
     */
    public void clearActivityStack() {
        ActivityStack.getInstance().finishAllActivities();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before super, so a result with no Intent is not forwarded to
        // super.onActivityResult.
        if (data == null) {
            return;
        }

        if (data.getExtras() != null) {
            // A payment result is recognised by a non-empty "resultCode" extra; other results skip
            // straight to super.
            String respCode = data.getExtras().getString("resultCode");
            Logger.error("hhq","respCode:"+respCode);
            if (!TextUtils.isEmpty(respCode)) {
                // Any non-empty code ends the paying state, whether it is success or failure. The
                // match is case-insensitive, so "SUCCESS" also counts.
                PaymentHandler.setPaying(false);
                if (respCode.equalsIgnoreCase("success")) {
                    // 处理交易成功
                    AccountManager.getInstance().setPayFinished(true);
                    // buyType 1 refreshes after a purchase. 2 refreshes after a deposit. Any
                    // other value only shows the generic success toast.
                    if (PaymentHandler.buyType == 1) {
                        AccountManager.getInstance().refreshAfterPurchase();
                    } else if (PaymentHandler.buyType == 2) {
                        AccountManager.getInstance().refreshAfterDeposit();
                        ToastUtils.showToast(R.string.str_buy_success);//充值成功
                    } else {
                        ToastUtils.showToast(R.string.tips_paysuccess);
                    }
                } else {
                    // 处理交易失败
                    ToastUtils.showToast(R.string.title_pay_failed);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If super only consumed the press without finishing, finish() still runs, so Back closes
        // this activity either way.
        super.onBackPressed();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are undone in onDestroy; skipping either would leave a destroyed
        // activity receiving events or listed in the stack.
        sfApplication.registerBus(this);
        ActivityStack.getInstance().addActivity(this);
        // A saved bundle holding "isDestory" means this instance is being recreated from state
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            boolean isDestory = savedInstanceState.getBoolean("isDestory", false);
            if (!ActivityStack.isRestoreHandled() && isDestory && getClass() != LaunchPageActivity.class) { //被系统回收后恢复时，只处理一次，重新连接并回到启动页
                // Setting the static flag first means only the first recreated activity reconnects
                // and restarts; activities recreated later skip this branch.
                ActivityStack.setRestoreHandled(true);
                reconnectRongIm();
                Logger.debug("jump", "trigger destroy activity = " + this.getClass().toString());
                LaunchPageActivity.start(this);
                finish();
                // Returning here leaves messageManager and messageTipView null for this
                // short-lived instance.
                return;
            }
        }
        messageManager = new MessageNotifier(this);
        messageTipView = new OnlineMessagePopup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregisterBus(this);
        // Removal happens after super.onDestroy, so the stack still lists this activity during the
        // framework teardown.
        ActivityStack.getInstance().removeActivity(this);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Null when onCreate returned early through the restore branch.
        if (messageManager != null) {
            messageManager.release();
        }
    }

    /**
     * Handles an account-ban message: the session is logged out, the app restarts, and the ban
     * text is shown as a tip.
     */
    public void onEventMainThread(BanaccountMessage s) {
        AccountManager.getInstance().logout2();
        AppRestarter.restartApp(this);
        ImageCropper.showTip(getResources().getString(R.string.str_fenghao));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics library can time each visible session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears the stopped flag so received messages can notify again.
        isStopped = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written on every save, so onCreate can tell a recreated instance from a fresh start.
        outState.putBoolean("isDestory", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public ComponentName startService(Intent service) {
        // From API 26 a background service start is restricted, so services are started as
        // foreground services; the started service must then call startForeground in time.
        return Build.VERSION.SDK_INT < 26 ? super.startService(service) : startForegroundService(service);
    }

    public void setPendingEvent(MessageDismissEvent event) {
        pendingEvent = event;
    }

    /**
     * Example: a display 1080 px wide gives a dialog width of (int) (1080 * 0.9) = 972 px. The
     * dialog must already have a window.
     */
    public void adjustDialogWidth(Dialog dialog) {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * 单点登陆监听
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only a kick by another client acts here, and only in the top activity. The IM session
        // is reconnected and the voice room is left and closed.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                && ActivityStack.getInstance().getTopActivity() == this) {
            reconnectRongIm();
            // 关闭语音房
            ChatRoomService.startWithNotification(this, false);
            ChatRoomService.startWithStatus(IActivity.this, false, true);
        }
    }

    /**
     * When the event is a show event and the user is logged in, the launch page stores it, while
     * MainActivity during a connected call or SingleCallActivity turn it into a hide event. Every
     * other screen shows the popup. Any other case hides this activity's popup.
     */
    public void onEventMainThread(MessageDismissEvent event) {
        Log.i("mzh", "电话弹窗状态：" + VoipManager.getInstance().isConnected());
        if (event.isShow() && AccountManager.getInstance().isLogin()) {
            if (this instanceof LaunchPageActivity) {
                setPendingEvent(event);
            } else {
                if ((this instanceof MainActivity && VoipManager.getInstance().isConnected()) || this instanceof SingleCallActivity) {

                    Log.i("mzh", "电话弹窗状态：mainActivity or SignleCallActivity");


                    // The copy keeps the data but is marked hidden; once posted, every registered
                    // activity takes the dismiss branch below.
                    MessageDismissEvent tmpMessageEvent = new MessageDismissEvent();
                    tmpMessageEvent.setShow(false);
                    tmpMessageEvent.setData(event.getData());

                    sfApplication.postEvent(tmpMessageEvent);
                } else {
                    if (this.messageTipView == null) {
                        // Created on demand because the restore branch in onCreate can leave it
                        // null.
                        messageTipView = new OnlineMessagePopup(this);
                    }
                    // The message content must be an ExtentionMessage, otherwise the cast throws.
                    messageTipView.show((ExtentionMessage) event.getMessage().getContent());
                }
            }
        } else {
            if (messageTipView != null) {
                messageTipView.dismiss();
            }
        }
    }

    /**
     * The 200 ms delay gives the view time to attach and lay out before focus is taken and the
     * soft keyboard is requested; when there is no input method service, nothing happens.
     */
    protected void requestInputFocus(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                }
            }

        }, 200);
    }

    public void onEventMainThread(ExtentionValue.VipTipsValueBean vipBean) {
        // Not shown on the launch page or when logged out. Each event builds a new dialog.
        if (vipBean != null && AccountManager.getInstance().isLogin() && !(this instanceof LaunchPageActivity)) {
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(vipBean.getTitle());
            commonDialog.setDescription(vipBean.getMsg());
            commonDialog.setOkTextColor(Color.parseColor("#FF4A85"));
            commonDialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only while the activity is alive and the dialog is showing, so a
                    // late tap after finish does nothing.
                    if (!IActivity.this.isFinishing() && commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }
                }
            });
            commonDialog.setOkButton(getString(R.string.str_buy_vip_btn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PurchaseActivity.start(IActivity.this,0,0);
                }
            });
            commonDialog.show();
        }
    }

    /**
     * Each check below returns early, and a notification appears only when every one passes.
     * Stopped activities drop the event, so only foreground ones can notify.
     */
    public void onEventMainThread(ReceivedMessageEvent event) {
        if (!SharedConfigLoader.getInstance().isLoaded()) {
            return;
        }
        if (!TextUtils.isEmpty(chatTargetId) && chatTargetId.equals(event.getMessage().getSenderUserId())) {
            return;
        }
        if (!notifyEnabled) {
            return;
        }
        if (isStopped) {
            return;
        }
        //判断是否允许提醒
        if (!MessageTextUtils.handleMessageSettings(this)) {
            return;
        }
        // ExtentionMessage types 4 and 7 never raise a notification.
        if (event.getMessage().getContent() instanceof ExtentionMessage && (((ExtentionMessage) event.getMessage().getContent()).getType() == 4 || (((ExtentionMessage) event.getMessage().getContent())).getType() == 7)) {
            return;
        }
        if (VoipManager.getInstance().isRtmChannelJoined()) {
            return;
        }
        // Only the top activity is checked for a call screen; the two checks below search the
        // whole stack by class name.
        if (ActivityStack.getInstance().getTopActivity() instanceof SingleCallActivity) {
            return;
        }
        if (ActivityStack.getInstance().containsActivity(ChatRoomActivity.class.getName())) {
            return;
        }
        if (ActivityStack.getInstance().containsActivity(PhoneReceiptActivity.class.getName())){
            return;
        }
        // Null when this instance took the restore branch in onCreate.
        if (messageManager != null) {
            messageManager.showNotification(event.getMessage());
        }
    }

}
