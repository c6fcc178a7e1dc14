/*
 * Runs the quick-registration screen, where the user fills in a nickname, avatar, birthday, city
 * and an optional invite code; a random nickname and avatar, or a social profile, fill any gaps.
 * Tapping next starts a chain: fetch a CSRF token, upload the avatar if there is a local file,
 * then send RegisterRequest. The login credential for that request comes from whichever extras the
 * static start methods put in the launch intent. A successful registration stores the account and
 * a generated password, then either opens phone binding or connects to RongIM; a successful
 * connect marks the user logged in and opens MainActivity. The fields header and avatarFile carry
 * the avatar between the pickers, the upload and the request, and two counters cap the CSRF and IM
 * token retries.
 */
package com.zenvidor.hongyan.android.function.account.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.amap.api.location.AMapLocation;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.ImageUploader;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.RongCloudTokenRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.RandNickNameBean;
import com.zenvidor.hongyan.android.function.account.request.CsrfTokenRequest;
import com.zenvidor.hongyan.android.function.account.request.RandNickNameRequest;
import com.zenvidor.hongyan.android.function.account.request.RegisterRequest;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageUtils;
import com.zenvidor.hongyan.android.utils.LocationHelper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageDisplayer;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.PhotoSourcePopup;
import com.zenvidor.hongyan.android.view.PrivacyDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 快捷注册
 */
