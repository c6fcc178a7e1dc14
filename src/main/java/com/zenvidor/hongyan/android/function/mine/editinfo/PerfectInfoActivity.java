/*
 * Shows a profile-completion screen that hides every section the passed-in UserBean already fills
 * and lets the user fill in the rest. Height and income rows open picker dialogs, while the job,
 * interest, car, identity and achievement rows start sub-activities under request codes 100 to
 * 104. onActivityResult writes each returned value into its text view. The avatar path goes from
 * the camera (10000) or gallery (10001) result to cropImage, then from REQUEST_CROP to
 * uploadAvatar, with the output file shared through cropFile. Successful job, height, income,
 * interest and avatar changes also post a change event through notifyInfoChanged.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.ImageUploader;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.detail.bean.DetailEvent;
import com.zenvidor.hongyan.android.function.mine.AchEditActivity;
import com.zenvidor.hongyan.android.function.mine.CarAuthActivity;
import com.zenvidor.hongyan.android.function.mine.IdAuthActivity;
import com.zenvidor.hongyan.android.function.mine.InterestSelectActivity;
import com.zenvidor.hongyan.android.function.mine.JobSelectActivity;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.request.IncomeListRequest;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.InfoPickerDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PerfectInfoActivity extends SystemBarTintActivity {
    private LinearLayout jobLayout;
    private LinearLayout heightLayout;
    private LinearLayout incomeLayout;
    private LinearLayout interestLayout;
    private RelativeLayout achLayout;
    private RelativeLayout carLayout;
    private RelativeLayout idLayout;
    private TextView jobText;
    private TextView heightText;
    private TextView incomeText;
    private TagFlowLayout interestFlowLayout;
    private TextView achievementText;
    private TextView carAuthText;
    private TextView identityText;
    /**
     * Set to this activity in onCreate; the interest tag adapter inflates its views from it.
     */
    private Context context;
    /**
     * Holds the income labels from the server minus their first entry. It stays null until
     * loadIncomeOptions succeeds, and the income row ignores clicks until then.
     */
    private List<String> incomeOptions = null;

    private ProgressBar loadingBar;

    private LinearLayout contentLayout;
    private LinearLayout achContentLayout;
    private LinearLayout authTagLayout;
    private LinearLayout carContentLayout;
    private LinearLayout identityContentLayout;
    private LinearLayout avatarLayout;
    private CircleImageView avatarImage;

    /**
     * Holds the profile passed in under the "userbean" extra. Its job, height and income are
     * updated in place as the user sets them, and the height and income pickers are seeded from
     * it.
     */
    UserBean userBean = null;
    /**
     * Holds the current interest selection, which is sent to InterestSelectActivity as the
     * "hobbys" extra. It stays null until an interest result arrives, and until then no extra is
     * sent.
     */
    private String[] hobbies = null;
    private AvatarPicker avatarPicker = null;

    /**
     * Holds the output file of the latest crop. cropImage replaces it on each crop, and the
     * REQUEST_CROP result uploads and displays this same file, so it must already be set when that
     * result arrives.
     */
    private File cropFile;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request codes used here are 100 for job, 101 for interests, 102 for car, 103 for
            // identity and 104 for achievement, and onActivityResult matches on the same numbers.
            switch (v.getId()) {
                case R.id.rl_mine_car:
                    Intent intentCar = new Intent(PerfectInfoActivity.this, CarAuthActivity.class);
                    startActivityForResult(intentCar, 102);
                    break;
                case R.id.rl_mine_id:
                    Intent intentId = new Intent(PerfectInfoActivity.this, IdAuthActivity.class);
                    startActivityForResult(intentId, 103);
                    break;
                case R.id.rl_mine_ach:
                    Intent intentAch = new Intent(PerfectInfoActivity.this, AchEditActivity.class);
                    startActivityForResult(intentAch, 104);
                    break;
                case R.id.ll_job:
                    Intent intentJobSelect = new Intent(PerfectInfoActivity.this, JobSelectActivity.class);
                    startActivityForResult(intentJobSelect, 100);
                    break;
                case R.id.ll_height:
                    final InfoPickerDialog picker = new InfoPickerDialog(PerfectInfoActivity.this);
                    List<Object> arrayList = new ArrayList<>();
                    arrayList.add(userBean.getHeight());
                    // Builds a type 1 picker seeded with the current height from userBean.
                    picker.setPickerData(1, arrayList);
                    picker.setCallback(new SecureRequest.ResponseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            // On success the chosen height is shown, formatted by str_height, and
                            // stored back into userBean as a string before the dialog closes. On
                            // error only a failure toast is shown.
                            notifyInfoChanged();
                            ToastUtils.showToast(R.string.str_setting_success);
                            heightText.setText(getString(R.string.str_height, String.valueOf(picker.height)));
                            userBean.setHeight(picker.height + "");
                            picker.dismiss();
                        }

                        @Override
                        public void onError(ErrorCollector errorCollector) {
                            ToastUtils.showToast(R.string.str_setting_failure);
                            picker.dismiss();
                        }

                    });
                    picker.show();
                    break;
                case R.id.ll_income:
                    // If the income labels have not loaded or failed to load, the click does
                    // nothing.
                    if (incomeOptions == null) return;
                    final InfoPickerDialog incomePicker = new InfoPickerDialog(PerfectInfoActivity.this);
                    List<Object> data = new ArrayList<>();
                    data.add(userBean.getIncome());
                    data.add(incomeOptions);
                    // The type 2 picker gets the current income and the option list, in that
                    // order.
                    incomePicker.setPickerData(2, data);
                    incomePicker.setCallback(new SecureRequest.ResponseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            notifyInfoChanged();
                            ToastUtils.showToast(R.string.str_setting_success);
                            // incomePicker.income is read as a 1-based index into incomeOptions.
                            // For example, "1" selects incomeOptions.get(0), which after the
                            // removal in loadIncomeOptions is the server's second label. The
                            // label, not the number, is shown and saved in userBean.
                            incomeText.setText(incomeOptions.get(Integer.valueOf(incomePicker.income) - 1));
                            userBean.setIncome(incomeOptions.get(Integer.valueOf(incomePicker.income) - 1));
                            incomePicker.dismiss();
                        }

                        @Override
                        public void onError(ErrorCollector errorCollector) {
                            ToastUtils.showToast(R.string.str_setting_failure);
                            incomePicker.dismiss();
                        }

                    });
                    incomePicker.show();
                    break;
                case R.id.ll_interest:
                    Intent intent = new Intent(PerfectInfoActivity.this, InterestSelectActivity.class);
                    // Without a prior selection the extra is left off.
                    if (hobbies != null) {
                        intent.putExtra("hobbys", hobbies);
                    }
                    startActivityForResult(intent, 101);
                    break;
                case R.id.ll_avatar:
                    // Opens the avatar chooser anchored on the ly_perfect_info view, titled with
                    // the add-header string.
                    avatarPicker.show(findViewById(R.id.ly_perfect_info), getString(R.string.str_handlepic_addheader),
                            false, null);
                    break;
            }
        }
    };

    /**
     * Loads the income labels in the background, so incomeOptions stays null until the callback
     * runs. On error only a toast is shown.
     */
    private void loadIncomeOptions() {
        String url = ApiUrls.apiUrl("cfg/incomes");
        new IncomeListRequest(url, new SecureRequest.ResponseListener<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                incomeOptions = data;
                // Drops the first label the server returns, so the label at server position n sits
                // at index n-1 here.
                incomeOptions.remove(0);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }
        }).enqueue();
    }

    private void initViews() {

        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_perfectinfo);

        // Back simply finishes; this screen never sets a result intent.
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        jobLayout = (LinearLayout) findViewById(R.id.ll_job);
        heightLayout = (LinearLayout) findViewById(R.id.ll_height);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_income);
        interestLayout = (LinearLayout) findViewById(R.id.ll_interest);
        achLayout = (RelativeLayout) findViewById(R.id.rl_mine_ach);
        carLayout = (RelativeLayout) findViewById(R.id.rl_mine_car);
        idLayout = (RelativeLayout) findViewById(R.id.rl_mine_id);

        jobText = (TextView) findViewById(R.id.tv_job);
        heightText = (TextView) findViewById(R.id.tv_height);
        incomeText = (TextView) findViewById(R.id.tv_income);

        jobLayout.setOnClickListener(itemClickListener);
        heightLayout.setOnClickListener(itemClickListener);
        incomeLayout.setOnClickListener(itemClickListener);
        interestLayout.setOnClickListener(itemClickListener);
        achLayout.setOnClickListener(itemClickListener);
        carLayout.setOnClickListener(itemClickListener);
        idLayout.setOnClickListener(itemClickListener);

        interestFlowLayout = (TagFlowLayout) findViewById(R.id.interest_flowlayout);

        achievementText = (TextView) findViewById(R.id.tv_ach);
        carAuthText = (TextView) findViewById(R.id.tv_car_auth);
        identityText = (TextView) findViewById(R.id.tv_identity);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        achContentLayout = (LinearLayout) findViewById(R.id.ll_content_ach);
        authTagLayout = (LinearLayout) findViewById(R.id.ll_content_authtag);
        carContentLayout = (LinearLayout) findViewById(R.id.ll_content_car);
        identityContentLayout = (LinearLayout) findViewById(R.id.ll_content_identity);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        avatarImage = (CircleImageView) findViewById(R.id.iv_avatar);
        avatarLayout.setOnClickListener(itemClickListener);
        // Lifting a finger on the interest tags opens the same selector as the interest row.
        interestFlowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(PerfectInfoActivity.this, InterestSelectActivity.class);
                    if (hobbies != null) {
                        intent.putExtra("hobbys", hobbies);
                    }
                    startActivityForResult(intent, 101);
                }
                // Returning false leaves the event unconsumed, so the flow layout still runs its
                // own touch handling.
                return false;
            }
        });
        // The avatar row's click handler calls show on this picker.
        avatarPicker = new AvatarPicker(this);
    }

    /**
     * Type 11 with flag false is posted app-wide after every successful profile change,
     * including avatar uploads.
     */
    private void notifyInfoChanged() {
        DetailEvent event = new DetailEvent();
        event.type = 11;
        event.flag = false;
        sfApplication.postEvent(event);
    }

    private void uploadAvatar() {
        loadingBar.setVisibility(View.VISIBLE);
        String url = ApiUrls.apiUrl("qiniu/headeruptoken");
        // Uploads cropFile using a token fetched from the headeruptoken API.
        ImageUploader.getInstance().upload(true, true, url, cropFile, new ImageUploader.UploadListener() {
            @Override
            public void onUploadSuccess() {
                loadingBar.setVisibility(View.GONE);
                // The new avatar is shown from the local crop file rather than reloaded from the
                // server.
                ImageLoader.displayImage(Uri.fromFile(cropFile).toString(), avatarImage);
                notifyInfoChanged();
            }

            @Override
            public void onUploadFailed() {
                // A failed upload only hides the loading bar; no message is shown and the old
                // avatar image stays.
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each sub-activity result updates its row only on RESULT_OK. The job result also writes
        // into userBean.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    notifyInfoChanged();
                    String job = data.getStringExtra("job");
                    jobText.setText(job);
                    userBean.setJob(job);
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    notifyInfoChanged();
                    // The "selectlist" list is copied into hobbies for the next launch of the
                    // selector, and it also backs a new tag adapter that redraws the interest
                    // tags.
                    hobbies = data.getStringArrayListExtra("selectlist").
                            toArray(new String[data.getStringArrayListExtra("selectlist").size()]);
                    interestFlowLayout.setAdapter(new TagAdapter<String>(data.
                            getStringArrayListExtra("selectlist")) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            // Passing false for attachToRoot inflates each tag with the flow
                            // layout's layout parameters but leaves adding it to the layout
                            // itself.
                            TextView tv = (TextView) LayoutInflater.from(context).
                                    inflate(R.layout.interest_tag_tv, interestFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }
                break;

            case 102:
                if (resultCode == RESULT_OK) {
                    carAuthText.setText("" + data.getStringExtra("carname"));
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    identityText.setText("" + data.getStringExtra("jobname"));
                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    achievementText.setText("" + data.getStringExtra("chengjiu"));
                }
                break;
            // photo taken with the camera
            case 10000:
                if (resultCode == RESULT_OK) {
                    // A camera result with no photo file to crop is treated as cancelled.
                    if (avatarPicker == null || avatarPicker.getPhotoFile() == null) {
                        ToastUtils.showToast(R.string.cancel);
                        break;
                    }
                    cropImage(true, Uri.fromFile(avatarPicker.getPhotoFile()));
                } else {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            // photo picked from the gallery
            case 10001:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing URI, or one that FileUtils.getPath cannot turn into a path, ends
                    // the flow without a message.
                    if (data.getData() == null) {
                        break;
                    }
                    String path = FileUtils.getPath(PerfectInfoActivity.this, data.getData());
                    if (path == null) {
                        break;
                    }
                    cropImage(false, Uri.fromFile(new File(path)));
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
            // result of cropping the avatar
            case ImageCropper.REQUEST_CROP:
                // The image is uploaded only when the crop returned data and cropFile exists.
                // Result code 404 from the cropper shows the illegal-format message, and a cancel
                // shows the cancel toast.
                if (resultCode == RESULT_OK && data != null && cropFile != null) {
                    uploadAvatar();
                } else if (resultCode == 404) {
                    ToastUtils.showToast(R.string.str_illegal_format);
                } else if (resultCode == RESULT_CANCELED) {
                    ToastUtils.showToast(R.string.cancel);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        // The bean may be null, in which case hideCompletedFields returns early.
        userBean = (UserBean) getIntent().getSerializableExtra("userbean");
        context = this;
        initViews();
        // The income labels are requested in the background, so income row clicks that come before
        // the reply are ignored.
        loadIncomeOptions();
        hideCompletedFields(userBean);
    }

    /**
     * Hides each section the bean already fills. Text fields go when non-empty, height when not
     * "0", interests when the hobby array has entries, avatar when a header is set, and car and
     * identity content when their status is 1 or 3. The shared auth tag goes only when
     * achievement, car and identity content are all hidden by these rules. The loading bar and
     * content visibility change only at the end, so with a null bean neither change runs.
     */
    private void hideCompletedFields(UserBean bean) {
        if (bean == null) return;
        if (bean.getJob() != null && !bean.getJob().equals("")) {
            jobLayout.setVisibility(View.GONE);
        }
        if (!bean.getHeight().equals("0")) {
            heightLayout.setVisibility(View.GONE);
        }
        if (bean.getIncome() != null && !bean.getIncome().equals("")) {
            incomeLayout.setVisibility(View.GONE);
        }
        if (bean.getHobby() != null && bean.getHobby().length > 0) {
            interestLayout.setVisibility(View.GONE);
        }
        if (bean.getChengjiu() != null && !bean.getChengjiu().equals("")) {
            achContentLayout.setVisibility(View.GONE);
        }
        if (bean.getCar_id() != null && (bean.getCar_id().getStatus() == 1 || bean.getCar_id().getStatus() == 3)) {
            carContentLayout.setVisibility(View.GONE);
        }
        if (bean.getId_card() != null && (bean.getId_card().getStatus() == 1 || bean.getId_card().getStatus() == 3)) {
            identityContentLayout.setVisibility(View.GONE);
        }
        if (bean.getChengjiu() != null && !bean.getChengjiu().equals("")
                && bean.getCar_id() != null
                && (bean.getCar_id().getStatus() == 1 || bean.getCar_id().getStatus() == 3)
                && bean.getId_card() != null
                && (bean.getId_card().getStatus() == 1 || bean.getId_card().getStatus() == 3)) {
            authTagLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getHeader())) {
            avatarLayout.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void cropImage(boolean fromCamera, Uri source) {
        // A new crop file is made for each crop and kept in cropFile for the REQUEST_CROP result
        // and the upload.
        cropFile = FileUtils.createCropFile(this);
        // Crops to a 500 by 500 output written into cropFile. The result comes back under request
        // code REQUEST_CROP.
        ImageCropper.startCrop(fromCamera, source, Uri.fromFile(cropFile),
                true, 500, 500, PerfectInfoActivity.this);
    }
}
