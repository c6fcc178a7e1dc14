/*
 * Hosts the login screen and, once the account is signed in, connects to Rong IM before opening
 * the main screen. LoginFragment reports back through the AccountObserver methods: onAccountReset
 * shows the loading layout and onLoginChanged connects with the stored Rong token. connectCallback
 * either finishes the login or, when the token is rejected, fetches a fresh token and reconnects
 * through onLoginChanged again, with tokenErrorCount as the state shared across those retries.
 * Activity results go to the QQ SDK and to every attached fragment.
 */
package com.zenvidor.hongyan.android.function.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.common.RongCloudTokenRequest;
import com.zenvidor.hongyan.android.function.account.login.LoginFragment;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public class LoginContainerActivity extends SystemBarTintActivity implements AccountObserver {

    private SimpleActionBar titleBar;
    private RelativeLayout loadingLayout;
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_container);

        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);

        titleBar.setBackgroundColor(getResources().getColor(R.color
                .transparent_all_percent));
        titleBar.setTitle(getString(R.string.str_login_account));
        titleBar.applyDefaultStyle();
        titleBar.setTitleSize(22);

        loginFragment = new LoginFragment();
        loginFragment.setLoginListener(this);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, a case where commit would throw.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, loginFragment)
                .commitAllowingStateLoss();

    }

    public static void start(Context context) {
        Intent i = new Intent(context, LoginContainerActivity.class);
        // Starting an activity from a non-Activity context, such as an Application or Service,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void onAccountReset() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginChanged() {
        // Logs out of any earlier session first. It then registers connectCallback in
        // RongListenerHolder and connects with the callback read back from the holder, using the
        // token AccountManager currently holds.
        RongIM.getInstance().logout();
        String token = AccountManager.getInstance().getAccountInfo().getRong_token();
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(token, RongListenerHolder.getConnectCallback());
    }

    /**
     * Counts rejected tokens over the activity's lifetime; onTokenIncorrect increments it, and
     * nothing here sets it back to 0.
     */
    private int tokenErrorCount = 0;

    /**
     * Requests a new Rong token. On success the token is saved in AccountManager and
     * onLoginChanged reconnects with it, which closes the retry loop. On failure the toast and the
     * hiding of the loading layout are posted with runOnUiThread.
     */
    private void fetchRongToken() {
        RongCloudTokenRequest request = new RongCloudTokenRequest(
                new SecureRequest.ResponseListener<String>() {

                    @Override
                    public void onSuccess(String token) {
                        AccountManager.getInstance().setRongToken(token);
                        onLoginChanged();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(R.string.title_connect_im_failure);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
        request.put();
    }

    /**
     * Receives the outcome of each connect made in onLoginChanged. Success hides the loading
     * layout and finishes the login, and a plain error gives up at once.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onError(RongIMClient.ErrorCode rongIMClientErrorCode) {
            ToastUtils.showToast(R.string.title_connect_im_failure);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTokenIncorrect() {
            // refetch the token up to two times before giving up
            tokenErrorCount++;
            if (tokenErrorCount <= 2) {
                fetchRongToken();
            } else {
                // On the third failure it stops retrying, shows the failure toast and hides the
                // loading layout through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.title_connect_im_failure);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

            }
        }

        @Override
        public void onSuccess(String userId) {
            loadingLayout.setVisibility(View.GONE);
            // If RongIM has no instance, only the loading layout is hidden and the user stays on
            // this screen.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                AccountManager.getInstance().refreshRongUserInfo();
                RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                // The login state is set before the activity stack is cleared and MainActivity is
                // launched, so the main screen starts already marked as signed in.
                AccountManager.getInstance().setLoginState(true);
                clearActivityStack();
                MainActivity.launch(LoginContainerActivity.this);
            }
        }
    };

    @Override
    public void onAccountUpdated() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // results of the QQ SDK are handed to it
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent
                    .onActivityResultData(requestCode,
                            resultCode, data, QQAccessLogin.getTencentInstance());
        }

        // Every result also goes to all attached fragments, whatever its request code.
        dispatchActivityResultToFragments(requestCode, resultCode, data);

        // For request code 12321 the loading layout is hidden through onAccountUpdated.
        if (requestCode == 12321) {
            onAccountUpdated();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchActivityResultToFragments(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Both a null list and null entries are skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
