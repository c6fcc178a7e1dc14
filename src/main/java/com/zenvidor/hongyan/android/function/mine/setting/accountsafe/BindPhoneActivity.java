/*
 * Binds a mobile number to the account in three steps: get a verification code, enter the code and
 * a password, then submit through the title bar's next-step item. The code button first calls
 * checkmobile; only an error from it leads to sendValidCode, which starts a 120 second countdown
 * on the button. Submitting sends BindPhoneRequest and posts a BindPhoneEvent. onEventMainThread
 * then shows the success panel and refetches the bind status, which AccountSafeActivity also
 * receives. When the screen is launched through start, a successful bind returns RESULT_OK and
 * closes it.
 */
package com.zenvidor.hongyan.android.function.mine.setting.accountsafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.bean.UserAccountBindStatusBean;
import com.zenvidor.hongyan.android.function.mine.request.AccountBindStatusRequest;
import com.zenvidor.hongyan.android.function.mine.request.BindPhoneRequest;
import com.zenvidor.hongyan.android.function.mine.request.CheckMobileRequest;
import com.zenvidor.hongyan.android.function.mine.request.SendValidCodeRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/*
 * 手机号绑定页面
 */
public class BindPhoneActivity extends SystemBarTintActivity implements View.OnClickListener {
	SimpleActionBar actionBar;
	private Activity activity;

	/**
	 * Created only after a code has been sent successfully; onDestroy cancels it so that later
	 * ticks don't touch the views of a finished screen.
	 */
	private CodeCountDownTimer countDownTimer; // 倒计时
	/**
	 * The trimmed number captured when a code is requested; the checkmobile error callback passes
	 * it to sendValidCode.
	 */
	private String phoneNumber; // 绑定手机号

	private EditText phoneEdit; // 手机号
	private EditText validCodeEdit; // 验证码
	private EditText passwordEdit; // 密码

	private Button getCodeButton; // 获取验证码按钮
	private Button okButton; // 完成按钮

	private LinearLayout bindOkLayout; // 绑定成功时显示页面
	private TextView phoneNumberText; // 绑定成功时显示电话号码

