/*
 * Shows the account security screen: the stored phone and password, a bind-phone button, and rows
 * for changing the password and unregistering. onCreate builds the views, then loadBindStatus asks
 * the server for the bind status and posts the result as a UserAccountBindStatusBean event.
 * onEventMainThread stores that result in bindStatus, and onClick needs it before any navigation.
 * A BindPhoneEvent from the bind screen updates the bind button the same way, and onDestroy
 * unregisters the activity from the event bus.
 */
package com.zenvidor.hongyan.android.function.mine.setting.accountsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.bean.UserAccountBindStatusBean;
import com.zenvidor.hongyan.android.function.mine.request.AccountBindStatusRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class AccountSafeActivity extends SystemBarTintActivity implements View.OnClickListener {

	private Activity activity;

	private RelativeLayout editPasswordLayout; // 更改密码
	private RelativeLayout passwordLayout; // 密码
	private RelativeLayout unregisterLayout; // 注销账号

	private TextView bindPhoneText; // 绑定手机号
	private ProgressBar loadingBar; // 进度图标
	private RelativeLayout cellphoneLayout;

	/**
	 * Stays null until the first bind-status event arrives, whether it succeeded or not; onClick
	 * ignores every tap while it is null.
	 */
	private UserAccountBindStatusBean bindStatus = null;

	public static void start(Context context) {
		Intent intent = new Intent(context, AccountSafeActivity.class);
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe);
		initViews();

		loadBindStatus();
	}

	private void loadBindStatus() {
		AccountBindStatusRequest request = new AccountBindStatusRequest(new SecureRequest.ResponseListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {

				// A null body posts nothing, so bindStatus stays null and the rows keep ignoring
				// taps.
				if (data != null) {
					Gson gson = new Gson();
					UserAccountBindStatusBean status = gson
							.fromJson(StringUtils.toStringOrEmpty(data), new TypeToken<UserAccountBindStatusBean>() {
							}.getType());
					status.isSuccess = true;
					sfApplication.postEvent(status);
				}

			}

			@Override
			public void onError(ErrorCollector error) {
				// On failure an empty bean with isSuccess false is still posted, so bindStatus
				// becomes non-null and the rows start responding even without server data.
				UserAccountBindStatusBean status = new UserAccountBindStatusBean();
				status.isSuccess = false;
				sfApplication.postEvent(status);
			}
		});
		request.put();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sfApplication.unregisterBus(this);
	}

	public void onEventMainThread(UserAccountBindStatusBean event) {
		bindStatus = event;
		// Only a successful response whose getMobile() returns 1 switches the button to the
		// disabled bound look; any other value leaves it clickable.
		if (event.isSuccess && event.getMobile() == 1) {
			bindPhoneText.setText(getString(R.string.str_setting_binded));
			bindPhoneText.setBackgroundColor(getResources().getColor(R.color.white));
			bindPhoneText.setTextColor(getResources().getColor(R.color.mine_font_grey));
			bindPhoneText.setEnabled(false);
		}
	}

	public void initViews() {
		activity = this;

		SimpleActionBar titleBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.title_accountsafe);
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountSafeActivity.this.finish();
			}
		});

		bindPhoneText = (TextView) findViewById(R.id.tv_bindPhone); // 绑定手机按钮
		bindPhoneText.setOnClickListener(this);
		editPasswordLayout = (RelativeLayout) findViewById(R.id.ly_editpassword); // 修改密码
		editPasswordLayout.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		passwordLayout = (RelativeLayout) findViewById(R.id.ly_password);
		cellphoneLayout = (RelativeLayout) findViewById(R.id.rlCellphone);

		unregisterLayout = (RelativeLayout) findViewById(R.id.rlUnregister);
		unregisterLayout.setOnClickListener(this);

		//没有密码时，不显示和密码相关的功能
		String mPassword = sfApplication.getInstance().preferences.getString("password", "");
		// The empty-string default of getString also covers a missing key, so an absent or empty
		// stored password hides both password rows.
		if (mPassword.length() <= 0) {
			passwordLayout.setVisibility(View.GONE);
			editPasswordLayout.setVisibility(View.GONE);
		}

		TextView tvID = (TextView) findViewById(R.id.tv_id);
		tvID.setText(sfApplication.getInstance().preferences.getString("phone", ""));

		TextView tvPassword = (TextView) findViewById(R.id.tv_password);
		String password = sfApplication.getInstance().preferences.getString("password", "");
		tvPassword.setText(password);

		// The phone row is hidden whenever AccountManager reports isShenhePassed as true, and
		// shown otherwise.
		cellphoneLayout.setVisibility(AccountManager.getInstance().isShenhePassed() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (bindStatus == null)
			return;
		switch (v.getId()) {
			case R.id.ly_editpassword: // 修改密码
				startActivity(new Intent(activity, EditPasswodActivity.class));
				break;
			case R.id.tv_bindPhone: // 绑定手机号
				startActivity(new Intent(activity, BindPhoneActivity.class));
				break;
			case R.id.rlUnregister:
				startActivity(new Intent(activity, UnregisterAccountActivity.class));
		}
	}

	public void onEventMainThread(BindPhoneEvent event) {
		loadingBar.setVisibility(View.GONE);
		// Type 1 results come from the bind request in BindPhoneActivity. On success the button
		// turns to the bound look and the edit-password row is shown again, undoing the hide in
		// initViews. Type 1 failures get no toast here because BindPhoneActivity shows one itself.
		if (!event.failed) {
			// 绑定成功
			if (event.type == 1) {
				bindPhoneText.setText(getString(R.string.str_setting_binded));
				editPasswordLayout.setVisibility(View.VISIBLE);

				bindPhoneText.setTextColor(getResources().getColor(R.color.mine_font_grey));
				bindPhoneText.setBackgroundColor(getResources().getColor(R.color.white));
				bindPhoneText.setEnabled(false);
			}
		} else {
			if (event.type != 1) {
				ToastUtils.showToast(event.message);
			}
		}
	}

}
