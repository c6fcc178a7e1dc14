/*
 * Asks the server for the latest app version as soon as it is constructed and, when a newer one
 * exists, shows an update dialog on the given activity. Confirming the dialog drives a chain of
 * messages on UpdateHandler. Message 100 creates a download task off the main thread and hands an
 * already complete file whose size and MD5 match to ImageCropper.installApk; otherwise it starts
 * the download. Message 101 checks in the background whether the URL is already downloaded.
 * Message 102 starts the client update service when needed and opens ClientUpdateActivity. The
 * activity and the helper are reached only through weak references, so pending requests and
 * messages do not keep them alive.
 */
package com.zenvidor.hongyan.android.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.ClientUpdateActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.download.manager.DownloadManager;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;
import com.zenvidor.hongyan.android.function.mine.request.AppVersionRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ServiceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateDialogHelper {
    private UpdateDialog updateDialog;
    /**
     * Weak, so a slow version request cannot keep a closed activity in memory; every use re-reads
     * it and gives up when it is null.
     */
    private WeakReference<Activity> activityRef;
    private AppVersionBean versionInfo;
    /**
     * Handler() with no Looper binds to the constructing thread's looper, so the helper must be
     * built on a thread that has one, normally the main thread, where the messages are then
     * handled.
     */
    private UpdateHandler handler = new UpdateHandler(this);

    public UpdateDialogHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        requestVersion();
    }

    public void requestVersion() {
        AppVersionRequest request = new AppVersionRequest(
                new SecureRequest.ResponseListener<AppVersionBean>() {
                    @Override
                    public void onSuccess(AppVersionBean versionInfo) {
                        // The stored result is what the dialog, the key listener and the handler
                        // all read later.
                        UpdateDialogHelper.this.versionInfo = versionInfo;
                        showUpdateDialog();
                    }

                    // Failures are silent: no dialog appears and versionInfo stays as it was.
                    @Override
                    public void onError(ErrorCollector error) {
                    }
                }
        );
        request.post();
    }

    public AppVersionBean getVersionInfo() {
        return versionInfo;
    }

    /**
     * Hashes the file in 8192-byte chunks and compares the lowercase hex digest, 32 characters for
     * MD5, with the expected value after trimming it and ignoring case. An empty expected hash
     * counts as a match, and any read or digest error counts as a mismatch, which sends the flow
     * to a fresh download.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns a signed byte such as -1 into 255, so it prints as "ff" instead of
                // a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * On a forced update (force == 1) the back key closes the dialog and finishes every activity
     * through ActivityStack. It returns false so the key event itself is not consumed.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && versionInfo != null && updateDialog.isShowing() && versionInfo.getForce() == 1) {
                updateDialog.dismiss();
                ActivityStack.getInstance().finishAll(true);
            }
            return false;
        }
    };

    public void showUpdateDialog() {
        //版本已是最新，或者 activity 已经 destroy了
        if (sfApplication.appCreated && versionInfo != null && versionInfo.getVersion_code() <= ImageCropper.getAppVersionCode()) {
            // Skips the dialog only when sfApplication.appCreated is set and the server code is
            // not higher than the installed one; for example, server 12 against installed 12 shows
            // nothing.
            return;
        }
        final Activity activity = activityRef.get();

        // versionInfo is null before the request succeeds, and the activity is null once it has
        // been collected.
        if (versionInfo == null || activity == null) {
            return;
        }

        // One dialog is reused across calls; one that is already showing is dismissed before it is
        // refilled and shown again.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(activity);
        } else if (updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog.setTitle(versionInfo.getVersion_name() + ResourceUtils.getString(R.string.str_version_update));
        updateDialog.setContent(versionInfo.getUpdate_content());
        updateDialog.setOnKeyListener(keyListener);
        // force 0 lets the user cancel; any other value hides the cancel button, which leaves only
        // confirm or the exiting back key.
        if (versionInfo.getForce() == 0) {
            updateDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
        } else {
            updateDialog.hideCancelButton();
        }
        updateDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the network check, so with no network the dialog just closes
                // and nothing else happens.
                updateDialog.dismiss();
                final String url = versionInfo.getDownload();
                if (!NetworkChecker.isNetworkAvailable()) {
                    return;
                }
                // Task creation runs on a worker thread, and its result comes back to the handler
                // as message 100.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask task = DownloadManager.getInstance().createTask(url);
                        Message message = new Message();
                        message.what = 100;
                        message.obj = task;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        // Showing a dialog on a window whose activity is gone or finishing can fail, so it is
        // shown only for a live activity.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            updateDialog.show();
        }
    }

    /**
     * Static and holding the helper weakly, so queued messages do not keep the helper or its
     * activity alive.
     */
    static class UpdateHandler extends Handler {
        private WeakReference<UpdateDialogHelper> outerRef;

        public UpdateHandler(UpdateDialogHelper helper) {
            outerRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message gives up quietly when the helper or its activity has already been
            // collected.
            final UpdateDialogHelper helper = outerRef.get();
            if (helper == null) {
                return;
            }

            final Activity activity = helper.activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 100://下载任务已创建
                    final DownloadTask task = (DownloadTask) msg.obj;
                    if (task != null) {
                        File file = new File(task.getDirectory(), task.getFileName());

                        // Installs straight away only when the task is flagged complete, the file
                        // is at least the expected size and its MD5 matches. Anything short of
                        // that restarts the download.
                        if (task.isComplete() && file.length() >= task.getFileSize()
                                && matchesMd5(file, helper.versionInfo.getFile_md5())) {
                            ImageCropper.installApk(activity, file.getAbsolutePath());//本地已经下载完成
                        } else {
                            // startDownload runs off the main thread. The follow-up 101 is sent
                            // from that worker, but the handler still processes it on its own
                            // looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager.getInstance().startDownload(task);
                                    sendEmptyMessage(101);//开始下载，切换到update download status
                                }
                            }).start();
                        }
                    } else {
                        // Without a task the flow goes straight to the download check.
                        sendEmptyMessage(101);
                    }
                    break;
                case 101:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The download check runs on a worker thread, and its boolean comes
                            // back as message 102.
                            boolean isDownloadTaskExist = DownloadManager.getInstance().isDownloaded(helper.versionInfo.getDownload());
                            Message message = new Message();
                            message.what = 102;
                            message.obj = isDownloadTaskExist;
                            sendMessage(message);
                        }
                    }).start();
                    break;
                case 102:
                    boolean isDownloadTaskExist = (boolean) msg.obj;
                    String url = helper.versionInfo.getDownload();
                    String name = activity.getString(R.string.app_name) + activity.getString(R.string.str_version_update);
                    // Starts the download service only when the URL is not already downloaded. The
                    // new task saves into the cache directory's download folder and is marked with
                    // the clientupdate MIME type.
                    if (!isDownloadTaskExist) {
                        String DownloadFolder = new File(ImageCropper.getCacheDirectory(activity), "/download").getAbsolutePath();
                        DownloadTask updateTask = new DownloadTask(url, null, name, DownloadFolder, url);
                        updateTask.setMimeType("clientupdate");
                        Intent intentservice = new Intent();
                        // Restricting the intent to this package makes it explicit, which newer
                        // Android versions require for starting services.
                        intentservice.setPackage(activity.getPackageName());
                        intentservice.setAction("com.zenvidor.hongyan.android.downloader.clientupdate");
                        intentservice.putExtra("data", updateTask);
                        ServiceUtils.startServiceCompat(activity, intentservice);
                    }
                    // ClientUpdateActivity opens in both cases and receives the force flag, the
                    // display name and the URL.
                    Intent intent = new Intent(activity, ClientUpdateActivity.class);
                    intent.putExtra("force", helper.versionInfo.getForce());
                    intent.putExtra("name", name);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    helper.updateDialog.dismiss();
                    ToastUtils.showToast(ResourceUtils.getString(R.string.str_update_loadding));
                    break;
            }
        }
    }
}
