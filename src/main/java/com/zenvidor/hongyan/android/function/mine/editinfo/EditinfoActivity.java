/*
 * Profile-editing screen that shows a user from the launching intent, or fetches one from the
 * server, and lets the user change each field and manage an avatar plus a row of up to four photo
 * tiles. bindUserInfo fills every view from the user field, and each later edit updates both the
 * user object and its view locally. Image changes run as a chain: showPhotoDialog, then a picture
 * result (codes 10000 or 10001), then startCrop into tempImageFile, then REQUEST_CROP, then
 * uploadPhoto, which either deletes a replaced photo, reloads the user, or shows the new avatar.
 * Static flags (isEditPic, isEditAvatar, cropCircle, selectedPhotoIndex) carry the current image
 * mode between these steps and choose the upload token and crop shape.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.ImageUploader;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.JobSelectActivity;
import com.zenvidor.hongyan.android.function.mine.TalkTagSelectActivity;
import com.zenvidor.hongyan.android.function.mine.UserInfoRequest;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.request.IncomeListRequest;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Views are wired in initView and filled by bindUserInfo; most fields below are reused across the
 * asynchronous picker, crop and upload callbacks.
 */
public class EditinfoActivity extends SystemBarTintActivity {
    private Context context;
    private LinearLayout photoContainer;
    private ImageView iconView;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private TextView ageText;
    private TextView starText;
    private TextView heightText;
    private TextView jobText;
    private ProgressBar loadingBar;
    private TextView signatureText;
    private RelativeLayout starLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout jobLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout storyLayout;
    private TextView storyText;

    /**
     * Created once in initView; the handler and the photo-tile click both check isShowing so only
     * one menu is open at a time.
     */
    private AvatarPicker photoDialog = null;
    private String picturePath;
    private boolean isDeletingPhoto = false;           //是否删除
    /**
     * Static, so it outlives a single instance; onCreate resets it from the intent, and
     * uploadPhoto reads it to pick the photo token (true) or the header token (false).
     */
    private static boolean isEditPic = false;          //编辑头像还是添加照片
    private static boolean isEditAvatar = false;      //是否是头像
    private static boolean cropCircle = false;          //裁剪参数，编辑头像时为true
    /**
     * Decremented by deleteListener after a successful delete, so it stays at 0 or above.
     */
    public static int selectedPhotoIndex = 0; //用户点击头图数组位置

    private UserBean user;
    /**
     * Rebuilt by refreshPhotoGrid; its indexes match the tags set on the photo tiles, so a tile's
     * tag looks up its photo here and not in user.getPhotos().
     */
    private List<UserBean.Photo> visiblePhotos = new ArrayList<UserBean.Photo>(); //显示的照片数组
    private LinearLayout.LayoutParams photoLayoutParams;
    /**
     * Set when a photo tile is tapped and read later by deletePhotoListener and by uploadPhoto's
     * replace branch.
     */
    private int photoId; //删除的照片ID
    private List<String> incomeList = null;  //收入列表

    /**
     * A new file from startCrop on every crop; it is the crop output, the upload source, and the
     * local image shown as the avatar after upload.
     */
    private File tempImageFile;

