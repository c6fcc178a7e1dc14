/*
 * Collects a new account's nickname, gender, birthday, city, optional avatar and invite code,
 * registers it, then connects the RongIM client and opens the main screen. A register tap with
 * male selected validates the fields and starts a chain: requestRegister gets a CSRF token,
 * uploadAvatar uploads avatarFile if there is one, and submitRegister sends the registration with
 * a locally generated password. On success the credentials are stored, and the server's "sbm" flag
 * decides between BindPhoneActivity and connectRongIM, whose connectCallback launches
 * MainActivity. avatarFile and avatarUrl are shared across the social-login intent, the random
 * nickname response, photo cropping and the upload step, and the later steps read whatever value
 * the earlier ones left there. Each of the CSRF timeout and incorrect IM token paths has its own
 * retry counter and gives up after two retries.
 */
package com.zenvidor.hongyan.android.function.account.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.RandNickNameBean;
import com.zenvidor.hongyan.android.function.account.request.RegisterRequest;
import com.zenvidor.hongyan.android.function.account.login.LoginV3Activity;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageDisplayUtils;
import com.zenvidor.hongyan.android.utils.LocationHelper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.PhotoSourcePopup;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class QRegisterV3Activity extends SystemBarTintActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private PhotoSourcePopup avatarPopup;
    private PreferenceHelper prefsStore;
    /**
     * Local image that uploadAvatar sends. It is set by saveAvatarToFile for a social avatar or by
     * cropImage as the crop output. While it is null, no upload happens and avatarUrl is sent
     * unchanged.
     */
    private File avatarFile;
    private String birthday, city;
    /**
     * nickname is set only on a register tap, after trimming and validation. avatarUrl is the
     * avatar value sent to the server, and it comes from the intent extra, the random header, or
     * the upload result, whichever was set last.
     */
    private String nickname, avatarUrl;
    /**
     * Read from the launching intent. submitRegister attaches at most one of them, with token
     * first, then the QQ id, then the WeChat id.
     */
    private String token, wechatOpenId, qqOpenId;
    private EditText nicknameEdit;
    private RelativeLayout loadingLayout;
    private ImageView avatarView;
    /**
     * Holds the picker selections, and its province and city preselect the city picker. The values
     * actually sent are read back from the text views.
     */
    private UserBean userBean = new UserBean();
    private TextView maleView, femaleView, cityView, birthdayView;
    /**
     * csrfRetryCount is reset on every register tap. imTokenRetryCount is never reset, so its
     * limit covers all IM connect attempts made from this activity.
     */
    private int csrfRetryCount = 0, imTokenRetryCount = 0;
    private Button registerButton;
    private EditText inviteCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qregister_v3);
        // Created before any request so submitRegister's success handler can write to it.
        this.prefsStore = PreferenceHelper.getInstance(this);
        initView();
        // The random nickname and avatar are applied only if the field is still empty and
        // avatarUrl still null when the response arrives. Values from the intent, read just after,
        // therefore take precedence when present.
        loadRandomNickname();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared IM connect callback so the holder stops referencing this activity's
        // callback after it is gone.
        sfApplication.unregisterBus(this);
        RongListenerHolder.setConnectCallback(null);
        this.connectCallback = null;
        if (null != avatarPopup) {
            avatarPopup = null;
        }
    }

    private void initView() {
        avatarView = (ImageView) findViewById(R.id.civAvatar);
        maleView = (TextView) findViewById(R.id.tvMale);
        femaleView = (TextView) findViewById(R.id.tvFemale);
        // Male is the default. Selecting female makes the register button open JoinHongyanActivity
        // instead of registering.
        maleView.setSelected(true);
        nicknameEdit = (EditText) findViewById(R.id.etNickname);
        inviteCodeEdit = (EditText) findViewById(R.id.etInviteCode);
        registerButton = (Button) findViewById(R.id.btnRegister);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadding_rl);
        cityView = (TextView) findViewById(R.id.tvCity);
        birthdayView = (TextView) findViewById(R.id.tvBirthday);
        // The default birthday differs from the str_bitian placeholder checked on register, so it
        // passes validation without using the picker.
        birthdayView.setText("1996-01-01");

        // Shows "province-city" from the last known location, for example a location with province
        // P and city C shows "P-C". Without a city, the two string resources are joined the same
        // way.
        AMapLocation location = LocationHelper.getInstance(this).getLastLocation();
        if (location != null && !TextUtils
                .isEmpty(location.getCity())) {
            cityView.setText(String.format("%s-%s",
                    new Object[]{location.getProvince(),
                            location.getCity()}));
        } else {
            cityView.setText(
                    ResourceUtils.getString2(R.string.str_guangdong) + "-"
                            + ResourceUtils
                            .getString2(R.string.str_guangzhou));
        }

        // Called after every view is looked up, because it dereferences each of them.
        bindClickListeners();
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getUtf8Length measures the nickname, and text within 20 units is left as typed.
                String nickname = s.toString();
                int nicknameLength = TextFormatUtils.getUtf8Length(nickname);
                if (nicknameLength <= 20) {
                    return;
                }
                // Longer text is replaced by truncateToWidth's 20-unit version, which re-enters
                // this watcher with the shortened text.
                String fixedNickname = TextFormatUtils.truncateToWidth(nickname, 20);
                nicknameEdit.setText(fixedNickname);
                Editable newText = nicknameEdit.getText();
                // span is the same object as newText, viewed as Spannable for Selection.
                Object span = newText;
                if (newText instanceof Spannable) {
                    // setText moves the cursor, so it is put back after the last character for
                    // continued typing.
                    Selection.setSelection((Spannable) span, newText.length());
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void readIntentExtras() {
        // These extras are passed by the social-login screen that starts this activity. Any of
        // them may be absent and then stays null.
        String avatarUrl = getIntent()
                .getStringExtra("avatarUrl");
        String nickName = getIntent()
                .getStringExtra("nickName");
        token = getIntent()
                .getStringExtra("token");
        wechatOpenId = getIntent()
                .getStringExtra("mWechatOpenId");
        qqOpenId = getIntent().getStringExtra("mQQOpenId");
        // An empty or missing nickname leaves the field for the random nickname response to fill.
        if (null != nickName && nickName.length() > 0) {
            nicknameEdit.setText(nickName);
        }

        if (null != avatarUrl && avatarUrl.length() > 0) {
            this.avatarUrl = avatarUrl;
            // The loading layer covers the screen until the download ends, whether it succeeds,
            // fails or is cancelled.
            this.loadingLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                      .displayImageWithListener(avatarUrl, avatarView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }


                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure avatarFile stays as it was, so registration sends the extra URL
                    // itself as avatarUrl unless a cropped image replaces it.
                    ToastUtils.showToast(QRegisterV3Activity.this.getString(R.string.network_unknow_error));
                    loadingLayout.setVisibility(View.GONE);
                }


                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingLayout.setVisibility(View.GONE);
                }


                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Saving the bitmap makes uploadAvatar re-upload the social avatar. If saving
                    // fails, the extra URL remains the value sent.
                    File avatarFile = QRegisterV3Activity.this.saveAvatarToFile(loadedImage);
                    loadingLayout.setVisibility(View.GONE);
                    if (avatarFile != null) {
                        QRegisterV3Activity.this.avatarFile = avatarFile;
                    }
                }
            });
        }
    }

    private void requestRegister() {
        // First step of the register chain, also re-run by submitRegister on a CSRF timeout. The
        // token fetched for the "register" scope is handed to uploadAvatar, and any error ends the
        // chain with the loading layer hidden.
        new com.zenvidor.hongyan.android.function.account.request.CsrfTokenRequest("register", new ResponseListener<String>() {
            @Override
            public void onSuccess(String csrftoken) {
                uploadAvatar(csrftoken);
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.str_register_faild);
            }
        }).post();
    }

    private void loadRandomNickname() {
        // Fetches a suggested nickname and avatar. Errors are ignored, so the user just types a
        // nickname.
        new com.zenvidor.hongyan.android.function.account.request.RandNickNameRequest(new ResponseListener<RandNickNameBean>() {
            @Override
            public void onSuccess(RandNickNameBean response) {
                if (response != null) {
                    // Only the first suggested nickname is used, and the cursor is placed at its
                    // end.
                    if (response.getNickname().size() > 0) {
                        if (null != nicknameEdit && TextUtils
                                .isEmpty(nicknameEdit.getText())) {
                            nicknameEdit.setText((CharSequence) response.getNickname().get(0));
                            nicknameEdit.setSelection(nicknameEdit.getText()
                                                                  .length());
                        }
                    }
                    // Both header and header_url must be non-empty. header is stored as avatarUrl
                    // for the server, while header_url is what is displayed.
                    if (null != response.getHeader() && response.getHeader()
                                                                .length() > 0) {
                        if (null != response.getHeader_url() && response
                                .getHeader_url().length() > 0 && null == avatarUrl) {
                            avatarUrl = response.getHeader();
                            ImageLoader.getInstance()
                                      .displayImage(response.getHeader_url(), avatarView);
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
            }
        }).post();
    }

    private void requestCsrfToken() {
        // Fetches a new RongCloud IM token, stores it in AccountManager and reconnects. It is
        // called only from onTokenIncorrect.
        new com.zenvidor.hongyan.android.common.RongCloudTokenRequest(new ResponseListener<String>() {
            @Override
            public void onSuccess(String rongToken) {
                AccountManager.getInstance()
                              .setRongToken(rongToken);
                connectRongIM();
            }

            @Override
            public void onError(ErrorCollector error) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.title_connect_im_failure);
            }
        }).execute();
    }

    /**
     * Wires the avatar, gender, register and birthday views to onClick and the nickname field to
     * onFocusChange.
     */
    private void bindClickListeners() {
        registerButton.setClickable(false);
        avatarView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        nicknameEdit.setOnFocusChangeListener(this);
        birthdayView.setOnClickListener(this);
    }

    /**
     * Precondition: avatarPopup is non-null. The only caller creates it just before. The popup is
     * anchored to the bottom of the form container, and 0.4 alpha dims the window behind it.
     */
    private void showAvatarPopup() {
        avatarPopup.showAtLocation(
                (View) findViewById(R.id.ly_register_info),
                Gravity.BOTTOM, 0, 0);
        avatarPopup.setWindowAlpha(0.4f);
    }

    /**
     * Finishes the activity. The View parameter fits the click-handler signature and is unused.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Photo taken with the camera
            case 10000:
                // The camera writes to the popup's photo file, so the popup must still exist to
                // know which file to crop.
                if (resultCode == RESULT_OK && avatarPopup != null) {
                    cropImage(true, Uri.fromFile(avatarPopup.getPhotoFile()));
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                return;
            // Image picked from the gallery
            case 10001:
                // Only an explicit cancel shows a toast. Any other failed pick returns silently.
                if (resultCode != RESULT_OK || data == null) {
                    if (resultCode == RESULT_CANCELED) {
                        ToastUtils.showToast(R.string.cancel);
                        return;
                    }
                    return;
                }
                // A gallery URI that cannot be resolved to a file path cannot be cropped, so it is
                // reported as a failure.
                String path = FileUtils.getPathFromUri(this, data.getData());
                if (path != null) {
                    cropImage(false, Uri.fromFile(new File(path)));
                    return;
                } else {
                    ToastUtils.showToast(R.string.str_setting_failure);
                    return;
                }
            // Cropped avatar
            case ImageCropper.REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    // cropImage already pointed avatarFile at the crop output, so the cropped
                    // image is displayed from that file and later uploaded from it.
                    ImageDisplayUtils.displayImage(Uri.fromFile(avatarFile)
                                          .toString(), avatarView);
                    if (avatarPopup != null) {
                        avatarPopup.dismiss();
                        return;
                    }
                    return;
                }
                ToastUtils.showToast(R.string.cancel);
                return;
            case 12321:
                // A successful result continues straight to the IM connection. Otherwise only the
                // loading layer is hidden and the user stays here.
                if (resultCode == RESULT_OK) {
                    connectRongIM();
                    return;
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // With female selected, no field is checked and no registration is sent.
                if (femaleView.isSelected()) {
                    JoinHongyanActivity.start(this);
                } else {
                    nickname = nicknameEdit.getText()
                                           .toString()
                                           .trim();
                    // Checks run in order (empty, format, birthday placeholder, city placeholder),
                    // and the first failure shows its toast and stops.
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtils.showToast(R.string.tips_input_nickname);
                    } else if (!ImageCropper.isValidNickname(nickname)) {
                        ToastUtils.showToast(R.string.tips_editnickname);
                    } else {
                        birthday = birthdayView.getText()
                                               .toString();
                        if (birthday.equals(getResources().getString(R.string.str_bitian))) {
                            ToastUtils.showToast(R.string.tips_select_birthday);
                        } else {
                            city = cityView.getText()
                                           .toString();
                            if (city.equals(ResourceUtils.getString2(R.string.str_bitian))) {
                                ToastUtils.showToast(R.string.tips_select_city);
                            } else {
                                loadingLayout.setVisibility(View.VISIBLE);
                                // Each tap starts with a fresh CSRF retry budget, so a previous
                                // failed attempt does not use it up.
                                csrfRetryCount = 0;
                                requestRegister();
                            }
                        }
                    }
                }
                return;
            case R.id.civAvatar:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // A new popup is built on each tap, replacing any earlier one that
                // onActivityResult or uploadAvatar would otherwise dismiss.
                avatarPopup = new PhotoSourcePopup(this);
                avatarPopup.setTagText(getString(R.string.str_handlepic_register_header));
                showAvatarPopup();
                return;
            case R.id.iv_close:
                finish();
                return;
            case R.id.tvBirthday:
                final InfoPickerDialog picker = new InfoPickerDialog(this);
                picker.setPickerData(3, null);
                picker.setResultMode(2);
                picker.setCallback(new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The picker's result text becomes the birthday that the register tap
                        // reads back from this view.
                        birthdayView.setText(response.toString());
                        userBean.setBirthday(response.toString());
                        picker.dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        picker.dismiss();
                    }
                });
                picker.show();
                return;
            case R.id.tvCity:
                final InfoPickerDialog picker1 = new InfoPickerDialog(this);
                // After a first choice, the stored province and city are passed so the picker
                // opens on them. Otherwise the list is empty.
                List<Object> args = new ArrayList();
                if (userBean.getProvince() != null) {
                    args.add(userBean.getProvince());
                    args.add(userBean.getCity());
                }
                picker1.setResultMode(2);
                picker1.setPickerData(4, args);
                picker1.setCallback(new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // Uses the picker's province and city fields, not the response, to build
                        // "province-city", which the register tap sends as city.
                        cityView.setText(String.format("%s-%s",
                                new Object[]{picker1.province,
                                        picker1.city}));
                        userBean.setProvince(picker1.province);
                        userBean.setCity(picker1.city);
                        picker1.dismiss();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        picker1.dismiss();
                    }
                });
                picker1.show();
                return;
            case R.id.tvFemale:
                // Gender is kept only as the selected state of these two views.
                maleView.setSelected(false);
                femaleView.setSelected(true);
                return;
            case R.id.tvMale:
                maleView.setSelected(true);
                femaleView.setSelected(false);
                return;
            default:
                return;
        }
    }

    /**
     * Opens the login screen. This activity is not finished.
     */
    public void toAccountLogin(View view) {
        LoginV3Activity.start(this);
    }

    /**
     * Second step of the register chain. Without an avatarFile, it goes straight to submitRegister
     * with the current avatarUrl, which may be null.
     */
    private void uploadAvatar(final String csrftoken) {
        if (avatarFile == null) {
            submitRegister(csrftoken);
            return;
        }
        String uploadAvatarUrl = ApiUrls.apiUrl("qiniu/headeruptoken2");
        ImageUploader.getInstance()
                     .upload(false, true, uploadAvatarUrl, avatarFile, new ImageUploader.UploadListener() {
                         @Override
                         public void onUploadSuccess() {
                             if (avatarPopup != null && !isFinishing()) {
                                 avatarPopup.dismiss();
                             }
                             // The uploaded image's URL replaces any earlier avatarUrl before the
                             // registration is sent.
                             avatarUrl = ImageUploader.getInstance()
                                                      .getUploadedUrl();
                             submitRegister(csrftoken);
                         }

                         @Override
                         public void onUploadFailed() {
                             // An upload failure ends the chain. A new register tap restarts it
                             // from the CSRF token.
                             ToastUtils.showToast(getString(R.string.upload_failed_and_retry));
                             loadingLayout.setVisibility(View.GONE);
                             if (null != avatarPopup) {
                                 avatarPopup.dismiss();
                             }
                         }
                     });
    }

    /**
     * Kept in a field so the same instance can be stored in RongListenerHolder by connectRongIM
     * and cleared in onDestroy.
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {

        @Override
        public void onSuccess(String userId) {
            // The loading layer is hidden first. If RongIM has no instance, nothing else happens
            // and the user stays on this screen.
            QRegisterV3Activity.this.loadingLayout.setVisibility(View.GONE);
            if (RongIM.getInstance() != null) {
                RongIM.getInstance()
                      .setMessageAttachedUserInfo(false);
                AccountManager.getInstance()
                              .refreshRongUserInfo();
                RongIM.setConnectionStatusListener(new RongConnectionStatusListener());
                AccountManager.getInstance()
                              .setLoginState(true);
                // The back stack is cleared before MainActivity starts, so back does not return to
                // registration.
                clearActivityStack();
                MainActivity.launch(QRegisterV3Activity.this);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // A connect error hides the loading layer and does not retry.
            ToastUtils.showToast(R.string.title_connect_im_failure);
            QRegisterV3Activity.this.loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTokenIncorrect() {
            imTokenRetryCount++;
            // The first and second incorrect-token reports trigger a token refresh. The third
            // hides the loading layer and shows the failure, on the UI thread because this
            // callback may arrive on another thread.
            if (imTokenRetryCount <= 2) {
                requestCsrfToken();
            } else {
                QRegisterV3Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(R.string.title_connect_im_failure);
                    }
                });
            }
        }
    };

    private void connectRongIM() {
        // Logs out any earlier IM session, then connects with the token that
        // updateFromLoginResponse or setRongToken stored in the account info.
        RongIM.getInstance()
              .logout();
        String rongToken = AccountManager.getInstance()
                                         .getAccountInfo()
                                         .getRong_token();
        // The callback is put in the holder first, and connect is given the holder's callback, so
        // onDestroy's clearing applies to the connection in progress.
        RongListenerHolder.setConnectCallback(this.connectCallback);
        RongIM.connect(rongToken, RongListenerHolder.getConnectCallback());
    }

    /**
     * Last step of the register chain. It needs nickname, birthday and city, which only the
     * register tap sets.
     */
    private void submitRegister(final String csrftoken) {
        // Generates a random 6-character password. Only the encrypted form goes in the request,
        // and the plain form is stored locally on success.
        final String password = CryptoUtils.randomString(6);
        String encryptedPassword = CryptoUtils.encrypt(password);
        final String inviteCode = inviteCodeEdit.getText().toString().trim();
        final String finalEncryptedPassword = encryptedPassword;
        final RegisterRequest registerRequest =
                new RegisterRequest(csrftoken, nickname, birthday, city,
                        finalEncryptedPassword, avatarUrl, inviteCode,
                        new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        AccountManager.getInstance().updateFromLoginResponse(json);
                        // The "phone" and "sign_id" entries both store the new account's uid.
                        // "sign_time" stores today's date as year-month-day.
                        QRegisterV3Activity.this.prefsStore.putString(
                                "phone",
                                AccountManager.getInstance().getAccountInfo().getUid());
                        QRegisterV3Activity.this.prefsStore.putString("password", password);
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        QRegisterV3Activity.this.prefsStore.putString(
                                "sign_time", df.format(new Date()));
                        QRegisterV3Activity.this.prefsStore.putString(
                                "sign_id",
                                AccountManager.getInstance().getAccountInfo().getUid());
                        // The preference writes are committed together, then saveAccount records
                        // the uid and the plain password.
                        QRegisterV3Activity.this.prefsStore.commit();
                        QRegisterV3Activity.this.prefsStore.saveAccount(
                                AccountManager.getInstance().getAccountInfo().getUid(),
                                password);
                        // A missing "sbm" or a value of 1 opens phone binding. Any other value
                        // connects to IM, so {"sbm":0} connects and {"sbm":1} or {} goes to
                        // BindPhoneActivity.
                        if (json.has("sbm")) {
                            if (json.optInt("sbm") == 1) {
                                BindPhoneActivity.start(QRegisterV3Activity.this);
                            } else {
                                connectRongIM();
                            }
                        } else {
                            BindPhoneActivity.start(QRegisterV3Activity.this);
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        // A "csrftimeout" error re-runs the whole chain, including any avatar
                        // upload, with the loading layer still shown. The first two timeouts
                        // retry, and the third (count 3 > 2) shows the error. Any other error
                        // stops at once.
                        if (error.getMessage().equals("csrftimeout")) {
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
        // Only one social identity is attached, with the access token taking precedence over the
        // QQ id, and the QQ id over the WeChat id.
        if (this.token != null) {
            registerRequest.setAccessToken(this.token);
        } else if (this.qqOpenId != null) {
            registerRequest.setQqOpenid(this.qqOpenId);
        } else if (this.wechatOpenId != null) {
            registerRequest.setWxOpenid(this.wechatOpenId);
        }
        registerRequest.execute();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fixed file in the app's files directory,
     * replacing any earlier one. An IOException returns null, and the caller then keeps its
     * previous avatarFile.
     */
    private File saveAvatarToFile(Bitmap bitmap) {
        File file = new File(getFilesDir().getAbsolutePath(), "tempAvatar.jpeg");
        try {
            if (file.exists()) {
                file.delete();
            }
            BufferedOutputStream bufferOS = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferOS);
            bufferOS.flush();
            bufferOS.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new crop output file is assigned to avatarFile before cropping starts, because the
     * REQUEST_CROP result displays it from there. isPhoto tells ImageCropper whether the source
     * came from the camera or the gallery, and the output size is 500 by 500.
     */
    private void cropImage(boolean isPhoto, Uri originImageUri) {
        Uri outputImageUri;
        avatarFile = FileUtils.createCropFile(this);
        outputImageUri = Uri.fromFile(avatarFile);
        ImageCropper.startCrop(isPhoto, originImageUri, outputImageUri, true, 500, 500, this);
    }

    /**
     * Registered for the nickname field's focus changes but takes no action.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
