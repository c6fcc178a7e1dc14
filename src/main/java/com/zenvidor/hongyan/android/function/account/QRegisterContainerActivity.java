/*
 * Hosts the registration screen, then connects to Rong IM and opens the main screen once the
 * account is ready. onCreate copies five intent extras into the RegisterFragment's arguments, and
 * the fragment reports through the AccountObserver methods. onLoginChanged, connectCallback and
 * fetchRongToken form a connect loop that refetches the token when Rong rejects it, counted in
 * tokenErrorCount. Activity results go to the QQ SDK and to every attached fragment.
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
import com.zenvidor.hongyan.android.function.account.register.RegisterFragment;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public class QRegisterContainerActivity extends SystemBarTintActivity implements AccountObserver {

    private SimpleActionBar titleBar;
    private RelativeLayout loadingLayout;
    private RegisterFragment registerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qregister_container);

        // Passes the intent's avatarUrl, nickName, token, woi and qoi extras on as fragment
        // arguments; a missing extra is stored as null. start() puts none of them, so callers that
        // need them must add the extras themselves.
        Bundle data = new Bundle();
        data.putString("avatarUrl", getIntent().getStringExtra("avatarUrl"));
        data.putString("nickName", getIntent().getStringExtra("nickName"));
        data.putString("token", getIntent().getStringExtra("token"));
        data.putString("woi", getIntent().getStringExtra("woi"));
        data.putString("qoi", getIntent().getStringExtra("qoi"));

        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);

        titleBar.setBackgroundColor(getResources().getColor
                (R.color
                        .transparent_all_percent));
        titleBar.setTitle(getString(R.string.user_register_text));
        titleBar.applyDefaultStyle();
        titleBar.setTitleSize(22);

        registerFragment = new RegisterFragment();
        // The fragment gets this activity as its callback before it is committed, so its account
        // events reach the AccountObserver methods here.
        registerFragment.setCallback(this);
        registerFragment.setArguments(data);
        // commitAllowingStateLoss avoids the exception that commit throws when the state was
        // already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, registerFragment)
                .commitAllowingStateLoss();

    }

    public static void start(Context context) {
        Intent i = new Intent(context, QRegisterContainerActivity.class);
        // Without an Activity context there is no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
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
        // Drops the earlier Rong session first. The connect then uses whatever token
        // AccountManager holds, which after fetchRongToken is the refreshed one, and the callback
        // is routed through RongListenerHolder and read back from it.
        RongIM.getInstance().logout();
        String token = AccountManager.getInstance().getAccountInfo().getRong_token();
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(token, RongListenerHolder.getConnectCallback());
    }

    /**
     * Shared by every connect attempt while this activity lives; only onTokenIncorrect changes it.
     */
    private int tokenErrorCount = 0;

    /**
     * Fetches a replacement token with a put request. onSuccess stores it and reconnects through
     * onLoginChanged, while onError posts the failure toast and hides the loading layout on the UI
     * thread.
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
     * Handles the result of each connect started by onLoginChanged. A general error ends at once
     * with a toast, a wrong token goes to the retry path, and success completes the sign-in.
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
            // With the count at 1 or 2 a new token is fetched, and each refetch leads back here
            // through a fresh connect if the token is still rejected.
            if (tokenErrorCount <= 2) {
                fetchRongToken();
            } else {
                // Once the count passes two, retries stop, the failure toast shows and the loading
                // layout is hidden through runOnUiThread.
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
            // When no RongIM instance exists, nothing past hiding the loading layout happens.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                AccountManager.getInstance().refreshRongUserInfo();
                RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                // Marks the account logged in before the activity stack is cleared and
                // MainActivity opens.
                AccountManager.getInstance().setLoginState(true);
                clearActivityStack();
                MainActivity.launch(QRegisterContainerActivity.this);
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

        // All attached fragments see every result, including the QQ ones already given to the SDK
        // above.
        dispatchActivityResultToFragments(requestCode, resultCode, data);

        // Request code 12321 also hides the loading layout through onAccountUpdated.
        if (requestCode == 12321) {
            onAccountUpdated();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchActivityResultToFragments(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // A null list and null entries are both skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
