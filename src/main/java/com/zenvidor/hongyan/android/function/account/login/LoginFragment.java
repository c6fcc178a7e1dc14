/*
 * Embeddable account-and-password login screen that prefills credentials from PreferenceHelper,
 * sends a BindAccountRequest, and on a usable response stores the pair and notifies the
 * AccountObserver passed to setLoginListener. onViewCreated binds the views, then initData chooses
 * what to prefill, and a drop-down popup lets the user pick another saved account. Only one
 * request is kept in loginRequest: a new login cancels a pending one, and onDestroyView cancels it
 * as well. The observer must be set before login, saveAccount or showError run, because each calls
 * it without a null check.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountObserver;
import com.zenvidor.hongyan.android.function.account.QRegisterContainerActivity;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.account.request.BindAccountRequest;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private Button forgetPasswordButton;
    private Button loginButton;
    private TextView registerText;
    private FrameLayout showAccountLayout;
    private ImageView showAccountArrow;
    private View splitLine;
    private PreferenceHelper loginCache;
    private AccountObserver loginListener;
    /**
     * Saved phone read once in onViewCreated; it stays in the account field whenever initData
     * finds a non-null but empty account list and no saved pair.
     */
    private String lastPhone;
    /**
     * Latest login call, kept so that a newer login or the view's destruction can cancel it while
     * it is still pending.
     */
    private BindAccountRequest loginRequest;

    /**
     * Prefill priority is the saved phone/password pair when both are non-empty, then the first
     * saved account, then nothing. A null account list instead copies the saved values as they
     * are, even if empty. Example: a saved phone with an empty password and a list holding one map
     * means the fields take that map's key and value.
     */
    private void initData() {
        loginCache = PreferenceHelper.getInstance(getContext());
        final List<Map<String, String>> accounts = loginCache.getAccounts();
        String savedPhone = loginCache.getString("phone", "");
        String savedPsd = loginCache.getString("password", "");
        if (accounts != null) {
            if (accounts.size() > 0) {
                // The drop-down entry is shown only when at least one account is saved; it is
                // never hidden here.
                showAccountLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(savedPhone) && !TextUtils.isEmpty(savedPsd)) {
                accountInput.setText(savedPhone);
                passwordInput.setText(savedPsd);
            } else {
                if (accounts.size() > 0) {
                    Map<String, String> firstAccount = accounts.get(0);
                    // Each key of the first map is a phone and its value is the password; the
                    // fields end up with the last pair visited.
                    for (String phoneKey : firstAccount.keySet()) {
                        accountInput.setText(phoneKey);
                        passwordInput.setText(firstAccount.get(phoneKey));
                    }
                }
            }
        } else {
            accountInput.setText(savedPhone);
            passwordInput.setText(savedPsd);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 12321 saves; any other code or result leaves the
        // stored account unchanged.
        if (requestCode == 12321 && resultCode == Activity.RESULT_OK) {
            saveAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_password:
                FindPasswordActivity.start(getContext(), true);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tvRegister:
                QRegisterContainerActivity.start(getContext());
                break;
            case R.id.show_account_fl:
                showAccountPopup();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling a pending request here keeps its callbacks from reaching views that no longer
        // exist.
        if (this.loginRequest != null && this.loginRequest.isRequested()) {
            this.loginRequest.cancelAndRelease();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loginCache = PreferenceHelper.getInstance(getContext());
        lastPhone = loginCache.getString("phone", "");
        // Set before initData so the saved phone stays visible in the one case where initData
        // writes nothing: a non-null empty list with no saved pair.
        accountInput.setText(lastPhone);
        initData();
    }

    private void initView(View view) {
        accountInput = (EditText) view.findViewById(R.id.et_account);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        forgetPasswordButton = (Button) view.findViewById(R.id.btn_forget_password);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        registerText = (TextView) view.findViewById(R.id.tvRegister);
        showAccountLayout = (FrameLayout) view.findViewById(R.id.show_account_fl);
        showAccountArrow = (ImageView) view.findViewById(R.id.show_account_iv);
        splitLine = view.findViewById(R.id.split_line);
        forgetPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        showAccountLayout.setOnClickListener(this);
    }

    private void saveAccount() {
        // The observer is reset first, then the pair is written to the phone and password keys and
        // appended to the account list, and only after that does onLoginChanged fire, so the cache
        // already holds the new values.
        loginListener.onAccountReset();
        PreferenceHelper prefHelper = PreferenceHelper.getInstance(getContext());
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        // edit and commit bracket the two puts; addAccount runs after the commit as a separate
        // write.
        prefHelper.edit();
        prefHelper.putString("phone", account);
        prefHelper.putString("password", password);
        prefHelper.commit();
        prefHelper.addAccount(account, password);
        loginListener.onLoginChanged();
    }

    private void login() {
        loginListener.onAccountReset();
        // Any earlier request still pending is cancelled, so only the newest response can save the
        // account or show an error.
        if (this.loginRequest != null && this.loginRequest.isRequested()) {
            this.loginRequest.cancelAndRelease();
        }
        this.loginRequest = new BindAccountRequest(ApiUrls.apiUrl("loginwithnum"), accountInput.getText().toString(), passwordInput.getText().toString(), new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing or set "sbm" flag means the account still needs a bound phone
                if (!data.has("sbm")) {
                    BindPhoneActivity.start(getActivity());
                } else if (data.optInt("sbm") == 1) {
                    BindPhoneActivity.start(getActivity());
                } else {
                    // Example: a response with sbm 0 saves the entered account, while sbm 1 or no
                    // sbm opens phone binding and saves nothing here.
                    saveAccount();
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                showError(error.getMessage());
            }
        });
        // put() sends the request; its result comes back only through the listener above.
        this.loginRequest.put();
    }

    private void showAccountPopup() {
        // The arrow points up while the popup is open, and the dismiss listener turns it back down
        // however the popup closes.
        showAccountArrow.setBackgroundResource(R.drawable.icon_show_account_up);
        final AccountPopupWindow popupWindow = new AccountPopupWindow(getContext());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAccountArrow.setBackgroundResource(R.drawable.icon_show_account_down);
            }
        });
        popupWindow.showAsDropDown(splitLine);
        popupWindow.setListener(new AccountPopupWindow.AccountSelectListener() {
            @Override
            public void onAccountSelected(String account, String password) {
                accountInput.setText(account);
                passwordInput.setText(password);
            }

            @Override
            public void onAccountsChanged(List<Map<String, String>> accounts) {
                // When the last saved account is removed, the entry that opens the popup is hidden
                // and the popup closed, since there is nothing left to pick.
                if (accounts.size() == 0) {
                    showAccountLayout.setVisibility(View.GONE);
                    popupWindow.dismiss();
                }
            }
        });
    }


    public void setLoginListener(AccountObserver listener) {
        this.loginListener = listener;
    }

    /**
     * Errors are toasted and the observer gets onAccountUpdated rather than onLoginChanged,
     * because nothing was saved.
     */
    private void showError(String error) {
        ToastUtils.showText(error);
        loginListener.onAccountUpdated();
    }
}
