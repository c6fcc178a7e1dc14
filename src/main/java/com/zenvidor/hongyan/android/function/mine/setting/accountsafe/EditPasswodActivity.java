/*
 * Lets the user change the password: onClick validates the three fields, then sends
 * SetNewPasswordRequest with the old and new passwords. On success it sends a LogoutRequest and,
 * whatever that returns, logs out locally and restarts the app through logout. A server error on
 * the password change is shown as a toast and leaves the user signed in.
 */
package com.zenvidor.hongyan.android.function.mine.setting.accountsafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.request.SetNewPasswordRequest;
import com.zenvidor.hongyan.android.function.mine.setting.request.LogoutRequest;
import com.zenvidor.hongyan.android.mqtt.MQTTManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

public class EditPasswodActivity extends SystemBarTintActivity implements View.OnClickListener {

	private Activity activity;

	private EditText oldPwdEdit; // 旧密码
	private EditText newPwdEdit; // 新密码
	private EditText confirmPwdEdit; // 确认新密码

	private Button submitButton; // 确认按钮

    private String oldPassword = null;
    private String newPassword = null;
    private String confirmPassword = null;

	/**
	 * Disconnects MQTT, clears the account through AccountManager.logout2 and restarts the app.
	 * Both logout callbacks call it, so the local session ends even when the server logout fails.
	 */
	private void logout(){
		MQTTManager.getInstance().disconnect();
		AccountManager.getInstance().logout2();
		AppRestarter.restartApp(EditPasswodActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_passwod);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sfApplication.unregisterBus(this);
	}

	public void initViews() {

		activity = this;

		SimpleActionBar titleBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.title_editpassword);
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPasswodActivity.this.finish();
			}
		});

		oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_newpwd2);
		submitButton = (Button) findViewById(R.id.btn_setpwd);
		submitButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
        // The fields are trimmed first, so input made only of spaces counts as empty and the
        // checks below reject it.
        oldPassword = oldPwdEdit.getText().toString().trim();
        newPassword = newPwdEdit.getText().toString().trim();
        confirmPassword = confirmPwdEdit.getText().toString().trim();

        if(oldPassword==null || oldPassword == "" || oldPassword.isEmpty()){
            ToastUtils.showToast(R.string.str_input_oldpwd);
            return;
        }

        if(newPassword==null || newPassword == "" || newPassword.isEmpty()){
            ToastUtils.showToast(R.string.str_input_newpwd);
            return;
        }

        if(confirmPassword==null || confirmPassword == "" || confirmPassword.isEmpty()){
            ToastUtils.showToast(R.string.str_input_newpwd2);
            return;
        }

        // The match check compares the trimmed values, so "abc123" and "abc123 " count as equal.
        boolean passwordEqual = newPassword.equals(confirmPassword);
        if(!passwordEqual){
            ToastUtils.showToast(R.string.str_illegalpwd);
            return;
        }

        // Only a strength score of exactly 100 from ImageCropper.checkPasswordStrength is
        // accepted; any other score is refused with the password rules hint.
        if(ImageCropper.checkPasswordStrength(newPassword) != 100){
            ToastUtils.showToast(R.string.str_pwd_tips);
            return;
        }

				SetNewPasswordRequest request = new SetNewPasswordRequest(ApiUrls.userUrl("setnewpwd"),oldPassword,newPassword,
						new SecureRequest.ResponseListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject data) {
							// The toast is shown before the logout request is sent, and the
							// restart in logout then ends this screen.
							ToastUtils.showToast(R.string.str_edit_success);
							// 修改成功后退出登录并重启应用
							LogoutRequest logoutRequest = new LogoutRequest(new SecureRequest.ResponseListener<String>() {
								@Override
								public void onSuccess(String data) {
								    logout();
								}

								@Override
								public void onError(ErrorCollector error) {
									logout();
								}
							});
							logoutRequest.put();

					}

					@Override
					public void onError(ErrorCollector error) {
						ToastUtils.showToast(error.getMessage());
					}
				});
				request.put();
	}

}
