/*
 * Runs the settings screen. onCreate finds the views and starts the app-version request, plus the
 * account bind-status request for user-role accounts. It then sums three cache folders on a worker
 * thread and hands the text to the main thread through cacheSizeHandler. Every row click lands in
 * the single onClick switch, which opens sub-screens or web pages, clears caches, logs out, or
 * drives the in-page upgrade dialog. That dialog and the download button depend on appVersion,
 * which stays null until the version request succeeds. Bind status comes back as an event posted
 * through sfApplication and is handled in onEventMainThread.
 */
package com.zenvidor.hongyan.android.function.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ClientUpdateActivity;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.CacheUtils;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.AppRestarter;
import com.zenvidor.hongyan.android.download.manager.DownloadManager;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.UserFeedbackActivity;
import com.zenvidor.hongyan.android.function.mine.bean.AppScore;
import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;
import com.zenvidor.hongyan.android.function.mine.bean.UserAccountBindStatusBean;
import com.zenvidor.hongyan.android.function.mine.market.MarketHelper;
import com.zenvidor.hongyan.android.function.mine.request.AppVersionRequest;
import com.zenvidor.hongyan.android.function.mine.request.AccountBindStatusRequest;
import com.zenvidor.hongyan.android.function.mine.setting.about.AboutActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.AccountSafeActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.EditPasswodActivity;
import com.zenvidor.hongyan.android.function.mine.setting.request.AppScoreRequest;
import com.zenvidor.hongyan.android.function.mine.setting.request.LogoutRequest;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.mqtt.MQTTManager;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.CommonDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends SystemBarTintActivity implements OnClickListener {
    private RelativeLayout loginLogoutLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout appGradeLayout;
    private RelativeLayout appVersionLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout cleanCacheLayout;
    private RelativeLayout appUpgradeDialogLayout;
    private RelativeLayout modifyPwdLayout;
    private RelativeLayout helpLayout;
    private TextView loginLogoutText;
    private TextView versionText;
    private TextView cacheSizeText;
    private TextView updateTitleText;
    private TextView updateContentText;
    private TextView appVersionText;
    private Button downloadButton;
    private ImageView newVersionIcon;
    /**
     * Set only by a successful version request. While it is null, the version row shows a message
     * instead of the dialog, and the download button does nothing.
     */
    private AppVersionBean appVersion = null;
    /**
     * Copied from appVersion only when its update content is non-null; otherwise it keeps its
     * previous value, which starts as null.
     */
    private String updateContent;
    /**
     * Written by the cache-size worker thread and read on the main thread in cacheSizeHandler. The
     * worker sends the handler message after the write, which is what places the read after it.
     */
    private String cacheSize;
    private TextView accountSafeTipText;
    private Activity activity;
    /**
     * Created without a Looper argument during construction, so it is bound to the looper of the
     * thread that builds the activity. Any message, whatever its contents, just copies cacheSize
     * into the label.
     */
    private Handler cacheSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cacheSizeText.setText(cacheSize);
        }
    };
    private RelativeLayout actAboutLayout;

    /**
     * A successful reply replaces appVersion and refreshes the new-version icon. A failure only
     * shows the error message as a toast and leaves appVersion as it was.
     */
    private void requestAppVersion() {
        AppVersionRequest versionRequest = new AppVersionRequest(new SecureRequest.ResponseListener<AppVersionBean>() {
            @Override
            public void onSuccess(AppVersionBean result) {
                appVersion = result;
                refreshNewVersionIcon();
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        versionRequest.post();
    }

    /**
     * Version info is always requested. Bind status is requested only for user-role accounts,
     * matching initViews, which hides the account row for other roles.
     */
    private void loadUserData() {
        requestAppVersion();
        if (AccountManager.getInstance().isUserRole())
            requestAccountBindStatus();
    }

    /**
     * Sends with put. A non-null reply is parsed into a bean marked successful and posted as an
     * event, and a failure posts an empty bean marked unsuccessful. A null reply posts nothing.
     */
    private void requestAccountBindStatus() {
        AccountBindStatusRequest st = new AccountBindStatusRequest(new SecureRequest.ResponseListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    Gson gson = new Gson();
                    // The JSONObject is turned back into a string so Gson can map it onto the
                    // bean. isSuccess is set after parsing, so it overrides any such field in the
                    // reply.
                    UserAccountBindStatusBean userAccountBindStatusBean = gson.fromJson(StringUtils.toStringOrEmpty(data), new TypeToken<UserAccountBindStatusBean>() {
                    }.getType());
                    userAccountBindStatusBean.isSuccess = true;
                    sfApplication.postEvent(userAccountBindStatusBean);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                UserAccountBindStatusBean userAccountBindStatusBean = new UserAccountBindStatusBean();
                userAccountBindStatusBean.isSuccess = false;
                sfApplication.postEvent(userAccountBindStatusBean);
            }
        });
        st.put();
    }

    /**
     * Any non-null version result shows the new-version icon; no version numbers are compared
     * here.
     */
    private void refreshNewVersionIcon() {
        if (appVersion != null) {
            newVersionIcon.setVisibility(View.VISIBLE);
            if (appVersion.getUpdate_content() != null) {
                updateContent = appVersion.getUpdate_content();
            }
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        activity = this;
        SimpleActionBar actionBar = findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_setting);

        actionBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        accountLayout = findViewById(R.id.ly_account);
        noticeLayout = findViewById(R.id.ly_notice);
        appGradeLayout = findViewById(R.id.ly_appgrade);
        appVersionLayout = findViewById(R.id.ly_appversion);
        feedbackLayout = findViewById(R.id.ly_feedback);
        loginLogoutLayout = findViewById(R.id.ly_login_logout);
        appUpgradeDialogLayout = findViewById(R.id.ly_appupgrade_dialog);
        loginLogoutText = findViewById(R.id.tv_login_logout);
        cleanCacheLayout = findViewById(R.id.ly_cleanCache);
        aboutLayout = findViewById(R.id.ly_about);
        modifyPwdLayout = findViewById(R.id.ly_modify_pwd);
        helpLayout = findViewById(R.id.ly_help);

        aboutLayout.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        appUpgradeDialogLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        appGradeLayout.setOnClickListener(this);
        appVersionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        loginLogoutLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        // The row text is chosen once, from the login state at the time the screen is created.
        if (!AccountManager.getInstance().isLogin()) {
            loginLogoutText.setText(getString(R.string.str_login));
        } else {
            loginLogoutText.setText(getString(R.string.str_setting_logout));
        }
        versionText = findViewById(R.id.tv_version);
        updateTitleText = findViewById(R.id.tv_updatetitle);
        updateContentText = findViewById(R.id.tv_updatecontent);
        appVersionText = findViewById(R.id.tv_setting_appversion);
        downloadButton = findViewById(R.id.btn_downloadapp);
        newVersionIcon = findViewById(R.id.iv_newversion);
        cacheSizeText = findViewById(R.id.tv_cacheSize);
        downloadButton.setOnClickListener(this);
        accountSafeTipText = findViewById(R.id.tv_tips_accountsafe);
        // Exactly one of the two rows is hidden: user-role accounts lose the password row, and all
        // others lose the account row.
        if (AccountManager.getInstance().isUserRole()) {
            modifyPwdLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.GONE);
        }
        // The login/logout row shows when isShenhePassed or isPayingUser is true, and is hidden
        // only when both are false.
        if (AccountManager.getInstance().isShenhePassed()) {
            loginLogoutLayout.setVisibility(View.VISIBLE);
        } else {
            if (AccountManager.getInstance().isPayingUser())
                loginLogoutLayout.setVisibility(View.VISIBLE);
            else
                loginLogoutLayout.setVisibility(View.GONE);
        }

        actAboutLayout = findViewById(R.id.ly_act_about);
        actAboutLayout.setOnClickListener(this);

        helpLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The local account logout runs first, then the app restart is requested, and the MQTT
     * connection is closed last.
     */
    private void logout() {
        AccountManager.getInstance().logout2();
        AppRestarter.restartApp(this);
        MQTTManager.getInstance().disconnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_account:
                MobclickAgent.onEvent(activity, "my_setting_account");
                startActivity(new Intent(activity, AccountSafeActivity.class));
                break;
            // If an app market can take the intent, it is opened directly. Otherwise the server is
            // asked for a score page url, and the returned string is opened in the web view.
            case R.id.ly_appgrade:
                Intent goToMarket = MarketHelper.getMarketIntent(this);
                if (MarketHelper.canHandle(this, goToMarket)) {
                    startActivity(goToMarket);
                } else {
                    String url = ApiUrls.apiUrl("app/score");
                    new AppScoreRequest(url, new SecureRequest.ResponseListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            WebviewActivity.openUrl(SettingActivity.this, result);
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            ToastUtils.showToast(error.getMessage());
                        }
                    }).post();
                }
                break;
            case R.id.ly_appversion:
                // Without version info, a message is shown and the method returns before the
                // dialog fields are touched.
                if (appVersion == null) {
                    ImageCropper.showMessage(getResources().getString(R.string.version_tag));
                    return;
                }
                // Concatenating with an empty string turns each value into text, so a null shows
                // as the word null.
                versionText.setText("" + appVersion.getVersion_name());
                updateContentText.setText("" + updateContent);
                appUpgradeDialogLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.ly_appupgrade_dialog:
                appUpgradeDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.ly_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            // The button acts only when version info exists. With no network it returns silently
            // and leaves the dialog open.
            case R.id.btn_downloadapp:
                if (appVersion != null) {
                    String url = appVersion.getDownload();
                    String name = getString(R.string.app_name) + getString(R.string.str_version_update);
                    // 网络不可用
                    if (!NetworkChecker.isNetworkAvailable()) {
                        return;
                    }
                    // A task already known for this url is reused only if it is finished and its
                    // file is at least the expected size. For example, 10 MB on disk against a
                    // total of 10 MB installs the APK, and nothing else runs. Any other existing
                    // task is removed so the download starts over.
                    DownloadTask task = DownloadManager.getInstance().getTask(url);
                    if (task != null) {
                        File file = new File(task.getSaveDir(), task.getFileName());
                        // 如果已经下载好，直接安装
                        if (task.isFinished() && file.length() >= task.getTotalSize()) {
                            ImageCropper.installApk(activity, file.getAbsolutePath());
                            return;
                        }
                        // 未下载完成，移除旧任务
                        DownloadManager.getInstance().removeTask(task);
                    }
                    ToastUtils.showToast(getString(R.string.str_update_loadding));
                    // A new task is sent to the download service only when the manager has no task
                    // for this url. The task travels as the "data" extra, so DownloadTask must be
                    // a type that Intent.putExtra accepts.
                    if (!DownloadManager.getInstance().hasTask(url)) {
                        // Files go into a download folder under the app directory returned by
                        // ImageCropper.getAppDir.
                        String targetPath = new File(ImageCropper.getAppDir(getBaseContext()), "/download").getAbsolutePath();
                        task = new DownloadTask(url, null, name, targetPath, url);
                        task.setTag("clientupdate");
                        Intent updateIntent = new Intent();
                        updateIntent.setPackage(activity.getPackageName());
                        updateIntent.setAction("com.zenvidor.hongyan.android.downloader.clientupdate");
                        updateIntent.putExtra("data", task);
                        activity.startService(updateIntent);
                    }
                    // The progress screen opens whether or not a new task was started, and the
                    // upgrade dialog is then closed.
                    Intent updateIntent = new Intent(activity, ClientUpdateActivity.class);
                    updateIntent.putExtra("name", name);
                    updateIntent.putExtra("url", url);
                    activity.startActivity(updateIntent);
                    appUpgradeDialogLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ly_cleanCache:
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setupContent();
                dialog.setupButtons();
                dialog.setMessage(getResources().getString(R.string.str_cleancache));
                dialog.setCancelText(getResources().getString(R.string.str_dialog_cancle));
                dialog.getCancelButton().setBackgroundResource(R.drawable.user_edit_button_cancel_shape);
                dialog.getCancelButton().setTextColor(getResources().getColor(R.color.main_text_black_color));
                dialog.setConfirmText(getResources().getString(R.string.str_dialog_ok));
                dialog.getConfirmButton().setTextColor(getResources().getColor(R.color.white));
                dialog.getConfirmButton().setBackgroundColor(getResources().getColor(R.color.title_bar_background));

                // Confirming clears the application cache and deletes the data and image cache
                // folders. It then blanks the size label rather than recomputing it.
                dialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CacheUtils.clearCache(sfApplication.getInstance());
                        CacheUtils.deleteFolder(AppConstants.StoragePaths.dataCachePath);
                        CacheUtils.deleteFolder(AppConstants.StoragePaths.imageCachePath);
                        ToastUtils.showToast(R.string.tips_cleanchache_success);
                        cacheSizeText.setText("");
                        dialog.dismiss();
                    }
                });

                dialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.ly_feedback:
                startActivity(new Intent(activity, UserFeedbackActivity.class));
                break;
            case R.id.ly_login_logout:
                // logout runs on both success and error, so signing out locally never depends on
                // the server accepting the request.
                LogoutRequest request = new LogoutRequest(new SecureRequest.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        logout();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        logout();
                    }
                });
                request.put();
                break;
            case R.id.ly_notice:
                MobclickAgent.onEvent(activity, "my_setting_tongzhi");
                startActivity(new Intent(activity, NoticeActivity.class));
                break;
            case R.id.ly_modify_pwd:
                startActivity(new Intent(activity, EditPasswodActivity.class));
                break;
            case R.id.ly_act_about:
                WebviewActivity.openUrl(activity, ApiUrls.webUrl("huafeishuoming"));
                break;
            case R.id.ly_help:
                WebviewActivity.openUrl(activity, ApiUrls.webUrl("bangzhushuoming"));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        loadUserData();
        // Every letter b is stripped from the version name; for example, 2.3.1b becomes 2.3.1.
        String versionName = NetworkUtils.getVersionName(this).replace("b", "");
        appVersionText.setText(getString(R.string.str_hongyan_version, versionName));

        // The folder sizes are summed off the main thread. The message is sent even after an
        // exception, in which case the label shows whatever cacheSize held before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The total is the external cache directory plus the data and image cache
                    // folders, the same two folders the clean-cache action deletes.
                    long cacheSizeLong = CacheUtils.getFolderSize(sfApplication.getInstance().getExternalCacheDir());
                    cacheSizeLong = cacheSizeLong + CacheUtils.getFolderSize(new File(AppConstants.StoragePaths.dataCachePath));
                    cacheSizeLong = cacheSizeLong + CacheUtils.getFolderSize(new File(AppConstants.StoragePaths.imageCachePath));
                    cacheSize = CacheUtils.formatSize(Long.valueOf(cacheSizeLong));
                } catch (Exception e) {
                    ToastUtils.showToast(e.getMessage());
                }
                cacheSizeHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the application's event bus so posted beans no longer
        // reach it after destruction.
        sfApplication.unregisterBus(this);
    }

    public void onEventMainThread(AppScore appScore) {
        boolean isSuccess = appScore.isSuccess;
    }

    /**
     * While the upgrade dialog is visible, any key press only hides it and returns false without
     * calling super. A back press therefore closes the dialog instead of the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (appUpgradeDialogLayout.getVisibility() == View.VISIBLE) {
            appUpgradeDialogLayout.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查看隐私政策
     */
    public void toPrivacyPolicy(View view) {
        WebviewActivity.openUrl(this, AppConstants.privacyBean.getPrivacyPolicySrc());
    }

    /**
     * 查看用户协议
     */
    public void toUserProtocal(View view) {
        WebviewActivity.openUrl(this, AppConstants.privacyBean.getUserAgreementSrc());
    }

    /**
     * Failed bind-status events are ignored. The account-safety tip is hidden only when
     * getMobile() returns 1, and this method never shows it again.
     */
    public void onEventMainThread(UserAccountBindStatusBean bean) {
        if (bean.isSuccess) {
            if (bean.getMobile() == 1) {
                accountSafeTipText.setVisibility(View.GONE);
            }
        }
    }
}