    /**
     * Read from the isRegisterBind extra with default false, so a launch without the extra keeps
     * the screen open after binding.
     */
    private boolean registerBind = false;
	private TextView menuNextText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);

        registerBind = getIntent().getBooleanExtra("isRegisterBind",false);

		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		sfApplication.unregisterBus(this);
	}

	private void initViews() {

		activity = this;

		actionBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		actionBar.setTitle(R.string.title_bindphone);

		bindOkLayout = (LinearLayout) findViewById(R.id.ll_phoneBindOk);
		phoneNumberText = (TextView) findViewById(R.id.tv_bindPhoneNumber);

		getCodeButton = (Button) findViewById(R.id.btn_getvalidecode); // 获取验证码按钮
		phoneEdit = (EditText) findViewById(R.id.et_mobile); // 手机号
		validCodeEdit = (EditText) findViewById(R.id.et_validecode); // 验证码
		// Only the code field is watched, so typing in the phone field alone does not refresh the
		// next-step item's colour.
		validCodeEdit.addTextChangedListener(textWatcher);

		passwordEdit = (EditText) findViewById(R.id.et_password); // 密码
		getCodeButton.setOnClickListener(this); // 获取验证码申请
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		actionBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindPhoneActivity.this.finish();
			}
		});

		// The item is added greyed out and made unclickable; the text watcher re-adds it in the
		// active colour once both the phone and code fields are filled.
		actionBar.addMenuItem(getString(R.string.title_nextstep), R.id.menu_next, R.color.menu_item_black_unable_color);
		findViewById(R.id.menu_next).setClickable(false);

		actionBar.setOnMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.menu_next:
						// Each empty field stops the submit with its own hint, checked in the
						// order phone, code, password.
						if (phoneEdit.getText().toString().equals("")) {
							ToastUtils.showToast(getString(R.string.str_inputphonenumber_tip));
							return;
						}

						if (validCodeEdit.getText().toString().equals("")) {
							ToastUtils.showToast(getString(R.string.str_inputvalidcode_tip));
							return;
						}

						if (passwordEdit.getText().toString().equals("")) {
							ToastUtils.showToast(getString(R.string.str_inputpwd_tip));
							return;
						}

						// Made unclickable while the request runs so it can't be submitted twice;
						// both callbacks post a type 1 event, and onEventMainThread makes it
						// clickable again.
						findViewById(R.id.menu_next).setClickable(false);

						BindPhoneRequest request = new BindPhoneRequest(ApiUrls.apiUrl("useraccountbind"), "mobile2",
								phoneEdit.getText().toString().trim(), validCodeEdit.getText().toString().trim(),
								passwordEdit.getText().toString().trim(), 1, new SecureRequest.ResponseListener<JSONObject>() {
							@Override
							public void onSuccess(JSONObject data) {
								BindPhoneEvent event = new BindPhoneEvent();
								event.failed = false;
								event.type = 1;
								sfApplication.postEvent(event);
								// 保存新密码
                                PreferenceHelper.getInstance(BindPhoneActivity.this).edit().putString("password",
                                        passwordEdit.getText().toString().trim()).commit();

								// After the event is posted and the new password is saved locally,
								// a launch through start hands RESULT_OK back and closes;
								// otherwise the screen stays open to show the success panel.
								if(registerBind){
									BindPhoneActivity.this.setResult(RESULT_OK);
									BindPhoneActivity.this.finish();
								}
							}

							@Override
							public void onError(ErrorCollector error) {
								BindPhoneEvent event = new BindPhoneEvent();
								event.failed = true;
								event.type = 1;
								// The error message travels inside the event, and
								// onEventMainThread shows it as a toast.
								event.message = error.getMessage();
								sfApplication.postEvent(event);
							}
						});
						request.put();
						break;
				}

			}
		});

		menuNextText = (TextView) actionBar.findViewById(R.id.menu_next);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The item is rebuilt on every edit of the code field: grey when the phone field or
			// the trimmed code is empty, primary text colour otherwise. For example, a filled
			// phone with a code of two spaces gives grey, because the trimmed code has length 0.
			if (phoneEdit.getText().toString().trim().isEmpty() || s.toString().trim().length() <= 0) {
				actionBar.clearMenu(0);
				actionBar.addMenuItem(getString(R.string.title_nextstep), R.id.menu_next,
						R.color.menu_item_black_unable_color);
			} else {
				actionBar.clearMenu(0);
				actionBar.addMenuItem(getString(R.string.title_nextstep), R.id.menu_next, R.color.primary_text_color);
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_getvalidecode: // 获取验证码
				// Empty phone text stops here with a hint; a non-empty number that fails
				// ImageCropper.isValidPhoneNumber is rejected below.
				if (phoneEdit.getText().toString().isEmpty() || phoneEdit.getText().toString().equals("")) {
					ToastUtils.showToast(R.string.tips_input_number);
					return;
				}
				phoneNumber = phoneEdit.getText().toString().trim();
				if (!ImageCropper.isValidPhoneNumber(phoneNumber)) {
					ToastUtils.showToast(R.string.str_illegal_number);
					return;
				}
				// 手机号已注册时请求成功，未注册时才发送验证码
				CheckMobileRequest checkMobileRequest = new CheckMobileRequest(ApiUrls.apiUrl("checkmobile"), phoneEdit.getText().toString().trim(),
						new SecureRequest.ResponseListener<JSONObject>() {
							@Override
							public void onSuccess(JSONObject data) {
								// A success from checkmobile means the number is already
								// registered, so no code is sent and the error text is shown
								// instead.
								ToastUtils.showToast(R.string.error_text_checkmobile);
							}

							@Override
							public void onError(ErrorCollector error) {
								// The button is disabled before sending so repeated taps can't
								// request again; sendValidCode enables it on failure, and the
								// countdown's onFinish enables it on success.
								getCodeButton.setEnabled(false);
								sendValidCode(phoneNumber);
							}
						});
				checkMobileRequest.put();

				break;
			case R.id.btn_ok: // 完成
				this.finish();
				break;
		}
	}

	/*
	 * 倒计时类
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the time runs out the button is enabled again with the reset label, allowing a
			// new code request.
			getCodeButton.setEnabled(true);
			getCodeButton.setText(sfApplication.getContext().getResources()
					.getString(R.string.user_count_down_timer_reset_text));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 119600 ms remaining shows as 119s.
			getCodeButton.setText(millisUntilFinished / 1000 + "s");
		}

	}

	// 绑定手机申请结果
	public void onEventMainThread(BindPhoneEvent event) {
		// Runs for every BindPhoneEvent, so next-step becomes clickable again whatever the event
		// type or outcome.
		findViewById(R.id.menu_next).setClickable(true);
		if (event.type == 1) {
			if (!event.failed) {
				bindOkLayout.setVisibility(View.VISIBLE);
				phoneNumberText.setText(ResourceUtils.getString2(R.string.str_bind_phone_desc)
						+ phoneEdit.getText().toString());
				// Refetches the bind status and posts it as a UserAccountBindStatusBean, so
				// AccountSafeActivity can mark the phone as bound; a null body posts nothing.
				AccountBindStatusRequest request = new AccountBindStatusRequest(new SecureRequest.ResponseListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject data) {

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
						UserAccountBindStatusBean status = new UserAccountBindStatusBean();
						status.isSuccess = false;
						sfApplication.postEvent(status);
					}
				});
				request.put();
			} else {
				ToastUtils.showToast(event.message);
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendValidCode(String phoneNumber) {

		SendValidCodeRequest request = new SendValidCodeRequest(ApiUrls.apiUrl("jsdb_s"), phoneNumber,
				new SecureRequest.ResponseListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {
				// 120 * 1000 ms with a 1000 ms interval gives a two-minute countdown that ticks
				// about once a second.
				countDownTimer = new CodeCountDownTimer(120 * 1000, 1000);
				countDownTimer.start();
			}

			@Override
			public void onError(ErrorCollector error) {
				getCodeButton.setEnabled(true);
				ToastUtils.showToast(R.string.str_getvalidcode_failed);
			}
		});
		request.put();
	}

    /**
     * Launch for a registration flow: isRegisterBind true makes a successful bind return RESULT_OK
     * to the caller's onActivityResult under request code 12321.
     */
    public static void start(Activity ctx){
        Intent intent = new Intent(ctx,BindPhoneActivity.class);
        intent.putExtra("isRegisterBind",true);
        ctx.startActivityForResult(intent,12321);
    }

}
