/*
 * Startup screen that decides where the user goes next. onCreate finishes a duplicate launcher
 * instance, then shows the privacy dialog unless it was already agreed; agreement leads to
 * loadAppConfig, which records the start time and login state and loads shared config.
 * ConfigHandler then either refreshes the token of a logged-in user, whose success jumps to the
 * main screen, or schedules a LaunchHandler message that runs handleAfterLaunch. handleAfterLaunch
 * routes to the login or register pages or to one-key login, or re-polls every 100 ms until the
 * refresh jumps away or 6 seconds pass. ConfigHandler and LaunchHandler hold weak references, and
 * queued messages are cleared on finish and destroy.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.RongConnector;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.LoginContainerActivity;
import com.zenvidor.hongyan.android.function.account.OneKeyLoginHelper;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.account.login.NoSimActivity;
import com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;


public class LaunchPageActivity extends IActivity {
    private static final String TAG = LaunchPageActivity.class.getSimpleName();

    /**
     * The Intent that started this page; jump2MainActivity retargets and reuses it so its extras
     * reach the main screen.
     */
    private Intent launchIntent;
    /**
     * Set by loadAppConfig and 0 until then, so a handleAfterLaunch call before it always counts
     * as timed out.
     */
    private long launchTime;
    /**
     * Read once when the config load starts. Cleared when the token refresh fails.
     */
    private boolean isLogin = false;
    /**
     * Starts true and is overwritten from config. When true, jumpToLoginPage goes to the login or
     * register pages; when false, it tries one-key login.
     */
    private boolean quickRegisterMode = true;

    /**
     * Static nested Handler with a weak reference, so delayed messages do not keep a finished page
     * alive.
     */
    LaunchHandler launchHandler = new LaunchHandler(this);

    /**
     * 前往非一键登录页面
     */
    private void goToNoSimLogin() {
        Logger.info(TAG, "toGeneralLogin");
        NoSimActivity.start(this);
        finish();
    }

    /**
     * 登录、授权界面的关闭
     */
    private void dismissJVerifyAuth() {
        // The page finishes in the callback whatever result is returned.
        JVerificationInterface.dismissLoginAuthActivity(false, new RequestCallback<String>() {
            @Override
            public void onResult(int i, String s) {
                finish();
            }
        });
    }
    /**
     * 获取统一配置
     */
    private void loadAppConfig() {
        Logger.info(TAG, "getConfig");
        launchTime = System.currentTimeMillis();
        // Login state is captured here, before config loads, and later steps use this copy.
        isLogin = AccountManager.getInstance().isLogin();
        SharedConfigLoader.getInstance().loadConfig(new ConfigHandler(this));
    }

    private Class getLaunchTargetClass() {
        // Users with the user role go to MainActivity; all others go to BeautyMainActivity.
        return AccountManager.getInstance().isUserRole() ? MainActivity.class : BeautyMainActivity.class;
    }

    private void handleAfterLaunch() {
        Logger.info(TAG, "handleAfterLaunch mIsLogin:" + isLogin + " quickRegisterLoginMode:" + quickRegisterMode);
        // Elapsed time since loadAppConfig. Example: config started at t=1000 and checked at
        // t=7500 gives 6500 > 6000, so the login or register pages open directly.
        if (System.currentTimeMillis() - launchTime > 6000L) {
            Logger.info(TAG, "reach waiting launch page max time");
            goToLoginOrRegister();
        } else if (!isLogin) {
            jumpToLoginPage();
        } else {
            // A logged-in user waits for the token refresh; the message comes back here every 100
            // ms until jump2MainActivity removes it or the 6-second limit is reached.
            sendDelayedJump(100);
        }
    }

    private void startJVerifyLogin() {
        Logger.info(TAG, "jVerificationLogin");
        OneKeyLoginHelper.loginWithOneKey(this, new OneKeyLoginHelper.LoginCallback() {
            @Override
            public void onAuthEvent(int cmd, String msg) {
                Logger.debug(TAG, "cmd:" + cmd + " msg:" + msg);
            }

            @Override
            public void onResult(int code, final String content, String operator) {
                Logger.info(TAG, "code:" + code + " content:" + content);
                // With code 6000 the returned token is sent to the loginwithnum API; with 6002 the
                // page just finishes; any other code falls back to the no-SIM login page.
                if (6000 == code) {
                    BindAccountRequest request = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), null, null, new SecureRequest.ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // This jump does not finish the page; dismissJVerifyAuth finishes it
                            // once the auth screen is closed.
                            jump2MainActivity(false);
                            dismissJVerifyAuth();
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            // Error code 7 opens registration with the same token; other errors
                            // only show a toast and leave the auth screen open.
                            if (error.getErrorCode() == 7) {
                                QRegisterActivity.startWithJgToken(LaunchPageActivity.this, content);
                                dismissJVerifyAuth();
                            } else {
                                ToastUtils.showToast(error.getErrorMessage());
                            }
                        }
                    });
                    request.setJgToken(content);
                    request.put();
                } else if (6002 == code){
                        finish();
                } else {
                    goToNoSimLogin();
                }
            }
        });
    }

    private void jumpToMainActivity() {
        jump2MainActivity(true);
    }

    private void jumpToLoginPage() {
        Logger.info(TAG, "jumpToLoginActivity");
        if (quickRegisterMode) {
            goToLoginOrRegister();
        } else if (JVerificationInterface.isInitSuccess()) {
            startJVerifyLogin();
        } else {
            // The SDK is not ready yet, so the check is retried after 50 ms through
            // handleAfterLaunch, which re-checks the time limit; the polling therefore stops after
            // 6 seconds at the latest.
            launchHandler.sendEmptyMessageDelayed(MSG_TO_WAIT_JI_GUANG_INIT, 50);
        }
    }

    private void goToLoginOrRegister() {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        // LoginContainerActivity needs an agreed protocol and a stored account with a non-empty
        // uid; otherwise quick register/login opens.
        if (sfApplication.getInstance().isProtocolAgreed() && accountInfo != null && !TextUtils.isEmpty(accountInfo.getUid())) {
            LoginContainerActivity.start(this);
            Logger.info(TAG, "to LoginContainerActivity");
        } else {
            QuickRegisterLoginActivity.start(this);
            Logger.info(TAG, "to QuickRegisterLoginActivity");
        }
        finish();
    }

    private void refreshTokenThenLogin() {
        Logger.info(TAG, "refreshToken");
        // On success the page jumps and finishes. On failure it clears isLogin and returns to the
        // login page, unless it is already finishing.
        TokenManager.refreshRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String token) {
                jumpToMainActivity();
            }

            @Override
            public void onError(ErrorCollector error) {
                if (!isFinishing()) {
                    isLogin = false;
                    jumpToLoginPage();
                } else {
                    isLogin = false;
                }
            }
        }).executeRange(2000, 3);

    }

    /**
     * Once the protocol is agreed, config loads straight away. Otherwise both permission outcomes
     * lead to loadAppConfig, and a denial first records DENY_PHONE_PERMISSION.
     */
    private void showPrivacyDialog() {
        Logger.info(TAG, "showPrivacyProtectionDialog");
        if (sfApplication.getInstance().isProtocolAgreed()) {
            loadAppConfig();
            return;
        }
        // 隐私政策弹窗
        BaseDialog dialog = PrivacyDialog.create(this, null, new PrivacyDialog.OnPrivacyActionListener() {
            @Override
            public void onPrivacyAction(Dialog dialog, View view) {
                dialog.dismiss();
                PrivacyDialog.setAgreed(false);
                // handleAfterLaunch runs before loadAppConfig here, so launchTime is still 0, the
                // elapsed time exceeds 6000 and the login or register pages open.
                handleAfterLaunch();
            }
        }, new PermissionUtils.ListCallback() {
            @Override
            public void onAllGranted(List<String> permissions) {
                loadAppConfig();
            }

            @Override
            public void onSomeDenied(List<String> granted, List<String> denied) {
                // commit() writes the flag to storage before loading continues.
                sfApplication.getInstance().preferences.putBoolean("DENY_PHONE_PERMISSION",true);
                sfApplication.getInstance().preferences.commit();
                loadAppConfig();
            }
        });
        // Agreement is checked again before showing; if the page is finishing or the protocol has
        // been agreed meanwhile, routing goes straight to handleAfterLaunch.
        if (!isFinishing() && !sfApplication.getInstance().isProtocolAgreed()) {
            dialog.show();
        } else {
            handleAfterLaunch();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the queue after finishing stops a pending delayed jump from firing on a closed
        // page.
        launchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //需要清除掉handler堆栈
        launchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this page is not the task root and was started by the launcher, the app already has
        // a task; finishing shows that task as it was.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.debug(TAG, "onCreate");
        // Stops IActivity from raising message notifications while on the launch page.
        notifyEnabled = false;
        launchIntent = getIntent();
        setContentView(R.layout.launch_page_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared IM connect callback and releases the token request state held by
        // TokenManager before teardown.
        RongListenerHolder.setConnectCallback((RongIMClient.ConnectCallback) null);
        TokenManager.release();
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismiss event stored while this page was in front is posted again now, so the screen
        // that replaced it handles the event.
        if (getPendingEvent() != null) {
            sfApplication.postEvent(getPendingEvent());
            setPendingEvent(null);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LaunchPageActivity.class));
    }

    // 统一配置加载结果回调
    static class ConfigHandler implements SharedConfigLoader.ConfigCallback {
        /**
         * A weak reference, so a slow config response does not keep a closed page alive; both
         * callbacks ignore a missing, finishing or destroyed page.
         */
        private WeakReference<LaunchPageActivity> activityRef;

        public ConfigHandler(LaunchPageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(JSONObject jsonObject) {
            Logger.info(TAG, "getConfig onSuccess");
            LaunchPageActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // optInt gives 0 when the key is missing, so quickRegisterMode stays true unless the
            // value is exactly 1.
            activity.quickRegisterMode = jsonObject.optInt("mswrgi") != 1;
            if (activity.isLogin) {
                activity.refreshTokenThenLogin();
            } else {
                // A user who is not logged in waits 500 ms, then handleAfterLaunch sends them to
                // the login page.
                activity.sendDelayedJump(500);
            }
        }

        @Override
        public void onFailed(ErrorCollector error) {
            Logger.error(TAG, "getConfig onFailure:" + error);
            LaunchPageActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // When config fails, the page skips the timing logic and opens the login or register
            // pages directly.
            activity.goToLoginOrRegister();
        }
    }

    // 消息传递消息
    private static final int MSG_TO_WAIT_APPLICATION_INIT_TO_LOGIN = 4;
    private static final int MSG_TO_WAIT_JI_GUANG_INIT = 6; // 等待极光SDK初始化完成
    private static final int MSG_TO_WAIT_SHOW_LAUNCH_PAGE = 3;  // 显示launchPage

    /**
     * All three message codes run handleAfterLaunch; separate codes let jump2MainActivity remove
     * each kind of pending message.
     */
    static class LaunchHandler extends Handler {
        private WeakReference<LaunchPageActivity> activityRef;

        public LaunchHandler(LaunchPageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchPageActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            Logger.debug(TAG, "handleMessage");
            switch (msg.what) {
                case MSG_TO_WAIT_APPLICATION_INIT_TO_LOGIN:
                    Logger.info(TAG, "handle MSG_TO_WAIT_APPLICATION_INIT_TO_LOGIN");
                    activity.handleAfterLaunch();
                    break;
                case MSG_TO_WAIT_SHOW_LAUNCH_PAGE:
                    Logger.info(TAG, "handle MSG_TO_WAIT_SHOW_LAUNCH_PAGE");
                    activity.handleAfterLaunch();
                    break;
                case MSG_TO_WAIT_JI_GUANG_INIT:
                    Logger.info(TAG, "MSG_TO_WAIT_JI_GUANG_INIT");
                    activity.handleAfterLaunch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 延时某毫秒后处理启动后的跳转
     *
     * @param t 延时毫秒数
     */
    private void sendDelayedJump(long t) {
        // Uses the same code that jump2MainActivity removes, so a scheduled jump is cancelled once
        // the main screen opens.
        launchHandler.sendEmptyMessageDelayed(MSG_TO_WAIT_SHOW_LAUNCH_PAGE, t);
    }

    /**
     * 跳转MainActivity
     *
     * @param isFinish 是否关闭当前页面
     */
    private void jump2MainActivity(boolean isFinish) {
        // Marks the user logged in, starts the IM connection, removes all pending launch messages
        // so handleAfterLaunch cannot run again, then opens the role-based main screen with the
        // original Intent.
        Logger.info(TAG, "jump2MainActivity");
        AccountManager.getInstance().setLoginState(true);
        RongConnector.connectRongIm();
        launchHandler.removeMessages(MSG_TO_WAIT_SHOW_LAUNCH_PAGE);
        launchHandler.removeMessages(MSG_TO_WAIT_JI_GUANG_INIT);
        launchHandler.removeMessages(MSG_TO_WAIT_APPLICATION_INIT_TO_LOGIN);
        if (launchIntent != null) {
            launchIntent.setClass(this, getLaunchTargetClass());
        } else {
            launchIntent = new Intent(LaunchPageActivity.this, getLaunchTargetClass());
        }
        startActivity(launchIntent);
        if (isFinish) {
            finish();
        }

    }
}