public class QRegisterActivity extends SystemBarTintActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private SimpleActionBar actionBar;
    private ImageView avatarView;
    private EditText nicknameInput;
    private EditText inviteCodeInput;
    private Button nextButton;
    private RelativeLayout loadingLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout addressLayout;
    private TextView birthdayTv;
    private TextView addressTv;
    private PhotoSourcePopup headerPopup;
    /**
     * Opened in onCreate; after a successful register it receives the uid under "phone" and the
     * plain generated password under "password".
     */
    private PreferenceHelper accountPrefs;
    private TextView userProtocolTv;
    private TextView privacyPolicyTv;
    private TextView genderTv;


    /**
     * Login credentials read from the launch intent; submitRegistration attaches only the first
     * one present, in the order token, QQ openid, WeChat openid, jgToken, then mobile with
     * verifyCode.
     */
    private String token;
    private String wechatOpenId;
    private String qqOpenId;
    private String nickname;
    /**
     * Avatar value sent to the server as the register request's header: a random avatar from
     * loadRandomNickname, the social avatar URL from the intent, or the key returned by the
     * upload, whichever was set last before submitRegistration runs.
     */
    private String header;
    private String headerUrl;
    /**
     * Local image that uploadAvatarAndRegister uploads before registering; set by cropAvatar or by
     * saving a downloaded social avatar, and null means the current header is sent as it is.
     */
    private File avatarFile;
    /**
     * Holds picker choices (birthday, province, city) so the address picker can reopen on the last
     * chosen city.
     */
    private UserBean userBean = new UserBean();
    private String birthday;
    private String address;
    private String jgToken;
    private String mobile;
    private String verifyCode;
    /**
     * Counts register attempts that failed with csrftimeout; onClick resets it to 0 on each tap of
     * the next button.
     */
    private int csrfRetryCount = 0;
    /**
     * Counts onTokenIncorrect callbacks; it is not reset in this class, so at most two token
     * refetches happen over the activity's life.
     */
    private int imTokenRetryCount = 0;

    @SuppressLint("WrongViewCast")
    private void initView() {
        actionBar = findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_quick_register);
        avatarView = findViewById(R.id.iv_register_avatar);
        nicknameInput = findViewById(R.id.et_register_input_nickname);
        inviteCodeInput = findViewById(R.id.et_register_input_invitecode);
        nextButton = findViewById(R.id.btn_register_next);
        loadingLayout = findViewById(R.id.loadding_rl);
        birthdayLayout = findViewById(R.id.choose_birthday_ll);
        addressLayout = findViewById(R.id.choose_address_ll);
        addressTv = findViewById(R.id.address_tv);
        birthdayTv = findViewById(R.id.birthday_tv);
        // Prefills the address label as "province-city" from the last known location when that
        // location has a city, which lets the address check in onClick pass without opening the
        // picker; userBean's province and city stay unset in that case.
        AMapLocation location = LocationHelper.getInstance(this).getLastLocation();
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            addressTv.setText(location.getProvince() + "-" + location.getCity());
        }
        userProtocolTv = findViewById(R.id.tv_user_protocol);
        privacyPolicyTv = findViewById(R.id.tv_privacy_policy);
        genderTv = findViewById(R.id.tv_gender);
        bindListeners();
    }

    /**
     * Each attempt fetches a fresh CSRF token for the "register" action before uploading and
     * submitting, which is why the csrftimeout retry in submitRegistration calls back into this
     * method rather than resubmitting. A token failure ends the attempt by hiding the loading
     * layer.
     */
    private void requestRegister() {
        new CsrfTokenRequest("register", new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String token) {
                uploadAvatarAndRegister(token);
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.str_register_faild);
            }
        }).send();
    }

    /**
     * Applies the first suggested nickname only if the input is still empty, and the suggested
     * avatar only if header is still null and both header and header_url are non-empty, so it
     * never replaces a value already filled from the launch intent or by the user. Errors are
     * ignored, leaving the fields as they were.
     */
    private void loadRandomNickname() {
        new RandNickNameRequest(new SecureRequest.ResponseListener<RandNickNameBean>() {
            @Override
            public void onSuccess(RandNickNameBean result) {
                if (result != null) {
                    if (result.getNickname().size() > 0) {
                        if (nicknameInput != null && TextUtils.isEmpty(nicknameInput.getText())) {
                            nicknameInput.setText(result.getNickname().get(0));
                            nicknameInput.setSelection(nicknameInput.getText().length());
                        }
                    }
                    if (result.getHeader() != null && result.getHeader().length() > 0
                            && result.getHeader_url() != null && result.getHeader_url().length() > 0) {
                        if (header == null) {
                            header = result.getHeader();
                            headerUrl = result.getHeader_url();
                            ImageDisplayer.getInstance().displayImage(result.getHeader_url(), avatarView);
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        }).send();
    }

    /**
     * Stores the new IM token on the account and reconnects. An error hides the loading layer.
     */
    private void fetchRongToken() {
        new RongCloudTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                AccountManager.getInstance().setRongToken(result);
                // Reconnecting here feeds the new token back into connectCallback, whose
                // onTokenIncorrect counter limits how often this fetch-and-connect loop can run.
                connectRongIM();
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.title_connect_im_failure);
            }
        })
                .submit();
    }

    /**
     * Makes this activity the single click and focus handler; onClick dispatches on the view id.
     */
    private void bindListeners() {
        nextButton.setClickable(false);
        avatarView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nicknameInput.setOnFocusChangeListener(this);
        addressLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        userProtocolTv.setOnClickListener(this);
        privacyPolicyTv.setOnClickListener(this);
        findViewById(R.id.choose_gender_ll).setOnClickListener(this);
    }

    /**
     * Shows the photo-source popup pinned to the bottom of the info layout; headerPopup must
     * already exist, which onClick ensures by creating it just before calling this.
     */
    private void showHeaderPopup() {
        headerPopup.showAtLocation((View) findViewById(R.id.ly_register_info),
                Gravity.BOTTOM, 0, 0);
    }


    /**
     * Routes the album, camera, crop and bind-phone results; the album and camera branches both
     * pass their image to cropAvatar, and the REQUEST_CROP result then shows the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // 从相册选择
            case 10001:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri fileUri = intent.getData();
                    // A null path means the picked image cannot be located as a file to crop, so a
                    // failure toast is shown instead.
                    String path = FileUtils.getPath(this, fileUri);
                    if (path != null) {
                        File file = new File(path);
                        cropAvatar(false, Uri.fromFile(file));
                    } else {
                        ToastUtils.showToast(R.string.str_setting_failure);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            // 拍照
            case 10000:
                // The camera image is read from the file held by headerPopup, so a result that
                // arrives with no popup is treated as cancelled even when resultCode is RESULT_OK.
                if (resultCode == RESULT_OK && headerPopup != null) {
                    cropAvatar(true, Uri.fromFile(headerPopup.getPhotoFile()));
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            // 裁剪完成
            case ImageCropper.REQUEST_CROP:
                if (resultCode == RESULT_OK && intent != null) {
                    // avatarFile was already pointed at the crop output by cropAvatar, so it now
                    // holds the cropped image that will be uploaded on register.
                    ImageUtils.displayLocalImage(Uri.fromFile(avatarFile).toString(), avatarView);
                    if (headerPopup != null) {
                        headerPopup.dismiss();
                    }
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            // 绑定手机: connects IM when the phone was bound, else hides the loading layer
            case 12321:
                if (resultCode == RESULT_OK) {
                    connectRongIM();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The next button checks nickname, birthday and address in that order, stopping at the first
     * failure with a toast before it starts the register chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_avatar:
                // Hides the keyboard before the popup opens from the bottom of the screen.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A new popup is built on every tap, replacing the earlier one whose photo file
                // the camera branch of onActivityResult reads.
                headerPopup = new PhotoSourcePopup(this);
                headerPopup.setTagText(getString(R.string.str_handlepic_register_header));
                showHeaderPopup();
                break;
            case R.id.btn_register_next:
                // Trimmed, so a nickname made only of spaces counts as empty;
                // ImageCropper.isValidNickname then applies its own rule.
                nickname = nicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(R.string.tips_input_nickname);
                    return;
                } else if (!ImageCropper.isValidNickname(nickname)) {
                    ToastUtils.showToast(R.string.tips_editnickname);
                    return;
                }
                // A label that still shows the str_bitian text is treated as a birthday that has
                // not been picked.
                birthday = birthdayTv.getText().toString();
                if (birthday.equals(getResources().getString(R.string.str_bitian))) {
                    ToastUtils.showToast(R.string.tips_select_birthday);
                    return;
                }
                address = addressTv.getText().toString();
                if (address.equals(ResourceUtils.getString2(R.string.str_bitian))) {
                    ToastUtils.showToast(R.string.tips_select_city);
                    return;
                }
                // The loading layer stays visible through the whole chain and is hidden by each
                // failure path or by the IM connect result.
                loadingLayout.setVisibility(View.VISIBLE);
                // Resets the CSRF retry budget so each tap gets its own two retries.
                csrfRetryCount = 0;
                requestRegister();
                break;
            case R.id.choose_birthday_ll:
                final InfoPickerDialog birthdayPicker = new InfoPickerDialog(this);
                birthdayPicker.setPickerData(3, null);
                birthdayPicker.setResultMode(2);
                // On a pick the date text goes both to the label, which the next-button check
                // reads, and to userBean.
                birthdayPicker.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        birthdayTv.setText(obj.toString());
                        userBean.setBirthday(obj.toString());
                        birthdayPicker.dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        birthdayPicker.dismiss();
                    }
                });
                birthdayPicker.show();
                break;
            case R.id.choose_address_ll:
                final InfoPickerDialog addressPicker = new InfoPickerDialog(this);
                List<Object> data = new ArrayList<>();
                // Passes the previous province and city to the picker only when they were picked
                // before; a label prefilled from location leaves the list empty.
                if (userBean.getProvince() != null) {
                    data.add(userBean.getProvince());
                    data.add(userBean.getCity());
                }
                addressPicker.setResultMode(2);
                addressPicker.setPickerData(4, data);
                addressPicker.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Built as "province-city" from the picker's fields, the same format
                        // initView uses for the location prefill.
                        addressTv.setText(addressPicker.province + "-" + addressPicker.city);
                        userBean.setProvince(addressPicker.province);
                        userBean.setCity(addressPicker.city);
                        addressPicker.dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        addressPicker.dismiss();
                    }
                });
                addressPicker.show();
                break;
            case R.id.tv_privacy_policy:
                WebviewActivity.openUrl(this, AppConstants.privacyBean.getPrivacyPolicySrc());
                break;
            case R.id.tv_user_protocol:
                WebviewActivity.openUrl(this, AppConstants.privacyBean.getUserAgreementSrc());
                break;
            case R.id.choose_gender_ll:
                final InfoPickerDialog genderPicker = new InfoPickerDialog(this);
                List<Object> genderData = new ArrayList<>();
                genderData.add(getString(R.string.male));
                genderData.add(getString(R.string.female));
                // Opens the gender picker on the label's current text, and a pick only updates
                // genderTv.
                genderPicker.setDefaultValue(genderTv.getText().toString());
                genderPicker.setPickerData(6, genderData);
                genderPicker.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onError(ErrorCollector error) {
                        genderPicker.dismiss();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        genderTv.setText(obj.toString());
                        genderPicker.dismiss();
                    }
                });
                genderPicker.show();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before readIntentExtras, which uses actionBar, nicknameInput and the
        // loading layer; the random-nickname request is sent first, but its result checks the
        // fields so it does not override values from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qregister);
        accountPrefs = PreferenceHelper.getInstance(this);
        initView();
        loadRandomNickname();
        readIntentExtras();


    }

    @Override
    protected void onDestroy() {
        // Removes this activity's connect callback from RongListenerHolder and clears the field,
        // so the holder no longer refers to it after destruction.
        super.onDestroy();
        sfApplication.unregisterBus(this);
        RongListenerHolder.setConnectCallback(null);
        connectCallback = null;
        if (headerPopup != null) {
            headerPopup = null;
        }
    }

    /**
     * Hides the hint while the nickname field has focus by keeping it in the view's tag, and puts
     * it back on focus loss; the restore reads the tag, so it relies on a focus gain having stored
     * it first.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_register_input_nickname) {
            if (hasFocus) {
                String nickname = nicknameInput.getHint().toString();
                nicknameInput.setTag(nickname);
                nicknameInput.setHint("");
            } else {
                String nickname = nicknameInput.getTag().toString();
                nicknameInput.setHint(nickname);
            }
        }
    }

    /**
     * Result handler for RongIM.connect, shared through RongListenerHolder; success ends the whole
     * register flow by marking the account logged in and opening the main screen.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
            // Counts before checking: from 0, the first report makes it 1 and refetches, the
            // second makes it 2 and refetches, and the third makes it 3 and shows the failure
            // toast.
            imTokenRetryCount++;
            if (imTokenRetryCount <= 2) {
                fetchRongToken();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(R.string.title_connect_im_failure);
                    }
                });
            }
        }

        @Override
        public void onSuccess(String arg0) {
            // 连接成功
            loadingLayout.setVisibility(View.GONE);
            // With no RongIM instance, only the loading layer is hidden and the user stays on this
            // screen.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                AccountManager.getInstance().refreshRongUserInfo();
                RongIM.getInstance();
                //初始化连接状态监听
                RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                //修改登录标识
                AccountManager.getInstance().setLoginState(true);
                // Login state and privacy agreement are recorded before the one-tap auth screen is
                // dismissed, the activity stack cleared and MainActivity launched.
                PrivacyDialog.setAgreed(true);
                JVerificationInterface.dismissLoginAuthActivity();
                clearActivityStack();
                //跳转首页
                MainActivity.launch(QRegisterActivity.this);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // Unlike onTokenIncorrect, other connect errors are not retried; they only show a
            // toast and hide the loading layer.
            ToastUtils.showToast(R.string.title_connect_im_failure);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Logs out of any current IM session, then connects with the Rong token stored on the account
     * info; the callback is first stored in RongListenerHolder and then passed from there.
     */
    private void connectRongIM() {
        RongIM.getInstance().logout();
        String mRongToken = AccountManager.getInstance().getAccountInfo().getRong_token();
        RongListenerHolder.setConnectCallback(connectCallback);
        RongIM.connect(mRongToken, RongListenerHolder.getConnectCallback());
    }

    /**
     * Reads the extras set by the static start methods, whose keys must match these; only the
     * extras for the chosen entry point are present, so the rest stay null.
     */
    private void readIntentExtras() {
        String avatarUrl = getIntent().getStringExtra("avatarUrl");
        String nickName = getIntent().getStringExtra("nickName");
        token = getIntent().getStringExtra("token");
        wechatOpenId = getIntent().getStringExtra("mWechatOpenId");
        qqOpenId = getIntent().getStringExtra("mQQOpenId");
        jgToken = getIntent().getStringExtra("jg_tk");
        if (!TextUtils.isEmpty(jgToken)) {
            actionBar.hideBackButton();
        }
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("vcode");
        if (nickName != null && nickName.length() > 0) {
            nicknameInput.setText(nickName);
        }
        // For a social avatar the URL itself becomes header while the image downloads behind the
        // loading layer. On success the bitmap is saved so uploadAvatarAndRegister uploads it and
        // swaps header for the uploaded key; a failed download leaves avatarFile null and the URL
        // as header.
        if (avatarUrl != null && avatarUrl.length() > 0) {
            header = avatarUrl;
            loadingLayout.setVisibility(View.VISIBLE);
            ImageDisplayer.getInstance().displayImageWithListener(avatarUrl, avatarView, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ToastUtils.showToast(getString(R.string.network_unknow_error));
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File file = saveBitmapToFile(loadedImage);
                    loadingLayout.setVisibility(View.GONE);
                    if (file != null) {
                        avatarFile = file;
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Entry point for WeChat login, with the openid stored under mWechatOpenId.
     * FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context because Android requires it to
     * start an activity from outside an activity task.
     */
    public static void startWithWechat(Context context, String mAvatarUrl, String mNickName, String openId) {
        Intent intent = new Intent(context, QRegisterActivity.class);
        intent.putExtra("avatarUrl", mAvatarUrl);
        intent.putExtra("nickName", mNickName);
        intent.putExtra("mWechatOpenId", openId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Generates a random 6-character password, sends only its encrypted form along with the form
     * fields, and keeps the plain one for the saved account. On success the account is updated and
     * stored before handleRegisterResult picks the next step.
     */
    private void submitRegistration(final String csrfToken) {
        final String password = CryptoUtils.randomString(6);
        String encryptPassword = CryptoUtils.encrypt(password);
        String inviteCode = inviteCodeInput.getText().toString().trim();
        RegisterRequest request = new RegisterRequest(csrfToken, nickname, birthday,
                address, encryptPassword, header, inviteCode, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                AccountManager.getInstance().updateFromLoginResponse(result);
                // The uid is stored under the "phone" key next to the generated password, and
                // saveAccount receives the same pair.
                accountPrefs.putString("phone",
                        AccountManager.getInstance().getAccountInfo().getUid());
                accountPrefs.putString("password", password);
                accountPrefs.commit();
                accountPrefs.saveAccount(AccountManager.getInstance().getAccountInfo().getUid(), password);
                handleRegisterResult(result);
            }

            @Override
            public void onError(ErrorCollector error) {
                // csrf 令牌过期时重新获取并重试注册，最多重试两次
                if (error.getMessage().equals("csrftimeout")) {
                    // Worked case: with csrfRetryCount reset to 0, the first and second timeouts
                    // raise it to 1 and 2 and call requestRegister again; the third raises it to 3
                    // and shows the message.
                    csrfRetryCount++;
                    if (csrfRetryCount > 2) {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(error.getMessage());
                    } else {
                        requestRegister();
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(error.getMessage());
                }
            }
        });

        // One credential at most is attached, chosen in this order; token, qqOpenId and
        // wechatOpenId are tested only for null, while jgToken and the mobile with verifyCode pair
        // must be non-empty. With none present the request is sent without a credential.
        if (token != null) {
            request.setAccessToken(token);
        } else if (qqOpenId != null) {
            request.setQqOpenid(qqOpenId);
        } else if (wechatOpenId != null) {
            request.setWxOpenid(wechatOpenId);
        } else if (!TextUtils.isEmpty(jgToken)) {
            request.setJgToken(jgToken);
        } else if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(verifyCode)) {
            request.setVerifyParams(mobile, verifyCode);
        }
        request.submit();
    }

    /**
     * Without a local avatar file, registration goes ahead with the current header; otherwise the
     * file is uploaded through ImageUploader with the upload-token URL, and the key it returns
     * becomes header. An upload failure hides the loading layer and stops the chain.
     */
    private void uploadAvatarAndRegister(final String csrfToken) {
        if (avatarFile == null) {
            submitRegistration(csrfToken);
        } else {
            String uploadTokenUrl = ApiUrls.apiUrl("qiniu/headeruptoken2");
            ImageUploader.getInstance().upload(false, true, uploadTokenUrl, avatarFile, new ImageUploader.UploadListener() {
                @Override
                public void onSuccess() {
                    // The isFinishing check skips the popup dismiss when the upload completes
                    // after the activity has begun finishing.
                    if (headerPopup != null && !isFinishing()) {
                        headerPopup.dismiss();
                    }
                    header = ImageUploader.getInstance().getUploadedKey();
                    submitRegistration(csrfToken);
                }

                @Override
                public void onFailure() {
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(getString(R.string.upload_failed_and_retry));
                    if (headerPopup != null) {
                        headerPopup.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Entry point with no extras, so submitRegistration attaches no login credential.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, QRegisterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Works like startWithWechat but stores the openid under mQQOpenId, which submitRegistration
     * prefers over a WeChat openid.
     */
    public static void startWithQQ(Context context, String mAvatarUrl, String mNickName, String openId) {
        Intent intent = new Intent(context, QRegisterActivity.class);
        intent.putExtra("avatarUrl", mAvatarUrl);
        intent.putExtra("nickName", mNickName);
        intent.putExtra("mQQOpenId", openId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Entry point for the one-tap verification token; readIntentExtras hides the back button when
     * this token is non-empty.
     */
    public static void startWithJgToken(Context context, String jgToken) {
        Intent intent = new Intent(context, QRegisterActivity.class);
        intent.putExtra("jg_tk", jgToken);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Entry point for phone sign-up; both mobile and vcode must be non-empty for
     * submitRegistration to attach them.
     */
    public static void startWithMobile(Context context, String mMobile, String verifyCode) {
        Intent intent = new Intent(context, QRegisterActivity.class);
        intent.putExtra("mobile", mMobile);
        intent.putExtra("vcode", verifyCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Writes the bitmap as a full-quality JPEG to tempAvatar.jpeg in the app's files directory,
     * deleting any earlier copy first so each call replaces it; an IOException returns null, and
     * the caller then keeps its previous avatarFile.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File avatar = new File(getFilesDir().getAbsolutePath(), "tempAvatar.jpeg");
        try {
            if (avatar.exists()) {
                avatar.delete();
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(avatar));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return avatar;
    }

    /**
     * Picks the step after registration: an sbm of 1 or a missing sbm key opens BindPhoneActivity,
     * and any other value connects to IM directly. optInt gives 0 for a non-numeric sbm, so that
     * case also connects.
     */
    private void handleRegisterResult(JSONObject result) {
        if (result.has("sbm")) {
            int sbm = result.optInt("sbm");
            if (sbm == 1) {
                BindPhoneActivity.start(this);
            } else {
                connectRongIM();
            }
        } else {
            BindPhoneActivity.start(this);
        }
    }

    /**
     * Creates the crop output file before cropping starts and asks for a 500 by 500 result; the
     * REQUEST_CROP branch of onActivityResult then shows this file.
     */
    private void cropAvatar(boolean isCamera, Uri fileUri) {
        avatarFile = FileUtils.createCropFile(this);
        ImageCropper.startCrop(isCamera, fileUri, Uri.fromFile(avatarFile), true, 500, 500, this);
    }
}
