/*
 * Popup that lets the user take a photo with the camera or pick one from the gallery. Showing it
 * first checks the storage permission and dims the host activity to 0.4 alpha once it is shown;
 * dismiss() restores full alpha. The take-photo button checks the camera permission. openCamera()
 * then creates the target file, keeps it in mPhotoFile and starts the capture with request code
 * 10000. The choose-photo button starts a gallery pick with request code 10001. The host activity
 * receives both results in onActivityResult and reads getPhotoFile() for the camera case.
 */
package com.zenvidor.hongyan.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import java.io.File;
import java.util.List;

//选择照片来源的弹框
public class PhotoSourcePopup extends PopupWindow implements View.OnClickListener {
    private final Activity mActivity;  //弹出popup的activity
    private final View mContentView;  // 弹框的内容布局
    private final TextView mTakePhotoView;  //拍照的按钮
    private final TextView mChoosePhotoView; //选择照片的按钮
    private final TextView mCancelView; //取消的按钮
    private final TextView mTagTextView; // 标签

    /**
     * Set each time openCamera() launches the camera; null until then, and left unchanged when no
     * camera activity is available.
     */
    private File mPhotoFile;

    public PhotoSourcePopup(final Activity activity) {
        super(activity);
        mActivity = activity;

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.layout_first_select_header, null);
        mTakePhotoView = (TextView) mContentView.findViewById(R.id.tv_mine_info_take_photo);
        mChoosePhotoView = (TextView) mContentView.findViewById(R.id.tv_mine_info_choose_photo);
        mCancelView = (TextView) mContentView.findViewById(R.id.tv_mine_info_cancel_logo);
        mTagTextView = (TextView) mContentView.findViewById(R.id.tv_handlepic_tag);

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTakePhotoView.setOnClickListener(this);
        mChoosePhotoView.setOnClickListener(this);

        //连接到布局view
        setContentView(mContentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置popwindow获取焦点
        setFocusable(true);
        //动画样式+ 背景图片
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_no_color)));
        // 点击弹框内容以外的区域时关闭弹框
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout marks where the visible panel starts. A touch released
                // above it, for example at y = 120 with the top at 300, dismisses the popup; a
                // release at y = 450 does not.
                int popH = mContentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < popH) {
                        dismiss();
                    }
                }
                // Every touch that reaches the content view itself is consumed; taps on the
                // buttons are handled by those child views first.
                return true;
            }
        });
    }

    @Override
    public void dismiss() {
        // The activity's alpha is restored before the popup closes, whether dismissal comes from
        // the cancel button or from a tap above the panel.
        setWindowAlpha(1f);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mine_info_take_photo:
                //动态申请拍照权限
                int cameraPermission = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // The request names the camera permission group; openCamera() runs only when
                    // the grant callback reports at least one permission.
                    PermissionUtils permissionUtils = PermissionUtils.with(new String[]{"android.permission-group.CAMERA"});
                    permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                        @Override
                        public void onAllGranted(List<String> permissions) {
                            if (permissions.size() >= 1)
                                openCamera();
                        }

                        @Override
                        public void onSomeDenied(List<String> denyPermissions, List<String> fulldenyPermissions) {
                            // Any denial only shows a toast; the camera is not opened.
                            ToastUtils.showToast(R.string.permission_denied_forever_camera_message);
                        }
                    });
                    permissionUtils.request();
                } else {
                    //已经有权限
                    openCamera();
                }
                break;
            case R.id.tv_mine_info_choose_photo:
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // When no activity can handle the pick intent, the tap is ignored and the popup
                // stays open.
                if (!ImageCropper.isIntentAvailable(mActivity, intent)) {
                    return;
                }
                // The caller's onActivityResult must match request code 10001 for a gallery pick.
                mActivity.startActivityForResult(intent, 10001);
                break;
        }
    }

    // 判断权限
    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
        // When storage is not yet granted, the popup is shown only from the grant callback, so the
        // show can happen later or not at all.
        int storagePermission = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils permissionUtils = PermissionUtils.with(new String[]{"android.permission-group.STORAGE"});
            permissionUtils.setListCallback(new PermissionUtils.ListCallback() {
                @Override
                public void onAllGranted(List<String> permissions) {
                    if (permissions.size() >= 1) {
                        PhotoSourcePopup.super.showAtLocation(parent, gravity, x, y);
                        // Dimming follows the actual show, so a denied request never leaves the
                        // activity dimmed.
                        setWindowAlpha(0.4f);
                    }
                }

                @Override
                public void onSomeDenied(List<String> denyPermissions, List<String> fulldenyPermissions) {
                    ToastUtils.showToast(R.string.permission_denied_forver_storage_message);
                    // On denial the alpha goes back to full opacity and the popup is never shown.
                    setWindowAlpha(1.0f);
                }
            });
            permissionUtils.request();
        } else {
            super.showAtLocation(parent, gravity, x, y);
            setWindowAlpha(0.4f);//背景透明度
        }
    }

    //打开相机拍照 传递文件地址
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!ImageCropper.isIntentAvailable(mActivity, intent)) {
            return;
        }
        // The file is created before the intent is sent; its URI is where the camera writes the
        // image.
        mPhotoFile = FileUtils.createImageFile(mActivity);
        Uri uri = null;
        // From API 24 a content URI from FileProvider is used, with write permission granted to
        // the receiving app; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0 以上
            uri = FileProvider.getUriForFile(mActivity.getApplicationContext(),
                    "cn.mmh.msxa.FileProvider",
                    mPhotoFile);
            //授予文件的写权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 10000 marks a camera result; getPhotoFile() then gives the file the image
        // was written to.
        mActivity.startActivityForResult(intent, 10000);
    }

    public File getPhotoFile() {
        return this.mPhotoFile;
    }

    public void setTagText(String text) {
        mTagTextView.setText(text);
    }

    /**
     * Changes the alpha of the host activity's whole window rather than the popup's, so 0.4 dims
     * everything behind the popup.
     */
    public void setWindowAlpha(float alpha) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }
}
