/*
 * Collects the remaining profile details for a newly registered account: portrait, nickname,
 * optional invite code, birthday and city. onCreate seeds the fields from the account user held by
 * AccountManager, and updateNextButton restyles the next button as each input changes. A portrait
 * comes from the camera or gallery, is cropped into photoFile and uploaded, and the resulting URL
 * is stored in headerUrl. Pressing next validates everything, sends the nickname and invite code,
 * and then connects to RongIM. On a successful connection the account is saved and marked logged
 * in, and MainActivity is opened; an incorrect token triggers a limited number of token refreshes.
 */
package com.zenvidor.hongyan.android.function.account.register;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.ImageUploader;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.RongCloudTokenRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.SetNicknameRequest;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.PhotoSourcePopup;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 填写用户信息页面
 */
public class RegisterInfoActivity extends SystemBarTintActivity implements View.OnClickListener, View.OnFocusChangeListener {


    private ImageView logoView;
    private EditText nicknameEdit;
    private EditText inviteCodeEdit;
    private Button nextButton;
    /**
     * URL of the current portrait; starts as the account's header and is replaced only by a
     * successful upload, so a value containing default_header_user means no portrait has been
     * chosen yet.
     */
    private String headerUrl;
    private ProgressBar loadingProgress;
    private String nickname;
    private String birthday;
    private String city;
    /**
     * Destination of the crop step, created anew by cropPortrait; uploadHeader sends this file, so
     * a crop must finish before an upload starts.
     */
    private File photoFile;
    private LinearLayout birthdayLayout;
    private LinearLayout addressLayout;
    private TextView addressText;
    private TextView birthdayText;
    private PhotoSourcePopup popupWindow;
    /**
     * Local copy of the picker state (birthday, province, city) that seeds the picker dialogs; it
     * is never sent anywhere by this class.
     */
    private UserBean userInfo;

    /**
     * Must run after onCreate has loaded birthday, city and nickname, because it copies them into
     * the views and then attaches listeners.
     */
    private void initView() {
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.user_register_title_info_input_detail);

        logoView = (ImageView) findViewById(R.id.iv_register_info_logo);
        nicknameEdit = (EditText) findViewById(R.id.edit_register_info_input_user_name);
        inviteCodeEdit = (EditText) findViewById(R.id.edit_register_info_invite_code);
        nextButton = (Button) findViewById(R.id.btn_register_next);
        loadingProgress = (ProgressBar) findViewById(R.id.loading);

        birthdayLayout = (LinearLayout) findViewById(R.id.choose_birthday_ll);
        addressLayout = (LinearLayout) findViewById(R.id.choose_address_ll);
        addressText = (TextView) findViewById(R.id.address_tv);
        birthdayText = (TextView) findViewById(R.id.birthday_tv);

