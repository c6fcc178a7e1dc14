/*
 * Lets the signed-in user enter a car name and pick a licence photo, then saves both through the
 * usercar endpoints. onCreate builds the views and calls loadCarInfo. Its response fills carBean,
 * carToken and carKey, and when a name is already stored it pre-fills the name and shows the
 * stored picture. A new picture is chosen in the AvatarPicker dialog, comes back through
 * onActivityResult as a camera or gallery result, passes through startCrop, and ends up in
 * carBitmap and photoFile. The finish menu item checks the name and calls uploadAndSubmit, which
 * either reuses the stored key or sends photoFile first, then calls submitCarInfo to return the
 * name to the caller.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.bean.CarAuthBean;
import com.zenvidor.hongyan.android.function.mine.request.ApiRequest;
import com.zenvidor.hongyan.android.function.mine.request.CarAddRequest;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.FileUtils2;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.io.File;

import org.json.JSONObject;

public class CarAuthActivity extends SystemBarTintActivity {
    private ProgressBar loadingBar;
    private ImageView carImage;
    private EditText carNameEdit;
    private SimpleActionBar titleBar;
    private TextView saveMenuItem;
    private LinearLayout picExampleLayout;
    private LinearLayout picContainer;
    private LinearLayout contentLayout;
    private LinearLayout addPicLayout;
    private LinearLayout.LayoutParams picLayoutParams;
    private ImageView addPicButton;
    private Context activityContext;
    /**
     * Uid of the signed-in account, read once in onCreate and sent with both the view request and
     * the add request.
     */
    private String userId;
    private Bitmap carBitmap = null;     //驾照图片，未上传之前暂时保存
    private AvatarPicker picPickerDialog;

    private String picturePath;    //从图片库取图片后的文件路径

    private File cameraFile;        //裁剪后输出的图片文件对象
    private File photoFile;         //新选择的未上传的图片的文件对象
    private CarAuthBean carBean;   //服务返回的对象信息
    private String carToken;        //上传授权token
    /**
     * Picture key taken from the server response. uploadAndSubmit replaces it with the old key
     * when the stored picture is reused, and submitCarInfo sends it.
     */
    private String carKey;

    /**
     * Given to the picker only when the stored remote picture is tapped. When the picker calls
     * onFinish, the container is reset to just the add layout and carBitmap is cleared, so a later
     * save needs a new picture unless the stored check state allows the old key to be reused.
     */
    private AvatarPicker.FinishListener finishListener = new AvatarPicker.FinishListener() {
        @Override
        public void onFinish() {
            carBitmap = null;
            picContainer.removeAllViews();
            picContainer.addView(addPicLayout);
            carImage.setImageResource(R.drawable.icon_auth_car);
            picExampleLayout.setVisibility(View.VISIBLE);
            addPicButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_auth);
        // The account info must already exist here, because the uid is read before any view is set
        // up.
        userId = AccountManager.getInstance().getAccountInfo().getUid();
        activityContext = this;
        // initViews must run before loadCarInfo because the response handlers write into the views
        // it looks up.
        initViews();

        loadCarInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carBitmap != null) {
            carBitmap = null;
        }
    }

    @SuppressLint("WrongViewCast")
    public void initViews() {
        loadingBar = findViewById(R.id.loading);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_car_auth);
        // The finish item starts disabled and greyed out. Only carNameWatcher and showBitmapPic
        // enable it.
        titleBar.addMenuItem(getString(R.string.finish), R.id.menu_save, R.color.menu_item_black_unable_color);
        saveMenuItem = findViewById(R.id.menu_save);
        saveMenuItem.setEnabled(false);
        titleBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
        titleBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu_cancel:
                        finish();
                        break;
                    case R.id.menu_save:
                        // The checks run in order: illegal characters first, then an empty trimmed
                        // name. Only a name that passes both reaches uploadAndSubmit.
                        if (ImageCropper.containsIllegalChar(carNameEdit.getText().toString().trim())) {
                            ToastUtils.showToast(R.string.tips_illegal_char);
                        } else if (carNameEdit.getText().toString().trim().length() <= 0) {
                            ToastUtils.showToast(R.string.str_add_carname);
                            loadingBar.setVisibility(View.GONE);
                        } else {
                            uploadAndSubmit();
                        }
                        break;
                }
            }
        });

        carNameEdit = findViewById(R.id.et_car);
        // The watcher is attached before loadCarInfo can set the stored name, so that setText also
        // goes through the watcher.
        carNameEdit.addTextChangedListener(carNameWatcher);
        carImage = findViewById(R.id.iv_car_auth);

        addPicButton = findViewById(R.id.btn_addpic);
        addPicButton.setOnClickListener(addPicClickListener);

        picExampleLayout = findViewById(R.id.ll_pic_exm);
        picContainer = findViewById(R.id.ll_pic_container);
        contentLayout = findViewById(R.id.ll_content);
        addPicLayout = findViewById(R.id.ll_pic_add);
        // One shared 90 dp square size is used for every picture item inserted into picContainer.
        picLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picLayoutParams.width = DensityUtils.dpToPx(90.0F);
        picLayoutParams.height = DensityUtils.dpToPx(90.0F);

        // One picker instance is reused for every add or replace action. onActivityResult also
        // reads its capture file.
        picPickerDialog = new AvatarPicker(this);
    }

    private View.OnClickListener addPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard, then opens the picker with the add-licence title and no finish
            // listener.
            switch (v.getId()) {
                case R.id.btn_addpic:
                    ImageCropper.hideKeyboard(activityContext, v);
                    showPicDialog(getString(R.string.str_handlerpic_add_driver_license), false, null);
                    break;
            }
        }
    };

    private TextWatcher carNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables finish first, then disables it again if the trimmed text is empty or equals
            // the stored name. Example: the stored name is "abc" and the field reads " abc ", so
            // the trimmed text matches and finish stays disabled; "abcd" leaves it enabled.
            TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.primary_text_color, true);
            if (s.toString().trim().length() == 0) {
                TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.menu_item_black_unable_color, false);
            } else {
                if (carBean != null && carBean.getCar_name() != null && carBean.getCar_name().equals(s.toString().trim())) {
                    TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.menu_item_black_unable_color, false);
                }
            }
        }
    };

    /**
     * 展示图片
     */
    private void showBitmapPic(int type, Bitmap bitmap) {
        // Puts a local bitmap item in place of whatever sits at index 0 of picContainer. The type
        // is passed straight to the item view.
        MyPicItemView itemView = new MyPicItemView(activityContext);
        itemView.showBitmap(bitmap, type, 1);
        // Index 0 holds either the add layout or an earlier picture item, so this swaps it rather
        // than appending. The container is expected to have at least one child.
        picContainer.removeViewAt(0);
        picContainer.addView(itemView, 0, picLayoutParams);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCropper.hideKeyboard(activityContext, v);
                showPicDialog(null, false, null);
            }
        });
        // A newly cropped picture enables finish even when the name has not changed.
        TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.primary_text_color, true);
    }

    private void addRemotePic(int type, String key) {
        // Inserts the stored picture as a 180 by 180 thumbnail ahead of the existing children,
        // without removing any. Tapping it opens the picker with finishListener.
        MyPicItemView itemView = new MyPicItemView(activityContext);
        itemView.showImageUrl(type, ApiUrls.thumbnailUrl(key, 180, 180), MyPicItemView.MODE_REMOTE);
        picContainer.addView(itemView, 0, picLayoutParams);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCropper.hideKeyboard(activityContext, v);
                showPicDialog(getString(R.string.str_handlepic_tag), false, finishListener);
            }
        });
    }

    private void showPicDialog(String title, boolean isAdd, AvatarPicker.FinishListener finishListener) {
        // The picker is anchored to the activity's root layout. Every caller here passes false for
        // isAdd.
        picPickerDialog.show(findViewById(R.id.layout_car_auth), title, isAdd, finishListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000:        //拍照返回
                // A non-OK result, a missing picker or a missing capture file all count as a
                // cancel, so no crop starts.
                if (resultCode != Activity.RESULT_OK || picPickerDialog == null || picPickerDialog.getCaptureFile() == null) {
                    ToastUtils.showToast(R.string.cancel);
                } else {
                    startCrop(true, Uri.fromFile(picPickerDialog.getCaptureFile()));
                }
                break;
            case 10001:       //从相册取返回
                // A non-OK result other than 0, or an OK result with no data, ends without a
                // toast.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    if (resultCode == 0) {
                        ToastUtils.showToast(R.string.cancel);
                        return;
                    }
                } else {
                    if (data.getData() == null) {
                        return;
                    }
                    // A Uri that cannot be turned into a file path is dropped without a message.
                    picturePath = FileUtils.getPathFromUri(this, data.getData());
                    if (picturePath == null) {
                        return;
                    }
                    startCrop(false, Uri.fromFile(new File(picturePath)));
                }
                break;
            case ImageCropper.REQUEST_CROP:        //裁剪返回
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reads the crop output back from cameraFile, which startCrop created.
                    // photoFile then points at that same file as the upload source.
                    carBitmap = FileUtils.loadBitmap(Uri.fromFile(cameraFile), this);
                    showBitmapPic(1, carBitmap);
                    photoFile = cameraFile;
                } else if (resultCode == 404) {
                    ToastUtils.showToast(R.string.str_illegal_format);
                } else if (resultCode == 0) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            default:
                break;
        }
    }

    private void startCrop(boolean isCamera, Uri uri) {
        // Each crop gets a new temporary file in the cache directory. cameraFile is overwritten,
        // so only the latest crop output is kept track of.
        cameraFile = FileUtils2.createTempFile(FileUtils.getCacheDirectory(this));
        Uri outputFile = Uri.fromFile(cameraFile);
        ImageCropper.crop(isCamera, uri, outputFile, false, 125, 125, this);
    }

    private void loadCarInfo() {
        // Fetches the stored car record for userId. carBean is set before setText, so the watcher
        // sees the stored name and keeps finish disabled until the user edits it.
        ApiRequest carRequest = new ApiRequest(ApiUrls.apiUrl("usercar/view"), userId, new SecureRequest.ResponseListener<CarAuthBean>() {
            @Override
            public void onSuccess(CarAuthBean response) {
                carBean = response;
                loadingBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                carToken = carBean.getCar_token();   //获得上传授权token
                carKey = carBean.getKey();
                // A null or empty stored name leaves the blank form, with the add button and the
                // example still showing.
                if (carBean.getCar_name() == null || carBean.getCar_name().equals("")) {

                } else {
                    carNameEdit.setText(carBean.getCar_name());
                    addPicButton.setVisibility(View.GONE);
                    picExampleLayout.setVisibility(View.GONE);
                    // is_check becomes the item type and driving_license_url becomes the thumbnail
                    // key.
                    addRemotePic(carBean.getIs_check(), carBean.getDriving_license_url());
                }
            }

            @Override
            public void onError(ErrorCollector errors) {
                // On failure the content layout stays hidden and carBean stays null.
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(errors.getMessage());
            }
        });
        carRequest.execute();
    }

    private void submitCarInfo() {
        // Sends userId, carKey and the trimmed name. By now carKey must hold the sent or reused
        // key.
        CarAddRequest request = new CarAddRequest(ApiUrls.apiUrl("usercar/add"), userId, carKey, carNameEdit.getText().toString().trim(), new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.str_upload_success);
                Intent intent = new Intent();
                // The caller gets the saved name under the "carname" extra along with RESULT_OK.
                intent.putExtra("carname", carNameEdit.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(ErrorCollector errors) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(errors.getMessage());
            }
        });
        request.execute();
    }

    private void uploadAndSubmit() {
        // With no token nothing happens, not even a toast. loadCarInfo is the only place the token
        // is set.
        if (!TextUtils.isEmpty(carToken)) {
            loadingBar.setVisibility(View.VISIBLE);
            // With no new picture and an is_check other than -1 or 2, the stored picture is
            // reused: carKey switches to old_key and the form is submitted at once. Example:
            // is_check 1 with no new crop goes straight to submitCarInfo, while is_check 2 falls
            // through to the next check and asks for a picture.
            if (carBitmap == null && carBean.getIs_check() != -1 && carBean.getIs_check() != 2) {
                carKey = carBean.getOld_key();
                submitCarInfo();
                return;
            }
            // From here on, a newly cropped file is required.
            if (carBitmap == null || photoFile == null) {
                ToastUtils.showToast(R.string.str_upload_pic);
                loadingBar.setVisibility(View.GONE);
                return;
            }
            // Hands photoFile, carKey and carToken to the application's image loader along with a
            // callback. The callback submits the form only when info is non-null and its e()
            // returns true; otherwise it shows the failure toast and hides the spinner.
            sfApplication.getImageLoader().a(photoFile, carKey, carToken, new b.j.a.c.h() {
                @Override
                public void a(String key, b.j.a.b.h info, JSONObject response) {
                    if (null == info || !info.e()) {
                        ToastUtils.showToast(R.string.str_upload_failure);
                        loadingBar.setVisibility(View.GONE);
                        return;
                    }
                    submitCarInfo();
                }
            }, null);
        }
    }
}
