/*
 * A registration screen that collects an avatar, nickname, birthday, area, gender and invite code,
 * then creates the account. onViewCreated binds the views, requests a random nickname and avatar,
 * and prefills from the fragment arguments. The sign button validates the input, then register()
 * fetches a CSRF token, uploadAvatarThenSubmit uploads avatarFile if one exists, and
 * submitRegister sends the request and stores the generated credentials. The fields headerKey,
 * avatarFile and retryCount are shared across these asynchronous steps. setCallback must be called
 * before the sign button is used or fillUserInfo gets an avatar, because callback is dereferenced
 * directly.
 */
package com.zenvidor.hongyan.android.function.account.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.ImageUploader;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.AccountObserver;
import com.zenvidor.hongyan.android.function.account.bean.RandNickNameBean;
import com.zenvidor.hongyan.android.function.account.request.CsrfTokenRequest;
import com.zenvidor.hongyan.android.function.account.request.RandNickNameRequest;
import com.zenvidor.hongyan.android.function.account.request.RegisterRequest;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageDisplayUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.AppImageLoader;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.PhotoSourcePopup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private ImageView avatarView;
    private LinearLayout avatarLayout, birthLayout, areaLayout, genderLayout;
    private EditText nameInput, codeInput;
    private TextView genderText, areaText, birthText;
    private Button signButton;
    private LinearLayout registerInfoLayout;
    /**
     * headerKey is the avatar value sent with the registration: from the random-nickname response,
     * from the avatarUrl argument, or from a finished upload. nickname, birthday and city are
     * captured only when the sign button passes validation. token, qoiValue and woiValue come from
     * the arguments and decide which extra credential submitRegister attaches.
     */
    private String headerKey, nickname, birthday, city, headerUrl, token, qoiValue, woiValue;
    private PreferenceHelper localStore;
    /**
     * The local image to upload before registering, set by cropAvatar as the crop output or by
     * fillUserInfo after saving a downloaded avatar; while null, no upload happens.
     */
    private File avatarFile;
    /**
     * A fresh popup is created on each avatar click; it is cleared in onDestroyView, and later
     * callbacks check it for null.
     */
    private PhotoSourcePopup progressDialog;
    private CsrfTokenRequest registerRequest;
    /**
     * Holds the birthday and province/city picker choices, so the area picker can reopen at the
     * last selection.
     */
    private UserBean userInfo = new UserBean();
    /**
     * Counts csrftimeout errors within one sign attempt; each click resets it to 0.
     */
    private int retryCount = 0;
    private ScrollView scrollView;
    private AccountObserver callback;
    private RandNickNameRequest nickNameRequest;

    //打开相册或相机返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageCropper.REQUEST_CROP: //获取相片返回
                // The crop output already lives in avatarFile, created in cropAvatar, so the
                // preview is loaded from that file; a null intent counts as a cancel.
                if (resultCode == Activity.RESULT_OK && data != null
                ) {
                    ImageDisplayUtils.displayLocalImage(Uri.fromFile(avatarFile).toString(), avatarView);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            case 12321:
                // A successful result for this request code only tells the observer that the login
                // changed.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onLoginChanged();
                }
                break;
            case 10000: //相机
                if (resultCode == Activity.RESULT_OK) {
                    if (progressDialog != null) {
                        // The camera photo comes from the popup that launched it. If the popup is
                        // gone, control falls through to the cancel toast.
                        cropAvatar(true, Uri.fromFile(progressDialog.getPhotoFile())
                        );
                        // Returning here skips the cancel toast below, which runs for every other
                        // camera outcome.
                        return;
                    }
                }
                ToastUtils.showToast(R.string.cancel);
                break;
            case 10001: //相册返回
                if (resultCode == Activity.RESULT_OK && data != null
                ) {
                    // The gallery returns a content Uri, which is turned into a file path; a null
                    // path shows a failure toast instead of cropping.
                    String path = FileUtils.getPathFromUri(getContext(), data.getData());
                    if (path == null) {
                        ToastUtils.showToast(R.string.str_setting_failure);
                    } else {
                        Uri croppedUri = Uri.fromFile(new File(path));
                        cropAvatar(false, croppedUri);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;

        }
    }

    //初始化界面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        return root;
    }

    //进行界面销毁
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    //viewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerInfoLayout = view.findViewById(R.id.ll_register_info);
        scrollView = view.findViewById(R.id.scroll_view);
        avatarView = view.findViewById(R.id.iv_avatar);
        avatarLayout = view.findViewById(R.id.ll_avatar);
        avatarLayout.setOnClickListener(this);
        birthLayout = view.findViewById(R.id.ll_birth);
        birthLayout.setOnClickListener(this);
        areaLayout = view.findViewById(R.id.ll_area);
        areaLayout.setOnClickListener(this);
        genderLayout = view.findViewById(R.id.ll_gender);
        genderLayout.setOnClickListener(this);
        nameInput = view.findViewById(R.id.et_name);
        codeInput = view.findViewById(R.id.et_code);
        genderText = view.findViewById(R.id.tv_gender);
        areaText = view.findViewById(R.id.tv_area);
        birthText = view.findViewById(R.id.tv_birth);
        signButton = view.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        localStore = PreferenceHelper.getInstance(getContext());

        // Posted so that it runs after layout, when the heights are known. Example: with the info
        // layout at 1000, the button at 120 and the scroll view at 950, 950+120=1070 exceeds 1000,
        // so the scroll view shrinks to 880 and the button stays visible.
        registerInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                if ((scrollView.getHeight() + signButton.getHeight()) > registerInfoLayout.getHeight()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = registerInfoLayout.getHeight() - signButton.getHeight();
                    scrollView.setLayoutParams(params);
                    scrollView.requestLayout();
                }
            }
        });
        // If this response arrives after fillUserInfo, it leaves the prefilled name and headerKey
        // alone, because it only writes into an empty field and a null headerKey.
        loadRandomNickname();
        // getArguments() must be non-null here, or this line throws.
        String avatarUrl = getArguments().getString("avatarUrl");
        String nickName = getArguments().getString("nickName");
        String token = getArguments().getString("token");
        String woi = getArguments().getString("woi");
        String qoi = getArguments().getString("qoi");
        // Prefilling happens only when a nickname is passed. Otherwise token, woiValue and
        // qoiValue stay null, and submitRegister attaches none of them.
        if (nickName != null) {
            fillUserInfo(avatarUrl,nickName,token,woi,qoi);
        }
    }

    //按钮点击事件关联
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //修改头像
            case R.id.ll_avatar:
                // The keyboard is hidden before the popup is shown at the bottom of the screen.
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                progressDialog = new PhotoSourcePopup(getActivity());
                progressDialog.setTagText(getString(R.string.str_handlepic_register_header));
                showAvatarPicker();
                break;
            //选择出生日期
            case R.id.ll_birth:
                final InfoPickerDialog picker = new InfoPickerDialog(getContext());
                // The chosen string is written to both the label and userInfo. The label text is
                // what the sign button validates and sends.
                picker.setPickerData(3, null);
                picker.setResultMode(2);
                picker.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onError(ErrorCollector ec) {
                        picker.dismiss();
                    }
                    @Override
                    public void onSuccess(Object response) {
                        birthText.setText(response.toString());
                        userInfo.setBirthday(response.toString());
                        picker.dismiss();
                    }
                });
                picker.show();
                break;
            //选择地区
            case R.id.ll_area:
                final InfoPickerDialog picker2 = new InfoPickerDialog(getContext());
                // When a province was chosen before, the picker is preset with that province and
                // city.
                List<Object> list = new ArrayList<>();
                if (userInfo.getProvince() != null) {
                    list.add(userInfo.getProvince());
                    list.add(userInfo.getCity());
                }
                picker2.setResultMode(2);
                picker2.setPickerData(4, list);
                picker2.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onError(ErrorCollector ec) {
                        picker2.dismiss();
                    }
                    @Override
                    public void onSuccess(Object response) {
                        // The label reads "province-city" from the picker's own fields, not from
                        // the response object.
                        areaText.setText(String.format("%s-%s", picker2.province, picker2.city));
                        userInfo.setProvince(picker2.province);
                        userInfo.setCity(picker2.city);
                        picker2.dismiss();
                    }
                });
                picker2.show();
                break;
            //选择性别
            case R.id.ll_gender:
                final InfoPickerDialog picker3 = new InfoPickerDialog(getContext());
                List<Object> objectList = new ArrayList<>();
                objectList.add(getString(R.string.male));
                objectList.add(getString(R.string.female));
                // The picker opens at the gender currently shown. The gender is never stored in
                // userInfo or sent; it is only checked when the sign button is pressed.
                picker3.setDefaultValue(genderText.getText().toString());
                picker3.setPickerData(6, objectList);
                picker3.setCallback(new SecureRequest.ResponseListener() {
                    @Override
                    public void onError(ErrorCollector ec) {
                        picker3.dismiss();
                    }
                    @Override
                    public void onSuccess(Object response) {
                        genderText.setText(response.toString());
                        picker3.dismiss();
                    }
                });
                picker3.show();
                break;

            //点击注册后校验昵称、生日和地区
            case R.id.btn_sign:
                // Choosing the female option opens JoinHongyanActivity instead of registering,
                // before any other field is validated.
                if (genderText.getText().toString().equals(getString(R.string.female))) {
                    JoinHongyanActivity.start(getContext());
                    return;
                }
                nickname = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(R.string.tips_input_nickname);
                    return;
                } else if (!ImageCropper.isValidNickname(nickname)) {
                    ToastUtils.showToast(R.string.tips_editnickname);
                    return;
                }
                birthday = birthText.getText().toString();
                // If the label still shows the str_bitian placeholder, no birthday was picked.
                if (birthday.equals(getResources().getString(R.string.str_bitian))) {
                    ToastUtils.showToast(R.string.tips_select_birthday);
                    return;
                }
                city = areaText.getText().toString();
                // The same placeholder check for the area label, with the string looked up through
                // ResourceUtils.
                if (city.equals(ResourceUtils.getString2(R.string.str_bitian))) {
                    ToastUtils.showToast(R.string.tips_select_city);
                    return;
                }
                // onAccountReset is paired with onAccountUpdated, which both the success path and
                // every failure path of the registration chain call.
                callback.onAccountReset();
                // Each click gets a fresh retry budget for CSRF timeouts.
                retryCount = 0;
                register();
                break;
        }
    }

    //头像设置
    private void showAvatarPicker() {
        progressDialog.showAtLocation(registerInfoLayout, Gravity.BOTTOM, 0, 0);
        progressDialog.setWindowAlpha(0.4f);
    }

    private void register() {
        // The button stays disabled until a failure path re-enables it, which blocks double
        // submission while the requests are pending.
        signButton.setEnabled(false);

        // The string passed to onSuccess goes on as the phone argument of submitRegister.
        registerRequest = new CsrfTokenRequest("register", new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                uploadAvatarThenSubmit(response);
            }
            @Override
            public void onError(ErrorCollector ec) {
                signButton.setEnabled(true);
                callback.onAccountUpdated();
                ToastUtils.showToast(R.string.str_register_faild);
            }
        });
        registerRequest.execute();


    }

    //随机昵称的展示
    private void loadRandomNickname() {

        nickNameRequest = new RandNickNameRequest(new SecureRequest.ResponseListener<RandNickNameBean>() {
            @Override
            public void onSuccess(RandNickNameBean response) {
                // A null response is ignored; an empty nickname list is skipped below.
                if (response == null) {
                    return;
                }
                // Only the first suggestion is used, and only when the field is empty, so typed or
                // prefilled text is never replaced. The cursor is moved to the end.
                if (response.getNickname().size() > 0 && nameInput != null) {
                    if (TextUtils.isEmpty(nameInput.getText())) {
                        nameInput.setText(response.getNickname().get(0));
                        nameInput.setSelection(nameInput.getText().length());
                    }
                }
                // Both the header key and its URL must be non-empty, and an existing headerKey,
                // for example one set by fillUserInfo, is kept.
                if (response.getHeader()!=null && response.getHeader().length()>0 && response.getHeader_url()!=null && response.getHeader_url().length()>0) {
                    if (headerKey == null) {
                        headerKey = response.getHeader();
                        headerUrl = response.getHeader_url();
                        AppImageLoader.getInstance().displayImage(response.getHeader_url(), avatarView);
                    }
                }
            }

            // On failure the name field stays empty, and validation asks the user to type a name.
            @Override
            public void onError(ErrorCollector ec) {
            }
        });
        nickNameRequest.execute();

    }

    public void setCallback(AccountObserver callback) {
        this.callback = callback;
    }

    //头像上传
    private void uploadAvatarThenSubmit(final String phone) {
        // With no local file, the request goes out with the current headerKey, which may still be
        // null.
        if (avatarFile == null) {
            submitRegister(phone);
        } else {
            String regHeaderUpUrl = ApiUrls.apiUrl("qiniu/headeruptoken2");
            ImageUploader.getInstance().upload(false, true, regHeaderUpUrl, avatarFile, new ImageUploader.UploadListener() {
                @Override
                public void onSuccess() {
                    if (progressDialog != null && !isDetached()) {
                        progressDialog.dismiss();
                    }
                    // After a successful upload, the key read from the uploader singleton replaces
                    // any earlier headerKey.
                    headerKey = ImageUploader.getInstance().getUploadedKey();
                    submitRegister(phone);
                }
                @Override
                public void onFailure() {
                    // A failed upload ends the attempt: the button comes back and the observer
                    // gets its closing onAccountUpdated.
                    signButton.setEnabled(true);
                    callback.onAccountUpdated();
                    ToastUtils.showToast(getString(R.string.upload_failed_and_retry));
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * Call only after onViewCreated, because nameInput must already be bound.
     */
    public void fillUserInfo(String avatarUrl, String nickName,String token,String woi,String qoi) {
        this.token = token;
        this.woiValue = woi;
        this.qoiValue = qoi;
        if (nickName != null && nickName.length() > 0) {
            nameInput.setText(nickName);
        }
        if (avatarUrl != null && avatarUrl.length() > 0) {
            // headerKey first holds the URL itself, so registering before the download finishes
            // still sends it. Once the image is saved, avatarFile is set and the upload step
            // replaces headerKey.
            headerKey = avatarUrl;
            // Every listener outcome except the start callback calls onAccountUpdated to close
            // this reset.
            callback.onAccountReset();
            AppImageLoader.getInstance().displayImageWithListener(
                    avatarUrl,
                    avatarView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        @Override
                        public void onLoadingFailed(
                                String imageUri,
                                View view,
                                FailReason failReason) {
                            ToastUtils.showToast(getString(R.string.network_unknow_error));
                            callback.onAccountUpdated();
                        }
                        @Override
                        public void onLoadingComplete(
                                String imageUri,
                                View view,
                                Bitmap loadedImage) {
                            // This local variable shadows the field. The field changes only when
                            // saving succeeds, so a failed save keeps any earlier file.
                            File avatarFile = saveBitmapToFile(loadedImage);
                            callback.onAccountUpdated();
                            if (avatarFile != null) {
                                RegisterFragment.this.avatarFile = avatarFile;
                            }
                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            callback.onAccountUpdated();
                        }
                    }
            );
        }
    }
    private File saveBitmapToFile(Bitmap bitmap) {
        // A fixed file name in app-private storage, so each call overwrites the previous copy.
        File avatarFile = new File(getContext().getFilesDir().getAbsolutePath(), "tempAvatar.jpeg");
        try {
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatarFile));
            // Saved as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on an IOException, and fillUserInfo then keeps the previous avatarFile.
            return null;
        }
        return avatarFile;
    }

    //注册
    private void submitRegister(final String phone) {
        // A random 6-character password is generated. The server receives only its MD5 hash, while
        // the plain value is stored locally below for later logins.
        final String password = CryptoUtils.randomString(6);
        String md5Password = CryptoUtils.md5(password);

        String inviteCode = codeInput.getText().toString().trim();

        RegisterRequest request = new RegisterRequest(
                phone, nickname, birthday, city, md5Password, headerKey, inviteCode,
                new SecureRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject rsp) {
                        // The account singleton is updated from the response first, because the
                        // uid read next comes from it.
                        AccountManager.getInstance().updateFromLoginResponse(rsp);
                        // The uid is stored under the "phone" key, next to the plain password.
                        localStore.putString(
                                "phone",
                                AccountManager.getInstance().getAccountInfo().getUid()
                        );
                        localStore.putString("password", password);
                        localStore.commit();
                        localStore.saveAccount(
                                AccountManager.getInstance().getAccountInfo().getUid(),
                                password
                        );
                        callback.onAccountUpdated();

                        // BindPhoneActivity opens when sbm is missing or equals 1; any other value
                        // reports a login change instead.
                        if (rsp.has("sbm")) {
                            if (rsp.optInt("sbm") == 1) {
                                BindPhoneActivity.start(getActivity());
                            } else {
                                callback.onLoginChanged();
                            }
                        } else {
                            BindPhoneActivity.start(getActivity());
                        }
                    }
                    @Override
                    public void onError(ErrorCollector ec) {
                        //csrf 超时后重新获取并注册，最多重试两次
                        if (ec.getMessage().equals("csrftimeout")) {
                            retryCount++;
                            if (retryCount > 2) {
                                signButton.setEnabled(true);
                                callback.onAccountUpdated();
                                ToastUtils.showToast(ec.getMessage());
                            } else {
                                register();
                            }
                        } else {
                            signButton.setEnabled(true);
                            callback.onAccountUpdated();
                            ToastUtils.showToast(ec.getMessage());
                        }
                    }
                }
        );
        // At most one credential is attached, checked in order: token, then qoiValue, then
        // woiValue.
        if (token != null) {
            request.setAccessToken(token);
        }else if (qoiValue != null) {
            request.setQqOpenid(qoiValue);
        } else if (woiValue != null) {
            request.setWxOpenid(woiValue);
        }
        request.send();
    }
    private void cropAvatar(boolean isPhoto, Uri uri) {
        Uri outputUri;
        // A new temp file becomes avatarFile before cropping starts, so the REQUEST_CROP handler
        // displays the cropped output from it.
        avatarFile = FileUtils.createTempImageFile(getContext());
        outputUri = Uri.fromFile(avatarFile);
        // Requests a 500 by 500 output; isPhoto tells the cropper whether the source is the camera
        // photo or a gallery file.
        ImageCropper.startCrop(
                isPhoto,
                uri,
                outputUri,
                true,
                500,
                500,
                getActivity()
        );
    }
}