        // A birthday of "0" or an empty one is treated as unset and leaves the placeholder text in
        // birthdayText, which keeps the next button disabled.
        if (!TextUtils.isEmpty(birthday) && !birthday.equals("0")) {
            birthday = ImageCropper.formatBirthday(birthday);
            birthdayText.setText(birthday);
        }
        if (!TextUtils.isEmpty(city)) {
            addressText.setText(city);
        }
        nicknameEdit.setText(nickname);
        initListeners();
    }

    private int tokenErrorCount = 0;

    /**
     * RongIM连接操作的回调
     */
    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        // Any connection error just stops the spinner, so the user can press next again and retry
        // the whole request.
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            ImageCropper.showMessage(RegisterInfoActivity.this.getString(R.string.title_connect_im_failure));
            loadingProgress.setVisibility(View.GONE);
        }

        @Override
        public void onTokenIncorrect() {
            tokenErrorCount++;
            // The counter lives as long as the activity and is never reset, so at most two fresh
            // tokens are fetched in total; the third stops the spinner and shows an error.
            if (tokenErrorCount <= 2) {
                requestRongToken();
            } else {
                // The error path runs its view changes inside runOnUiThread, while the other
                // callbacks here touch the views directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        ImageCropper.showMessage(RegisterInfoActivity.this.getString(R.string.title_connect_im_failure));
                    }
                });
            }
        }

        @Override
        public void onSuccess(String userid) {
            loadingProgress.setVisibility(View.GONE);
            if (RongIM.getInstance() != null) {
                // The trimmed nickname was validated in onClick, but the raw text is stored here;
                // if the field is empty, the account's existing nickname is kept.
                String finalNickname = nicknameEdit.getText().toString();
                if (TextUtils.isEmpty(finalNickname)) {
                    finalNickname = AccountManager.getInstance().getUser().getNickname();
                }
                // birthday and city hold the text read from the views in onClick, so the display
                // strings are what gets saved locally.
                AccountManager.getInstance().setNickname(finalNickname);
                AccountManager.getInstance().setHeader(headerUrl);
                AccountManager.getInstance().setCity(city);
                AccountManager.getInstance().setBirthday(birthday);
                RongIM.getInstance().setMessageAttachedUserInfo(false);
                AccountManager.getInstance().saveUserInfo();
                RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener());
                // The login flag is set only after saveUserInfo, so a logged-in state always comes
                // with stored profile data.
                AccountManager.getInstance().setLoggedIn(true);
                loadingProgress.setVisibility(View.GONE);
                // clearActivityStack runs before MainActivity.launch, so the new screen is opened
                // only after the stack has been cleared.
                clearActivityStack();
                MainActivity.launch(RegisterInfoActivity.this);
            }
        }
    };

    /**
     * Reads the token from the account each time, so a token stored by requestRongToken is picked
     * up on the next attempt.
     */
    private void connectRongIM() {
        String token = AccountManager.getInstance().getUser().getRong_token();
        RongListenerHolder.setConnectCallback(connectCallback);

        RongIM.connect(token, RongListenerHolder.getConnectCallback());
    }

    /**
     * Fetches a fresh RongCloud token; each success stores it and reconnects, which may land in
     * onTokenIncorrect again until the counter limit is reached.
     */
    private void requestRongToken() {
        new RongCloudTokenRequest(new SecureRequest.ResponseListener<String>() {

            @Override
            public void onError(ErrorCollector errorCollector) {
                loadingProgress.setVisibility(View.GONE);
                ImageCropper.showMessage(errorCollector.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                AccountManager.getInstance().setRongToken(response);
                connectRongIM();
            }
        }).put();
    }

    /**
     * The nickname watcher re-evaluates the next button on every keystroke; the other inputs call
     * updateNextButton from their own completion paths.
     */
    private void initListeners() {
        nextButton.setClickable(false);
        logoView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nicknameEdit.setOnFocusChangeListener(this);
        inviteCodeEdit.setOnFocusChangeListener(this);

        addressLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);

        // Shows the existing portrait only when the account already has a header URL.
        if (!TextUtils.isEmpty(headerUrl)) {
            ImageLoader.displayImage(headerUrl, logoView);
        }
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Places the popup at the bottom of the root layout. When the system reports a navigation bar
     * height resource and config_showNavigationBar is true, the popup is lifted by that height so
     * it sits above the bar; otherwise the offset is 0.
     */
    private void showPopupWindow() {
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarHeightId > 0) {
            if (resources.getBoolean(id)) {
                popupWindow.showAtLocation((View) findViewById(R.id.ly_register_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, resources.getDimensionPixelSize(navigationBarHeightId));
            } else {
                popupWindow.showAtLocation((View) findViewById(R.id.ly_register_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.ly_register_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Hands the cropped photoFile and the upload-token endpoint URL to ImageUploader; headerUrl
     * changes only in onSuccess, so a failed upload keeps the previous portrait.
     */
    private void uploadHeader() {
        String token = ApiUrls.apiUrl("qiniu/headeruptoken");
        ImageUploader uploader = ImageUploader.getInstance();
        uploader.upload(false, true, token, photoFile, new ImageUploader.UploadListener() {
            @Override
            public void onSuccess() {
                // The isFinishing check keeps the popup from being dismissed on an activity that
                // is already closing when the upload returns late.
                if (popupWindow != null && !isFinishing()) {
                    popupWindow.dismiss();
                }
                // Shows the local cropped file instead of the remote URL, so the preview does not
                // wait for a download.
                ImageLoader.displayImage(Uri.fromFile(photoFile).toString(), logoView);
                headerUrl = uploader.getUploadedUrl();
                updateNextButton();
            }

            @Override
            public void onFailure() {
                // On failure only the popup is closed; headerUrl and the button state stay as they
                // were.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Portrait flow: a camera or gallery result leads to cropPortrait, and the crop result
        // leads to uploadHeader.
        switch (requestCode) {
            //拍照
            case 10000:
                // The camera writes to the popup's own photo file, so the popup must still exist
                // when this result arrives; otherwise the result is treated like a cancel.
                if (resultCode == RESULT_OK && popupWindow != null) {
                    cropPortrait(true, Uri.fromFile(popupWindow.getPhotoFile()));
                } else {
                    Toast.makeText(this, getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                }
                break;
            //裁剪
            case ImageCropper.REQUEST_CROP:
                // REQUEST_CROP is the crop result; upload only when the cropper returned data.
                if (resultCode == RESULT_OK && data != null) {
                    uploadHeader();
                } else {
                    ImageCropper.showMessage(getString(R.string.str_cancel_portrait_setting));
                }
                break;
            //相册选图
            case 10001:
                if (resultCode == RESULT_OK && data != null) {
                    // Converts the gallery content URI into a file path; a null path cannot be
                    // cropped and is reported as a failure.
                    String picturePath = FileUtils.getPathFromUri(this, data.getData());
                    if (picturePath != null) {
                        cropPortrait(false, Uri.fromFile(new File(picturePath)));
                    } else {
                        ImageCropper.showMessage(getString(R.string.str_portrait_setting_fail));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    ImageCropper.showMessage(getString(R.string.str_cancel_portrait_setting));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Hides the keyboard before opening a fresh portrait popup, so the popup is not covered.
        if (view.getId() == R.id.iv_register_info_logo) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            popupWindow = new PhotoSourcePopup(RegisterInfoActivity.this);
            popupWindow.setTagText(getString(R.string.str_handlepic_register_header));
            showPopupWindow();
        } else if (view.getId() == R.id.btn_register_next) {
            // Checks run in a fixed order and stop at the first problem, each with its own toast:
            // nickname present, nickname valid, portrait chosen, birthday chosen, city chosen.
            nickname = this.nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.showToast(getString(R.string.str_input_nickname));
                return;
            }
            if (!ImageCropper.isValidNickname(nickname)) {
                ToastUtils.showToast(R.string.tips_editnickname);
                return;
            }

            if (TextUtils.isEmpty(headerUrl)) {
                ToastUtils.showToast(getString(R.string.str_choose_portrait));
                return;
            }
            // A URL containing default_header_user counts as the default portrait, so it is
            // rejected the same way as an empty one.
            if (headerUrl.contains("default_header_user")) {
                ToastUtils.showToast(getString(R.string.str_choose_portrait));
                return;
            }

            // The birthday and city are read back from their TextViews; if they still show the
            // str_bitian placeholder, the user has not picked a value.
            birthday = birthdayText.getText().toString();
            if (birthday.equals(getResources().getString(R.string.str_bitian))) {
                ToastUtils.showToast(getString(R.string.str_choose_birthday));
                return;
            }

            city = addressText.getText().toString();
            if (city.equals(ResourceUtils.getString2(R.string.str_bitian))) {
                ToastUtils.showToast(getString(R.string.str_choose_city));
                return;
            }
            loadingProgress.setVisibility(View.VISIBLE);
            // Only the nickname and invite code go into this request. On success the flow moves on
            // to the RongIM connection; the spinner stays visible until connectCallback finishes.
            new SetNicknameRequest(ApiUrls.apiUrl("perfectuserinfo"),
                    nicknameEdit.getText().toString(),
                    inviteCodeEdit.getText().toString(),
                    new SecureRequest.ResponseListener<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            connectRongIM();
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            loadingProgress.setVisibility(View.GONE);
                            ImageCropper.showMessage(error.getMessage());
                        }
                    }).put();
        } else if (view.getId() == R.id.choose_birthday_ll) {
            // The picker starts from userInfo's birthday, which onCreate sets to "1991-11-11" when
            // the account has none.
            final InfoPickerDialog picker = new InfoPickerDialog(this);
            List<Object> birthdayList = new ArrayList<>();
            birthdayList.add(userInfo.getBirthday());
            picker.setPickerData(3, birthdayList);
            picker.setCallback(new SecureRequest.ResponseListener() {
                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(R.string.str_upload_failure);
                    picker.dismiss();
                }

                @Override
                public void onSuccess(Object response) {
                    ToastUtils.showToast(R.string.str_upload_success);
                    // Both the label and userInfo are updated, so reopening the picker starts from
                    // the date just chosen.
                    birthdayText.setText(picker.birthday);
                    userInfo.setBirthday(picker.birthday);
                    picker.dismiss();
                    updateNextButton();
                }
            });
            picker.show();
        } else if (view.getId() == R.id.choose_address_ll) {
            final InfoPickerDialog picker = new InfoPickerDialog(this);
            List<Object> locationList = new ArrayList<>();
            // Province and city are passed only when a province exists, so a first-time user gets
            // an empty starting list.
            if (userInfo.getProvince() != null) {
                locationList.add(userInfo.getProvince());
                locationList.add(userInfo.getCity());
            }
            picker.setPickerData(4, locationList);
            picker.setCallback(new SecureRequest.ResponseListener() {
                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(R.string.str_upload_failure);
                    picker.dismiss();
                }

                @Override
                public void onSuccess(Object response) {
                    ToastUtils.showToast(R.string.str_upload_success);
                    // Only the city is shown in the label, although the province is also kept in
                    // userInfo.
                    addressText.setText(picker.city);
                    userInfo.setProvince(picker.province);
                    userInfo.setCity(picker.city);
                    picker.dismiss();
                    updateNextButton();
                }
            });
            picker.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
        // Seeds the screen from the account user; these fields must be set before initView reads
        // them.
        headerUrl = AccountManager.getInstance().getUser().getHeader();
        nickname = AccountManager.getInstance().getUser().getNickname();
        birthday = AccountManager.getInstance().getUser().getBirthday();
        city = AccountManager.getInstance().getUser().getCity();
        userInfo = new UserBean();
        // An empty birthday and "0" both fall back to "1991-11-11". Any other value is parsed as
        // an integer timestamp and formatted for the picker, so a non-numeric value would throw a
        // NumberFormatException.
        if (TextUtils.isEmpty(birthday)) {
            userInfo.setBirthday("1991-11-11");
        } else {
            if (birthday.equals("0")) {
                userInfo.setBirthday("1991-11-11");
            } else {
                userInfo.setBirthday(ImageCropper.formatTimestamp(Integer.parseInt(birthday)));
            }
        }
        userInfo.setCity(city);
        userInfo.setUid(AccountManager.getInstance().getUser().getUid());
        // updateNextButton runs after initView, because it reads the views that initView fills.
        initView();
        updateNextButton();
    }

    /**
     * Dismisses any open popup so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregisterBus(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.edit_register_info_input_user_name) {
            // On focus the hint is moved into the view's tag and cleared; on blur it is restored
            // from the tag, so a blur is expected only after an earlier focus has stored the tag.
            if (hasFocus) {
                String hint = nicknameEdit.getHint().toString();
                nicknameEdit.setTag(hint);
                nicknameEdit.setHint("");
            } else {
                String string = nicknameEdit.getTag().toString();
                nicknameEdit.setHint(string);
            }
        } else if (view.getId() == R.id.edit_register_info_invite_code) {
            if (hasFocus) {
                String hint = inviteCodeEdit.getHint().toString();
                inviteCodeEdit.setTag(hint);
                inviteCodeEdit.setHint("");
            } else {
                String string = inviteCodeEdit.getTag().toString();
                inviteCodeEdit.setHint(string);
            }
        }
    }

    /**
     * Each crop writes to a newly created image file, which becomes photoFile. The output is
     * requested at 500 by 500, and fromCamera tells the cropper where the input came from.
     */
    private void cropPortrait(boolean fromCamera, Uri input) {
        photoFile = FileUtils.createImageFile(this);
        Uri photoUri = Uri.fromFile(photoFile);
        ImageCropper.cropImage(fromCamera, input, photoUri, true, 500, 500, this);
    }

    /**
     * 根据用户信息的完善程度显示不同的下一步按钮
     */
    private void updateNextButton() {
        // The button is inactive when any one of these is true: the nickname is blank after
        // trimming, the portrait is the default one, or the birthday or city label still shows the
        // str_bitian placeholder. For example, a nickname of "  " keeps it inactive even when the
        // other inputs are set.
        String userName = nicknameEdit.getText().toString();
        // The nickname check here uses the raw text, while the address and birthday checks compare
        // the label text against ResourceUtils.getString2.
        if ((userName == null || TextUtils.isEmpty(userName.trim())) || headerUrl.contains("default_header_user")
                || birthdayText.getText().toString().equals(ResourceUtils.getString2(R.string.str_bitian)) || addressText.getText().toString().equals(ResourceUtils.getString2(R.string.str_bitian))) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.user_edit_button_next_shape);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.user_edit_button_code_shape);
        }
    }

}
