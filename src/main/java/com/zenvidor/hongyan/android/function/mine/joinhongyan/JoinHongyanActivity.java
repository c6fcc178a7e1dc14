/*
 * Runs a three-step join flow in one container: a guide, a fill-information form and video
 * authentication. Each fragment is added on the back stack, so the stack depth equals the current
 * step. As JoinStepListener it advances the steps and keeps the submitted form values, and
 * updateStepIndicator colours the tabs and arrows to match. Choosing a photo sends a
 * JoinApplyRequest; the reply's key and token are passed with the local file to the application's
 * loader. Status 1 deletes the file and opens an UploadProgressDialog.
 */
package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.j.a.c.h;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.mine.bean.QiNieKeyAndTokenBean;
import com.zenvidor.hongyan.android.function.mine.request.JoinApplyRequest;
import com.zenvidor.hongyan.android.function.mine.view.ImageSelectDialog;
import com.zenvidor.hongyan.android.function.mine.view.UploadProgressDialog;
import com.zenvidor.hongyan.android.utils.CommonUtils;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinHongyanActivity extends SystemBarTintActivity implements JoinStepListener, ImageSelectDialog.ImageSelectListener {

    private ImageSelectDialog imageSelectDialog;
    private UploadProgressDialog uploadDialog;
    private JoinGuideFragment guideFragment;
    private FillInformationFragment fillInformationFragment;
    private VideoAuthenticationFragment videoAuthFragment;
    /**
     * Reassigned by every addFragment call; it carries no state between calls.
     */
    private FragmentTransaction fragmentTransaction;


    private TextView verifyTab; //验证身份
    private ImageView verifyArrow; //验证身份箭头
    private TextView fillInfoTab; //填写信息
    private ImageView fillInfoArrow; //填写信息箭头
    private TextView videoAuthTab; //视频认证

    private TextView tipsTextView; //提示消息

    /**
     * Overlay shown while the apply request and the file transfer are in flight. Each outcome
     * handled below hides it.
     */
    private RelativeLayout uploadDialogLayout;

    //上传图片需要的数据
    private String realName;
    private String idNumber;
    private String address;
    /**
     * Set by onPhotoSelected; uploadFile reads it to locate the local file.
     */
    private String localImagePath;
    private String frontImageUrl;
    private String backImageUrl;

    /**
     * Step 1 highlights only the verify tab. Step 2 also highlights the fill-info tab and marks
     * the first arrow complete. Any other value, including 0 or 3, takes the last branch, with
     * every tab highlighted and the video tip shown. Steps 1 and 2 show the same tip text.
     */
    private void updateStepIndicator(int step) {
        if (step == 1) {
            verifyTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            fillInfoTab.setTextColor(ContextCompat.getColor(this, R.color.mine_font_grey));
            videoAuthTab.setTextColor(ContextCompat.getColor(this, R.color.mine_font_grey));
            verifyArrow.setImageResource(R.drawable.icon_not_comlete_arrow);
            fillInfoArrow.setImageResource(R.drawable.icon_not_comlete_arrow);
            tipsTextView.setText(R.string.str_jion_hongyan_tip1);
        } else if (step == 2) {
            verifyTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            fillInfoTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            videoAuthTab.setTextColor(ContextCompat.getColor(this, R.color.mine_font_grey));
            verifyArrow.setImageResource(R.drawable.icon_complete_arrow);
            fillInfoArrow.setImageResource(R.drawable.icon_not_comlete_arrow);
            tipsTextView.setText(R.string.str_jion_hongyan_tip1);
        } else {
            verifyTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            fillInfoTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            videoAuthTab.setTextColor(ContextCompat.getColor(this, R.color.charge_selector_color));
            verifyArrow.setImageResource(R.drawable.icon_complete_arrow);
            fillInfoArrow.setImageResource(R.drawable.icon_complete_arrow);
            tipsTextView.setText(R.string.str_video_auth_tip);
        }
    }

    private void initView() {
        verifyTab = (TextView) findViewById(R.id.tv_verify);
        verifyArrow = (ImageView) findViewById(R.id.iv_arrow1);
        fillInfoTab = (TextView) findViewById(R.id.fill_information_tv);
        fillInfoArrow = (ImageView) findViewById(R.id.flow_arrow_iv);
        videoAuthTab = (TextView) findViewById(R.id.video_auth_tv);
        tipsTextView = (TextView) findViewById(R.id.jion_yongyan_tips_tv);
        uploadDialogLayout = (RelativeLayout) findViewById(R.id.upload_dialog_rl);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_hongyan);
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_join_hongyang);
        titleBar.setOnBackClickListener(backClickListener);

        // A new guide fragment is built on every create but added only on a fresh start. After
        // recreation the fragment manager restores the existing fragments and back stack, so
        // adding it again would stack a second guide.
        guideFragment = new JoinGuideFragment();
        imageSelectDialog = new ImageSelectDialog(this);
        imageSelectDialog.setImageSelectListener(this);
        if (savedInstanceState == null) {
            addFragment(guideFragment);
        }

        initView();
        if (savedInstanceState != null) {
            // Runs after initView because it needs the tab views. The back-stack depth gives the
            // step, so a restored stack of two entries yields step 2.
            updateStepIndicator(getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so that they do not outlive the activity window.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        if (imageSelectDialog != null) {
            imageSelectDialog.dismiss();
            imageSelectDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Depth 3 is the video step. With a recorded video the image selection dialog opens
        // instead of leaving; otherwise the stack pops back to step 2. Depth 2 pops to the guide.
        // Any other depth, such as the guide alone, finishes the activity rather than popping to
        // an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 3) {
            if (videoAuthFragment.hasRecordedVideo()) {
                imageSelectDialog.show();
            } else {
                getSupportFragmentManager().popBackStack();
                updateStepIndicator(2);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
            getSupportFragmentManager().popBackStack();
            updateStepIndicator(1);
        } else {
            finish();
        }
    }

    @Override
    public void onFillInfoRequested() {
        updateStepIndicator(2);
        // The form fragment is created once and reused. addFragment skips it if it is already
        // added, so repeated taps cannot stack copies.
        if (fillInformationFragment == null) {
            fillInformationFragment = new FillInformationFragment();
        }
        addFragment(fillInformationFragment);
    }

    @Override
    public void onAuthInfoSubmitted(String name, String idNumber, String address, String frontImageUrl, String backImageUrl) {
        // FillInformationFragment passes name, phone, code, password and invitation code, so these
        // fields receive those values by position in that order. uploadIdCard later sends them in
        // the same order.
        this.realName = name;
        this.idNumber = idNumber;
        this.address = address;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;

        updateStepIndicator(3);
        if (videoAuthFragment == null) {
            videoAuthFragment = new VideoAuthenticationFragment();
        }
        addFragment(videoAuthFragment);
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, JoinHongyanActivity.class);
        context.startActivity(intent);
    }

    /**
     * Skips the add when finishing, or when the fragment is null or already added. Each add pushes
     * one unnamed back-stack entry, which keeps the depth equal to the step number used by
     * onBackPressed and onCreate. commitAllowingStateLoss does not throw after state is saved, but
     * such a commit can be lost if the activity is recreated.
     */
    private void addFragment(BaseFragment fragment) {
        if (isFinishing() || fragment == null || fragment.isAdded()) {
            return;
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_fl, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * 视频录制重新开始
     */
    @Override
    public void onRetakeVideo() {
        // Playback is stopped and the recording reset before the video step is popped. The file at
        // VideoAuthConfig.recordFilePath is then removed if present, and the result of delete is
        // not checked.
        videoAuthFragment.stopPlayback();
        videoAuthFragment.resetRecording();
        resetToGuideStep();
        File thumbnailFile = new File(VideoAuthConfig.recordFilePath);
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
    }

    /**
     * Pops one entry, returning to the fill-information step. The verify and fill-info tabs keep
     * their highlight, so only the second arrow, the video tab and the tip are reset to match step
     * 2.
     */
    private void resetToGuideStep() {
        getSupportFragmentManager().popBackStack();
        fillInfoArrow.setImageResource(R.drawable.icon_not_comlete_arrow);
        videoAuthTab.setTextColor(getResources().getColor(R.color.mine_font_grey));
        tipsTextView.setText(R.string.str_jion_hongyan_tip1);
    }

    @Override
    public void onPhotoSelected(String photo) {
        // Each selection starts a new apply request built from the stored form values.
        localImagePath = photo;
        uploadIdCard();
    }

    /**
     * On success the reply goes straight to uploadFile; on error the server message is shown and
     * the overlay is hidden.
     */
    public void uploadIdCard() {
        uploadDialogLayout.setVisibility(View.VISIBLE);
        // The field keeps its plain form; only the value sent is encrypted.
        String encryptedFrontImageUrl = CryptoUtils.encrypt(frontImageUrl);
        JoinApplyRequest request = new JoinApplyRequest(realName, idNumber, address, encryptedFrontImageUrl, backImageUrl, new SecureRequest.ResponseListener<QiNieKeyAndTokenBean>() {
            @Override
            public void onSuccess(QiNieKeyAndTokenBean response) {
                uploadFile(response);
            }

            @Override
            public void onError(ErrorCollector error) {
                CommonUtils.showToast(error.getMessage());
                uploadDialogLayout.setVisibility(View.GONE);
            }
        });
        request.put();
    }


    public void uploadFile(QiNieKeyAndTokenBean qiNieKeyAndTokenBean) {
        // The key from the reply is passed along with the file. A null or empty token hides the
        // overlay and stops without any message.
        String fileName = qiNieKeyAndTokenBean.getKey();
        String token = qiNieKeyAndTokenBean.getToken();
        if (token == null || token.equals("")) {
            uploadDialogLayout.setVisibility(View.GONE);
            return;
        }
        final File imageFile = new File(localImagePath);
        // A missing local file also only hides the overlay.
        if (imageFile.exists()) {
            sfApplication.getImageLoader().a(imageFile, fileName, token,
                    new h() {
                        @Override
                        public void a(String key, b.j.a.b.h info, JSONObject response) {
                            // A null response shows the commit-failure toast and hides the
                            // overlay.
                            if (response == null) {
                                CommonUtils.showToast(ResUtils.getString(R.string.str_commit_fail));
                                uploadDialogLayout.setVisibility(View.GONE);
                                return;
                            }
                            // optInt yields 0 when status is absent, which leads to the message
                            // branch. There, getJSONObject throws if data is missing, and the
                            // exception is only printed. Any status other than 0 or 1 just leaves
                            // the overlay hidden.
                            int rst = response.optInt("status");
                            uploadDialogLayout.setVisibility(View.GONE);
                            if (rst == 1) {
                                // The local image is deleted only on status 1.
                                imageFile.delete();
                                showUploadDialog();
                            } else if (rst == 0) {
                                try {
                                    JSONObject dataObj = response.getJSONObject("data");
                                    CommonUtils.showToast(dataObj.optString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, null);
        } else {
            uploadDialogLayout.setVisibility(View.GONE);
        }
    }

    private void showUploadDialog() {
        // The callback can arrive after the activity has started finishing; the dialog is then not
        // shown, since its window would be closing.
        if (!isFinishing()) {
            uploadDialog = new UploadProgressDialog(this);
            uploadDialog.show();
        }
    }
}
