/*
 * Shows the avatar and nickname from the GirlBean passed in by start and lets the user change
 * either one. Tapping the nickname row opens NicknameActivity with request code 200, and its
 * result updates the label and girl. Tapping the avatar row shows AvatarPicker. Camera (10000) and
 * gallery (10001) results go to cropImage, and a successful ImageCropper.REQUEST_CROP result calls
 * uploadAvatar. uploadAvatar first fetches a token and key from the server, then passes them with
 * tempFile to the application image loader; its callback stores the returned header in
 * AccountManager, avatarView and girl.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.j.a.c.h;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.PlainRequest;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** 编辑头像、昵称界面 */
public class EditAvatarNicknameActivity extends SystemBarTintActivity {

    /**
     * Set to this in initView, because inside the anonymous click listener `this` is the listener
     * and cannot start an activity.
     */
    private Context context;
    /**
     * Null when the activity was started without the "girlBean" extra, so every use below checks
     * it first.
     */
    private GirlBean girl;
    private SimpleActionBar actionBar;
    private RelativeLayout rootLayout, nicknameLayout, avatarLayout;
    private TextView nicknameText;
    private ImageView moreArrow, photoView;
    private CircleImageView avatarView;
    private ProgressBar loadingBar;
    /**
     * Output file of the most recent crop; it stays null until cropImage has run once.
     */
    private File tempFile;
    /**
     * Created in initView. The 10000 branch of onActivityResult reads its photo file, because a
     * camera result carries no data.
     */
    private AvatarPicker avatarPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar_nickname);
        // Uses the same key that start writes; if the extra is missing, the views keep their
        // layout defaults.
        this.girl = (GirlBean) getIntent().getSerializableExtra("girlBean");
        // Must follow setContentView, because initView looks up every view by id.
        initView();
    }

    /** 启动编辑界面的方法 */
    public static void start(Context context, GirlBean girlBean) {
        Intent intent = new Intent(context, EditAvatarNicknameActivity.class);
        intent.putExtra("girlBean", girlBean);
        context.startActivity(intent);
    }

    /** 初始化 views */
    private void initView() {
        this.context = this;
        this.rootLayout = (RelativeLayout) findViewById(R.id.activity_edit_avatar_nickname);
        this.nicknameLayout = (RelativeLayout) findViewById(R.id.ly_nickname);
        this.nicknameText = (TextView) findViewById(R.id.tv_nickname);
        this.moreArrow = (ImageView) findViewById(R.id.iv_more_arrow);
        this.avatarLayout = (RelativeLayout) findViewById(R.id.ly_avatar);
        this.photoView = (ImageView) findViewById(R.id.imageView);
        this.avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        // 设置标题
        this.actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        this.actionBar.setTitle(getString(R.string.title_avatar_nickname));
        this.actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置点击事件
        this.avatarLayout.setOnClickListener(this.clickListener);
        this.nicknameLayout.setOnClickListener(this.clickListener);
        this.loadingBar = (ProgressBar) findViewById(R.id.loading);
        avatarPicker = new AvatarPicker(this);
        if (this.girl != null) {
            // Both rows are filled only when girl is present.
            ImageLoader.displayImage(this.girl.getHeader(), this.avatarView);
            this.nicknameText.setText(this.girl.getNickname());
        }
    }

    /** 控件点击事件处理 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two rows use this listener; any other id is ignored.
            switch (v.getId()) {
                case R.id.ly_nickname:
                    // 跳转到编辑昵称界面
                    Intent nicknameIntent = new Intent(context, NicknameActivity.class);
                    // Passes a null nickname when there is no girl.
                    nicknameIntent.putExtra("nickname", girl != null ? girl.getNickname() : null);
                    // Request code 200 is matched by the first case in onActivityResult.
                    startActivityForResult(nicknameIntent, 200);
                    break;
                case R.id.ly_avatar:
                    // 显示选择头像的弹窗
                    avatarPicker.show(findViewById(R.id.activity_edit_avatar_nickname), getString(R.string.str_handlepic_addheader), false, null);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar steps run in this order: 10000 or 10001 calls cropImage, which sets tempFile. The
        // REQUEST_CROP branch then uploads that file, so cropImage must run before it.
        switch (requestCode) {
            case 200:
                // 编辑昵称返回
                if (resultCode == RESULT_OK) {
                    ToastUtils.showToast(R.string.str_edit_success);
                    // 设置nicknameText;
                    String nickname = data.getStringExtra("nickname");
                    this.nicknameText.setText(nickname);
                    // Keeps girl in step, so opening the editor again passes the new name.
                    if (this.girl != null)
                        this.girl.setNickname(nickname);
                }
                break;
            case ImageCropper.REQUEST_CROP:
                // Requires a non-null data intent even though the image itself is read from
                // tempFile.
                if (resultCode == RESULT_OK && data != null) {
                    if (tempFile != null) {
                        uploadAvatar();
                    }
                } else if (resultCode == 404) {
                    // 图片格式不支持!!
                    ToastUtils.showToast(R.string.str_illegal_format);
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            case 10000:
                if (resultCode == RESULT_OK) {
                    // The camera writes to the picker's photo file, so that file is what gets
                    // cropped.
                    if (avatarPicker != null && avatarPicker.getPhotoFile() != null) {
                        // 相机回来的时候
                        Uri uri = Uri.fromFile(avatarPicker.getPhotoFile());
                        cropImage(true, uri);
                        // This break skips the cancel toast. Every other outcome, a non-OK result
                        // or no photo file, falls through to the toast.
                        break;
                    }
                }
                ToastUtils.showToast(R.string.cancel);
                break;
            case 10001:
                // 相册回来的时候
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // Turns the gallery content URI into a file path. A null path returns without
                    // any toast.
                    String path = FileUtils.getPathFromUri(this, data.getData());
                    if (path == null)
                        return;
                    Uri uri = Uri.fromFile(new File(path));
                    this.cropImage(false, uri);
                } else if (resultCode == 0) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
        }
    }

    private void cropImage(boolean camera, Uri uri) {
        // Each crop gets a new output file. tempFile is read later by the REQUEST_CROP branch and by
        // uploadAvatar, so it must be assigned before the crop starts.
        tempFile = FileUtils.createCropFile(this);
        // The crop result comes back to the ImageCropper.REQUEST_CROP case above.
        ImageCropper.startCrop(camera, uri, Uri.fromFile(tempFile), true, 500, 500, this);
    }

    private void uploadAvatar() {
        // 显示progressBar, 请求上传到七牛
        loadingBar.setVisibility(View.VISIBLE);
        // This endpoint returns the token and key that the second step needs.
        String url = ApiUrls.userUrl("qiniu/headeruptoken");
        PlainRequest request = new PlainRequest(url, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    loadingBar.setVisibility(View.GONE);
                    return;
                }
                // optString gives an empty string for a missing field, and the isEmpty check below
                // catches that.
                String token = response.optString("token");
                String key = response.optString("key");
                if (token == null || token.isEmpty()) {
                    loadingBar.setVisibility(View.GONE);
                    return;
                }
                if (tempFile != null) {
                    // Passes the cropped file, the server-given key and token, and a callback to
                    // the application image loader.
                    com.zenvidor.hongyan.android.application.sfApplication.getImageLoader().a(tempFile, key, token, new h() {
                        @Override
                        public void a(String s, b.j.a.b.h responseInfo, JSONObject jsonObject) {
                            // Hidden before parsing, so the bar also clears when the callback has
                            // no JSON or parsing fails.
                            loadingBar.setVisibility(View.GONE);
                            // 成功后,修改头像
                            if (jsonObject != null) {
                                try {
                                    // Expects the callback JSON to hold a "data" object with
                                    // "header". A missing "data" throws JSONException, which is
                                    // caught below, so nothing is updated and no toast is shown.
                                    String header = jsonObject.getJSONObject("data").optString("header");
                                    ToastUtils.showToast(R.string.str_upload_success);
                                    // 修改Account
                                    Logger.debug("header:" + header);
                                    // The account is updated before refreshRongUserInfo, so the
                                    // refresh sees the new header.
                                    AccountManager.getInstance().setHeader(header);
                                    AccountManager.getInstance().refreshRongUserInfo();
                                    // 显示新头像
                                    ImageLoader.displayImage(header, avatarView);
                                    // 对本界面girl进行修改
                                    if (girl != null)
                                        girl.setHeader(header);
                                    loadingBar.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, null);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                error.getCode();
                loadingBar.setVisibility(View.GONE);
            }
        });
        // The token request is sent only here; all the work above runs in its callbacks.
        request.execute();
    }
}
