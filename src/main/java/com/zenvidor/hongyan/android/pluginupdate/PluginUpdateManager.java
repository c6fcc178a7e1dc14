/*
 * Process-wide singleton that loads app version data for plugin downloads and shows call-related
 * dialogs. prepareBeautyCall stores the target uid, price info, call type and dialog entrance,
 * then shows VoiceOrVideoDialog directly or first loads price info through BeautyVoiceInfoRequest.
 * updatePlugin passes the download URL and MD5 of the version cached in AppVersionHolder to
 * PluginDownloadManager, fetching the version with checkAppVersion when nothing is cached. The
 * context from the first getInstance call is kept for the whole process, and later contexts are
 * ignored.
 */
package com.zenvidor.hongyan.android.pluginupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;
import com.zenvidor.hongyan.android.function.mine.request.AppVersionRequest;
import com.zenvidor.hongyan.android.function.plugin.bean.AppVersionHolder;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyInfoHelper;
import com.zenvidor.hongyan.android.function.plugin.bean.BeautyVoiceOrVideoInfoBean;
import com.zenvidor.hongyan.android.function.plugin.download.PluginDownloadManager;
import com.zenvidor.hongyan.android.function.plugin.view.CallCommentDialog;
import com.zenvidor.hongyan.android.function.plugin.view.VoiceOrVideoDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.pluginupdate.request.BeautyVoiceInfoRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class PluginUpdateManager {
    /**
     * Created by the first getInstance call; every later call returns this object whatever context
     * it passes.
     */
    public static PluginUpdateManager instance;

    private BeautyVoiceOrVideoInfoBean beautyInfo;//小姐姐语音视频的费用
    private String beautyUid;
    /**
     * Used for toasts and to reach the application context for PluginDownloadManager;
     * PluginInstallReporter supplies an application context here.
     */
    private Context appContext;
    private int beautyCallType;
    /**
     * Read by showBeautyVoiceDialog as the dialog entrance, so a direct call without
     * prepareBeautyCall uses the last stored value, or 0 if none was ever stored.
     */
    private int beautyDialogType;

    public interface VersionCallback {
        void onVersionLoaded(AppVersionBean versionInfo);
    }

    private PluginUpdateManager(Context context) {
        //未被使用的返回键监听
        new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        };
        appContext = context;
    }

    /**
     * Double-checked locking, so only the first caller pays for synchronisation.
     */
    public static PluginUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginUpdateManager.class) {
                if (instance == null) {
                    instance = new PluginUpdateManager(context);
                }
            }
        }
        return instance;
    }

    public void showPriceDialog(Activity activity, int channelId, int channelTime, int callType) {
        // Dialogs need a live activity window, so a null or finishing activity is skipped
        // silently.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CallCommentDialog dialog = new CallCommentDialog(activity, channelId, channelTime, callType);
        dialog.show();
    }

    public void showBeautyVoiceDialog(Activity activity, String beautyUid, int callType, BeautyVoiceOrVideoInfoBean info) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Price info goes to BeautyInfoHelper before the dialog is built from the same bean.
        BeautyInfoHelper.applyBeautyInfo(info);
        VoiceOrVideoDialog dialog = new VoiceOrVideoDialog(activity, beautyUid, callType, info);
        dialog.setCallEntrance(beautyDialogType);
        dialog.show();
    }

    public int getVersionCode() {
        return ImageCropper.getAppVersionCode();
    }

    /**
     * 检查app版本，成功之后，直接回调返回数据
     */
    public void checkAppVersion(final VersionCallback callback, Activity activity) {
        // The result is cached in AppVersionHolder only when it is non-null and the activity is
        // still alive. In any other case the callback is not called either.
        AppVersionRequest request = new AppVersionRequest(
                new SecureRequest.ResponseListener<AppVersionBean>() {
                    @Override
                    public void onSuccess(AppVersionBean versionInfo) {
                        if (!activity.isFinishing() && versionInfo != null) {
                            AppVersionHolder.setAppVersion(versionInfo);
                            if (callback != null) {
                                callback.onVersionLoaded(versionInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        // The error toast uses the stored context but appears only while the
                        // activity is alive; the callback never receives failures.
                        if (!activity.isFinishing()) {
                            Toast.makeText(appContext, R.string.network_unknow_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                1);
        request.post();
    }

    /**
     * 准备啊语音和视频的通话显示
     */
    public void prepareBeautyCall(Activity activity, String beautyUid, int beautyCallType, BeautyVoiceOrVideoInfoBean
            beautyInfo, int dialogType, BeautyItemBean mBeautyItemBean) {
        // Each call overwrites the shared fields, so when calls overlap the last one decides what
        // the next dialog shows.
        this.beautyUid = beautyUid;
        this.beautyInfo = beautyInfo;
        this.beautyCallType = beautyCallType;
        this.beautyDialogType = dialogType;
        loadBeautyInfoAndShow(activity);
    }

    private void loadBeautyInfoAndShow(final Activity activity) {
        // An empty or null uid does nothing, which includes the case after a failed load cleared
        // it.
        if (!TextUtils.isEmpty(beautyUid)) {
            // A null bean means the price has to be fetched first. The fetched bean is passed to
            // the dialog but not stored in beautyInfo.
            if (beautyInfo == null) {
                BeautyVoiceInfoRequest request = new BeautyVoiceInfoRequest(beautyUid, new SecureRequest.ResponseListener<BeautyVoiceOrVideoInfoBean>() {
                    @Override
                    public void onSuccess(BeautyVoiceOrVideoInfoBean beautyInfoBean) {
                        showBeautyVoiceDialog(activity, beautyUid, beautyCallType, beautyInfoBean);
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        // Clearing the uid stops a later loadBeautyInfoAndShow from using the
                        // stale target; the user is shown nothing on failure.
                        beautyUid = "";//置空
                    }
                });
                request.put();
            } else {
                showBeautyVoiceDialog(activity, beautyUid, beautyCallType, beautyInfo);
            }
        }
    }

    /**
     * 插件升级
     */
    public void updatePlugin(final Activity activity) {
        // Without a network only a toast appears, and neither the version fetch nor the download
        // starts.
        if (NetworkUtils2.isNetworkAvailable(appContext)) {
            if (AppVersionHolder.getAppVersion() != null) {
                // A cached version skips the request; checkAppVersion fills this cache, so after
                // one successful fetch later calls take this branch.
                PluginDownloadManager.getInstance(appContext.getApplicationContext()).download(activity, AppVersionHolder
                        .getAppVersion().getDownload(), AppVersionHolder.getAppVersion().getFile_md5());

            } else {
                checkAppVersion(new VersionCallback() {
                    @Override
                    public void onVersionLoaded(AppVersionBean versionInfo) {
                        PluginDownloadManager.getInstance(appContext.getApplicationContext()).download(activity, versionInfo
                                .getDownload(), versionInfo.getFile_md5());
                    }
                }, activity);
            }
        } else {
            Toast.makeText(appContext, R.string.network_unknow_error, Toast.LENGTH_SHORT).show();
        }
    }
}