    //点击标题栏返回键的方法
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the screen without sending a result; edits were already saved through their
            // own requests or sub-screens.
            finish();
        }
    };

    //处理异步消息处理类
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // context is set to null in onDestroy, so a delayed message that arrives after
            // teardown is dropped here.
            if (context == null || isFinishing()) {
                return;
            }
            // If the intent set both edit flags, both delayed messages fire; the second is skipped
            // here because the first has already opened the menu.
            if (photoDialog != null && photoDialog.isShowing()) {
                return;
            }
            // Message 1000 comes from initView when the screen opens in photo-edit mode, and 1001
            // when it opens in avatar mode; both open the menu with no delete option.
            switch (msg.what) {
                case 1000: //编辑照片
                    showPhotoDialog(getString(R.string.str_handlepic_addpic), false, null);
                    break;
                case 1001: //编辑头像
                    showPhotoDialog(getString(R.string.str_handlepic_addheader), false, null);
                    break;
            }
        }

    };

    //XML监听器
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a user has been passed in or loaded, since every branch
            // reads or writes user.
            if (user == null) {
                return;
            }
            switch (v.getId()) {
                //修改头像
                case R.id.iv_icon:
                    // Avatar mode: isEditPic false makes uploadPhoto use the header token, and
                    // cropCircle true asks the cropper for a circular crop.
                    isEditPic = false;
                    cropCircle = true;
                    isDeletingPhoto = false;
                    showPhotoDialog(getString(R.string.str_handlepic_addheader), false, null);
                    break;
                //修改昵称
                case R.id.ly_nickname:
                    Intent intent = new Intent(EditinfoActivity.this, NicknameActivity.class);
                    intent.putExtra("nickname", user.getNickname());
                    // Request code 200 is matched in onActivityResult, which applies the returned
                    // nickname.
                    startActivityForResult(intent, 200);
                    break;
                case R.id.rl_age://修改年龄
                    InfoPickerDialog picker = new InfoPickerDialog(EditinfoActivity.this);
                    List<Object> list = new ArrayList<Object>();
                    list.add(user.getBirthday());
                    // Seeds the picker with the current birthday; on success the dialog supplies
                    // age, constellation and birthday, which update the age and star rows
                    // together.
                    picker.setPickerData(3, list);
                    picker.setCallback(new SecureRequest.ResponseListener() {

                        @Override
                        public void onError(ErrorCollector errorCollector) {
                            ToastUtils.showToast(R.string.str_setting_failure);
                            picker.dismiss();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            ToastUtils.showToast(R.string.str_setting_success);
                            // Only the local views and user object are updated here; the picker
                            // callback reports whether the setting succeeded.
                            ageText.setText(getString(R.string.str_age, picker.age));
                            ageText.setSelected(true);
                            starText.setText(picker.constellation);
                            starText.setSelected(true);
                            user.setBirthday(picker.birthday);
                            picker.dismiss();
                        }
                    });
                    picker.show();
                    break;
                case R.id.rl_height://修改身高
                    InfoPickerDialog picker2 = new InfoPickerDialog(EditinfoActivity.this);
                    List<Object> list2 = new ArrayList<Object>();
                    list2.add(user.getHeight());
                    // Seeds the picker with the current height; on success picker2.height is shown
                    // with the height format string and stored in user as text.
                    picker2.setPickerData(1, list2);
                    picker2.setCallback(new SecureRequest.ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            ToastUtils.showToast(R.string.str_setting_success);
                            heightText.setText(getString(R.string.str_height, String.valueOf(picker2.height)));
                            heightText.setSelected(true);
                            // Height is kept as a String in UserBean, so the int is concatenated
                            // with an empty string.
                            user.setHeight("" + picker2.height);
                            picker2.dismiss();
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            ToastUtils.showToast(R.string.str_setting_failure);
                            picker2.dismiss();
                        }

                    });
                    picker2.show();
                    break;
                case R.id.rl_job://修改职业
                    Intent intent_job = new Intent(EditinfoActivity.this, JobSelectActivity.class);
                    // The current job is passed only when it is non-empty, so the selector opens
                    // with no preset otherwise.
                    if (user.getJob() != null && !user.getJob().equals("")) {
                        intent_job.putExtra("user_job", user.getJob());
                    }
                    startActivityForResult(intent_job, 202);
                    break;
                case R.id.rl_signature://修改手记
                    Intent intent_name = new Intent(EditinfoActivity.this, EditSignatureActivity.class);
                    intent_name.putExtra("signature", user.getSignature());
                    // Request code 1000 here is an activity result code, not the handler message
                    // with the same number.
                    startActivityForResult(intent_name, 1000);
                    break;
                case R.id.rlStory:
                    // Passes both current label arrays; the result comes back under request code
                    // 1001 and replaces them.
                    TalkTagSelectActivity.startForResult(EditinfoActivity.this,
                            user.getLike_label(),user.getTalk_label(),1001);
                    break;
            }
        }
    };

    //删除照片回调
    private AvatarPicker.FinishListener deletePhotoListener =
            new AvatarPicker.FinishListener() {

                @Override
                public void onFinish() {
                    // Runs when the delete option in the photo menu finishes; photoId was set by
                    // the tapped tile.
                    DeletePhotoRequest deletePhotoRequest = new DeletePhotoRequest(ApiUrls.apiUrl("deletephoto"), photoId, deleteListener);
                    deletePhotoRequest.put();
                }
            };

    //删除返回回调
    private SecureRequest.ResponseListener deleteListener = new SecureRequest.ResponseListener<JSONObject>() {

        @Override
        public void onSuccess(JSONObject response) {
            // Reloading the user rebuilds the photo row, so the deleted tile disappears without
            // local list editing.
            loadingBar.setVisibility(View.GONE);
            loadUserInfo();
            // Keeps the index pointing at a remaining photo: an index of 2 becomes 1, and 0 stays
            // 0.
            if (EditinfoActivity.selectedPhotoIndex >=1 ) {
                EditinfoActivity.selectedPhotoIndex--;
            }
        }

        @Override
        public void onError(ErrorCollector error) {
            // isDeletingPhoto is false in the replace path, because uploadPhoto clears it before
            // sending this delete.
            if (isDeletingPhoto) {
                ToastUtils.showToast(R.string.str_deletepic_failed);
            } else {
                ToastUtils.showToast(R.string.str_upload_success);
            }
        }

    };

    //获取收入列表
    private void loadIncomes() {
        // Runs once from onCreate; the result is stored in incomeList.
        IncomeListRequest incomeListRequest = new IncomeListRequest(ApiUrls.apiUrl("cfg/incomes"),
                new SecureRequest.ResponseListener<List<String>>() {
                    @Override
                    public void onSuccess(List<String> response) {
                        incomeList = response;
                        // Drops the first entry the server returns before storing the list.
                        incomeList.remove(0);
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
        incomeListRequest.post();
    }

    //获取标签显示文本
    private String getLabelsText(){
        // Joins like labels and then talk labels with "/": like ["a","b"] and talk ["c"] give
        // "a/b/c"; a null array is skipped, and if both are null the result is empty.
        StringBuilder sb = new StringBuilder();
        if(user.getLike_label() != null){
            for(String item : user.getLike_label()){
                // The separator is added only once something is in the builder, so there is no
                // leading slash even when like labels are empty and talk labels are not.
                if(sb.length() == 0){
                    sb.append(item);
                }else{
                    sb.append("/");
                    sb.append(item);
                }
            }
        }

        if(user.getTalk_label() != null){
            for(String item : user.getTalk_label()){
                if(sb.length() == 0){
                    sb.append(item);
                }else {
                    sb.append("/");
                    sb.append(item);
                }
            }
        }
        return sb.toString();
    }

    //获取服务器用户信息
    private void loadUserInfo() {
        // Fetches the whole profile; success replaces user and rebinds every view, including the
        // photo row.
        UserInfoRequest userInfoRequest = new UserInfoRequest(ApiUrls.apiUrl("usercenterbaseV3"), null, new SecureRequest.ResponseListener<UserBean>() {
            @Override
            public void onSuccess(UserBean response) {
                loadingBar.setVisibility(View.GONE);
                user = response;
                bindUserInfo();
                // Clears photo mode after a reload so a later avatar edit does not pick up the
                // photo upload token.
                isEditPic = false;
            }

            @Override
            public void onError(ErrorCollector error) {
                isEditPic = false;
                ToastUtils.showToast(error.getMessage());
            }
        });
        userInfoRequest.post();
    }

    //上传照片请求
    private void uploadPhoto() {
        // Hidden again in both upload callbacks.
        loadingBar.setVisibility(View.VISIBLE);
        String url = isEditPic ? ApiUrls.apiUrl("qiniu/photouptoken") :
                ApiUrls.apiUrl("qiniu/headeruptoken");
        // The second argument is true only for avatar uploads, the opposite of isEditPic.
        ImageUploader.getInstance().upload(true, !isEditPic, url, tempImageFile, new ImageUploader.UploadListener() {
            @Override
            public void onSuccess() {
                loadingBar.setVisibility(View.GONE);
                // Replace path: a tapped photo set isDeletingPhoto, so the new image is uploaded
                // first and the old one is deleted afterwards; deleteListener then reloads the
                // user.
                if (isDeletingPhoto) {
                    isDeletingPhoto = false;
                    DeletePhotoRequest deletePhotoRequest = new DeletePhotoRequest(ApiUrls.apiUrl("deletephoto"), photoId, deleteListener);
                    deletePhotoRequest.put();
                } else if (isEditPic) {
                    loadUserInfo();
                } else {
                    // Avatar path: shows the local cropped file at once instead of reloading the
                    // profile.
                    ImageLoader.displayImage(Uri.fromFile(tempImageFile).toString(), iconView);
                }
            }

            @Override
            public void onFailure() {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    public void initView() {
        // Must run before any handler message is handled, because the handler returns early while
        // context is null.
        context = this;

        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_activity_editinfo);
        titleBar.setOnBackClickListener(backClickListener);

        nicknameLayout = (RelativeLayout) findViewById(R.id.ly_nickname);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        iconView.setOnClickListener(viewClickListener);
        photoContainer = (LinearLayout) findViewById(R.id.ll_mine_photo);
        nicknameLayout.setOnClickListener(viewClickListener);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        ageText = (TextView) findViewById(R.id.tv_age);
        starText = (TextView) findViewById(R.id.tv_star);
        heightText = (TextView) findViewById(R.id.tv_height);
        jobText = (TextView) findViewById(R.id.tv_job);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        storyText = (TextView) findViewById(R.id.tvStory);
        starLayout = (RelativeLayout) findViewById(R.id.rl_star);
        ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
        heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
        jobLayout = (RelativeLayout) findViewById(R.id.rl_job);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        storyLayout = (RelativeLayout) findViewById(R.id.rlStory);
        // One menu is reused for avatar, add and replace actions; showPhotoDialog only changes its
        // text, delete option and listener.
        photoDialog = new AvatarPicker(this);

        starLayout.setOnClickListener(viewClickListener);
        ageLayout.setOnClickListener(viewClickListener);
        heightLayout.setOnClickListener(viewClickListener);
        jobLayout.setOnClickListener(viewClickListener);
        signatureLayout.setOnClickListener(viewClickListener);
        storyLayout.setOnClickListener(viewClickListener);



        //判断是否是编辑图片或编辑头像
        if (EditinfoActivity.isEditPic) {
            cropCircle = false;
            // Removing first keeps a single pending message if initView runs again.
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 500);
        }
        if (EditinfoActivity.isEditAvatar) {
            // Checked after the photo flag, so when both flags are set the crop is circular.
            cropCircle = true;
            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    ToastUtils.showToast(R.string.str_edit_success);
                    // Assumes data is non-null on RESULT_OK; the nickname screen returns it under
                    // the "nickname" key.
                    String staticNewNickName = data.getStringExtra("nickname");
                    nicknameText.setText(staticNewNickName);
                    user.setNickname(staticNewNickName);
                }

                break;
            case 202:
                if (resultCode == RESULT_OK) {
                    String newJob = data.getStringExtra("job");
                    jobText.setText(newJob);
                    user.setJob(newJob);
                }
                break;
            case 1000://修改签名
                if (resultCode == RESULT_OK) {
                    String newName = data.getStringExtra("signature");
                    user.setSignature(newName);
                    signatureText.setSelected(true);
                    signatureText.setText(newName);
                }
                break;
            case 1001://修改标签
                if (resultCode == RESULT_OK) {
                    // Both arrays replace the user's labels, and the row text is rebuilt from them
                    // with getLabelsText.
                    String[] like_labels = data.getStringArrayExtra("INTENT_LIKE_LABEL");
                    String[] talk_labels = data.getStringArrayExtra("INTENT_TALK_LABEL");
                    user.setLike_label(like_labels);
                    user.setTalk_label(talk_labels);
                    storyText.setSelected(true);
                    storyText.setText(getLabelsText());
                }
                break;
            case 10001://从相册选择图片
                if (resultCode == RESULT_OK && data != null) {
                    // Returns early when there is no image or no file path, so no crop starts and
                    // no message is shown.
                    if (data.getData() == null) {
                        return;
                    }

                    picturePath = FileUtils.getPathFromUri(this, data.getData());
                    if (picturePath == null) {
                        return;
                    }

                    File file = new File(picturePath);
                    // Picked images are cropped with first argument false; images from the
                    // dialog's own file use true.
                    startCrop(false, Uri.fromFile(file));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            case 10000://使用对话框提供的图片文件
                if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                } else if (resultCode == RESULT_OK) {
                    // Uses the file kept by the picker dialog; if it has none, the result is
                    // treated as a cancel.
                    if (photoDialog != null && photoDialog.getCaptureFile() != null) {
                        startCrop(true, Uri.fromFile(photoDialog.getCaptureFile()));
                    } else {
                        ToastUtils.showToast(R.string.cancel);
                    }
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            case ImageCropper.REQUEST_CROP://裁剪返回
                if (resultCode == RESULT_OK && data != null) {
                    // The cropped image is already in tempImageFile, so the upload needs no data
                    // from the intent; it only requires a non-null intent.
                    uploadPhoto();
                } else if (resultCode == 404) {
                    ToastUtils.showToast(R.string.str_illegal_format);
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo2);
        // A passed UserBean is bound right away; otherwise the profile is fetched and bound when
        // the request succeeds.
        user = (UserBean) getIntent().getSerializableExtra("userbean");
        // Both flags are read before initView, which uses them to schedule the automatic menu.
        isEditAvatar = getIntent().getBooleanExtra("is_edit_avatar", false);
        isEditPic = getIntent().getBooleanExtra("is_edit_pic", false);
        initView();
        loadIncomes();
        if (user == null) {//是否加载用户信息
            loadUserInfo();
        } else {
            bindUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the menu from outliving the activity window.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
        context = null;
        // Clears the delayed 500 ms menu messages so they cannot fire after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        sfApplication.unregisterBus(this);
        super.onDestroy();
    }

    public void bindUserInfo() {
        // Returns early when called before a user exists; every line below reads user.
        if (user == null) {
            return;
        }
        ImageLoader.displayImage(user.getHeader(), iconView);
        nicknameText.setText(user.getNickname());
        nicknameText.setSelected(true);
        // An age of "0" is treated like a missing age and shows the not-set text; the selected
        // state marks rows that have a value.
        if (user.getAge() != null && !user.getAge().equals("0")) {
            ageText.setText(getString(R.string.str_age, user.getAge()));
            ageText.setSelected(true);
        } else {
            ageText.setText(getString(R.string.str_nosetting));
            ageText.setSelected(false);
        }

        if (!TextUtils.isEmpty(user.getStar())) {
            starText.setText(user.getStar());
            starText.setSelected(true);
        } else {
            starText.setText(getString(R.string.str_nosetting));
            starText.setSelected(false);
        }

        // A height of "0" counts as not set; otherwise the value is shown with a CM suffix, so
        // "170" becomes "170CM".
        if (user.getHeight() != null && !user.getHeight().equals("0")) {
            heightText.setText(user.getHeight() + "CM");
            heightText.setSelected(true);
        } else {
            heightText.setText(getString(R.string.str_nosetting));
            heightText.setSelected(false);
        }

        if (user.getJob() != null && !user.getJob().equals("")) {
            jobText.setText("" + user.getJob());
            jobText.setSelected(true);
        } else {
            jobText.setText(getString(R.string.str_nosetting));
            jobText.setSelected(false);
        }

        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureText.setText(user.getSignature());
            signatureText.setSelected(true);
        } else {
            signatureText.setText(getString(R.string.str_nosetting));
            signatureText.setSelected(false);
        }

        String labels = getLabelsText();
        if(!TextUtils.isEmpty(labels)){
            storyText.setText(labels);
            storyText.setSelected(true);
        }else {
            storyText.setText(R.string.str_nosetting);
            storyText.setSelected(false);
        }
        // Rebuilt last; it needs user.getPhotos() to be non-null.
        refreshPhotoGrid();
    }

    //刷新照片墙
    public void refreshPhotoGrid() {
        // Tiles share one weighted row: width 0 with weight 0.25 gives each tile a quarter of the
        // free space, with a 10 dp left margin.
        photoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        photoLayoutParams.weight = 0.25f;
        photoLayoutParams.leftMargin = DensityUtils.dp2px(10);
        photoLayoutParams.width = 0;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The height follows screen width: a 1080 px display gives 1080 / 4 - 30 = 240 px per
        // tile.
        photoLayoutParams.height = width / 4 - 30;

        // Clears old tiles and the index list first, so repeated binds never add duplicates.
        photoContainer.removeAllViews();
        visiblePhotos.clear();

        for (int i = 0; i < user.getPhotos().size(); i++) {
            // Photos whose verify status is 2 are left out of the row and of visiblePhotos.
            if (user.getPhotos().get(i).getVerify_status() != 2) {
                visiblePhotos.add(user.getPhotos().get(i));
            }
        }

        if (visiblePhotos.size() > 0) {
            for (int i = 0; i < visiblePhotos.size(); i++) {
                MyPicItemView photoView = new MyPicItemView(this);
                photoView.setData(visiblePhotos.get(i).getVerify_status(), visiblePhotos.get(i).getSrc_lit(),MyPicItemView.MODE_EDIT);
                photoContainer.addView(photoView, i, photoLayoutParams);
                // The tag is the index into visiblePhotos, read back on click to find the photo
                // id.
                photoView.setTag(i);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replace mode: photo token, rectangular crop, and the old photo is
                        // deleted after the new one uploads.
                        isEditPic = true;
                        isDeletingPhoto = true;
                        cropCircle = false;
                        EditinfoActivity.selectedPhotoIndex = (int) v.getTag();
                        photoId = visiblePhotos.get((int) v.getTag()).getP_id();
                        // The delete listener is passed only here, so the delete option exists
                        // only for an existing photo.
                        showPhotoDialog(getString(R.string.str_handlepic_tag), true, deletePhotoListener);
                    }
                });
            }

        }
        // The add tile appears only while fewer than four photos are shown, and it sits after the
        // last photo.
        if (visiblePhotos.size() < 4) {
            SelectableRoundedImageView addView = new SelectableRoundedImageView(this);
            addView.setCornerRadiiDP(5.0F, 5.0F, 5.0F, 5.0F);
            addView.setBackgroundResource(R.drawable.add_pic_icon);
            photoContainer.addView(addView, visiblePhotos.size(), photoLayoutParams);
            addView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (photoDialog != null && photoDialog.isShowing()) {
                        return;
                    }
                    // Add mode: photo token and rectangular crop, with nothing deleted after the
                    // upload.
                    isEditPic = true;
                    isDeletingPhoto = false;
                    cropCircle = false;
                    showPhotoDialog(null, false, null);
                }
            });
        }
    }

    public static void start(Context context, UserBean user) {
        // Opens the screen in normal mode, with no photo or avatar menu opened automatically.
        start(context, user, false, false);
    }

    public static void start(Context context, UserBean user, boolean is_edit_pic,
                             boolean is_edit_avatar) {
        Intent intent = new Intent(context, EditinfoActivity.class);
        intent.putExtra("userbean", user);
        intent.putExtra("is_edit_pic", is_edit_pic);
        intent.putExtra("is_edit_avatar", is_edit_avatar);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //剪切照片
    private void startCrop(boolean cropped, Uri imageUri) {
        // Every crop writes to a new file, and uploadPhoto reads whichever file was created last.
        tempImageFile = FileUtils.createImageFile(this);
        // Output is 500 by 500, and cropCircle chooses the circular avatar crop or the rectangular
        // photo crop.
        ImageCropper.crop(cropped, imageUri, Uri.fromFile(tempImageFile), cropCircle, 500, 500, this);
    }

    //显示照片操作对话框
    private void showPhotoDialog(String text, boolean add_del, AvatarPicker.FinishListener finishListener) {
        // The menu is anchored to the root layout; nothing is shown while finishing or before
        // initView has created the dialog.
        if (!isFinishing() && photoDialog != null) {
            photoDialog.showMenu(findViewById(R.id.editinfo_main2), text, add_del, finishListener);
        }
    }


}
