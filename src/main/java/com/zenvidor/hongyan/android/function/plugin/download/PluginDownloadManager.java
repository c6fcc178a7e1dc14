/*
 * Drives a plugin APK download from the UI. download() stores the URL and expected MD5, shows a
 * progress dialog, and starts and binds PluginDownloadService; on connection it hands the service
 * this class's DownloadCallback and starts the task. On success a worker thread computes the
 * file's MD5 and posts it to VerifyHandler. The handler installs the APK when the hash matches or
 * no MD5 was given; otherwise it deletes the file and downloads once more before giving up.
 * release() unbinds and stops the service after a failure, a final mismatch or an install. A
 * single shared instance holds the context, activity, dialog and service across all these steps.
 */
package com.zenvidor.hongyan.android.function.plugin.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.CommonDialog;
import com.zenvidor.hongyan.android.function.plugin.view.EmptyDialogActivity;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ServiceUtils;
import com.zenvidor.hongyan.android.utils.crypto.digest.FileMd5Utils;
import com.zenvidor.hongyan.android.view.DownloadDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class PluginDownloadManager {

    private Context context;

    /**
     * Static, so the value survives across callers. It is set to 3 on failure and 1 on success,
     * with no meaning given here.
     */
    public static int resultCode;

    /**
     * Computed once when the class loads. The service uses this same id for its foreground
     * notification and its progress updates, so they replace one another.
     */
    public static final int notificationId = (int)System.currentTimeMillis();

    private PluginDownloadService service;

    private String url;

    private Intent serviceIntent;

    private DownloadDialog progressDialog;

    private Activity activity;

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that builds the
     * manager. That is where the MD5 result is handled.
     */
    private VerifyHandler handler = new VerifyHandler(this);

    /**
     * Counts re-downloads after an MD5 mismatch. It is reset only when startDownload binds the
     * service again, which allows one retry per binding.
     */
    private int retryCount = 0;

    private String filePath;

    private DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onFailed() {
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Releasing the service here means the next startDownload call starts and binds it
            // again.
            resultCode = 3;
            release();
            if(NetworkUtils2.isNetworkAvailable(context)){
                Intent intent = new Intent(context, EmptyDialogActivity.class);
                // The context may not be an Activity, so the new-task flag is needed to start an
                // activity from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }

        }

        @Override
        public void onPaused() {
            service.cancelDownload();
        }

        @Override
        public void onCanceled() {
            service.cleanupCanceled();
        }

        @Override
        public void onProgress(int progress) {
            if(activity == null){
                return;
            }
            if(progressDialog != null) {
                progressDialog.setProgress(progress);
                // At 100% the dialog is dismissed here, before onSuccess runs, so onSuccess
                // normally finds it already null.
                if(progress == 100){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }

        @Override
        public void onSuccess(String apkPath) {
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            resultCode = 1;
            setFilePath(apkPath);
            // The hash of the whole file is computed off the main thread, and only the resulting
            // string crosses back through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = FileMd5Utils.calculateMd5(new File(apkPath));

                    //MD5不足32位时在前面补0
                    if (!TextUtils.isEmpty(result)
                            && result.length() < 32) {

                        // Pads with leading zeros up to 32 characters. A 30-character result gets
                        // two zeros in front. An empty or null result is left as it is.
                        int num = 32 - result.length();
                        for (int t = 0; t < num; t++) {
                            result = "0" + result;
                        }
                    }

                    Message msg = Message.obtain();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }).start();

        }

    };

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private void startDownload(){

        progressDialog = new DownloadDialog(activity);
        progressDialog.show();

        // When a service is already bound, nothing new is started. A running task only triggers a
        // toast, and progress keeps flowing to the same callback.
        if(service != null){
            if(service.getDownloadTask().getDownloadStatus() == DownloadTask.RUNNING){
                Toast.makeText(context, ResourceUtils.getString2(R.string.str_download_call_plugin), Toast.LENGTH_SHORT).show();
            }
        }else {
            retryCount = 0;
            serviceIntent = new Intent(context, PluginDownloadService.class);
            // The service is both started and bound, so it keeps running when the binding is
            // dropped; release() therefore calls both unbindService and stopService.
            ServiceUtils.startServiceCompat(context, serviceIntent);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            PluginDownloadService.LocalBinder binder = (PluginDownloadService.LocalBinder) service;
            PluginDownloadManager.this.service = binder.getService();
            // The callback must be set before startDownload, because the service creates a task
            // only when a callback is present.
            PluginDownloadManager.this.service.setCallback(callback);

            // A task left from an earlier session is not restarted here.
            if (PluginDownloadManager.this.service.getDownloadTask() == null) {
                PluginDownloadManager.this.service.startDownload(url);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            service = null;

        }
    };

    private PluginDownloadManager(Context context) {
        this.context = context;
    }



    public static PluginDownloadManager instance;

    public String getExpectedMd5() {
        return expectedMd5;
    }

    public void setExpectedMd5(String expectedMd5) {
        this.expectedMd5 = expectedMd5;
    }

    private String expectedMd5;

    /**
     * The first caller's context is kept for the life of the process, and later context arguments
     * are ignored.
     */
    public static PluginDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginDownloadManager.class) {
                if (instance == null) {
                    instance = new PluginDownloadManager(context);
                }
            }
        }
        return instance;
    }

    public void download(Activity activity,String downloadUrl,String md5) {

        this.activity = activity;

        // An empty MD5 is stored as null, and VerifyHandler then installs without checking.
        if(!TextUtils.isEmpty(md5)){

            setExpectedMd5(md5);
        }else {
            setExpectedMd5(null);
        }
        // The activity and MD5 are already recorded when an empty URL returns here.
        if(TextUtils.isEmpty(downloadUrl)){
            return;
        }
        url = downloadUrl;

        startDownload();
    }

    public void showDownloadFailDialog(Activity mActivity){

        CommonDialog dialog = new CommonDialog(mActivity);

        dialog.setTitle(context.getResources().getString(R.string.dialog_title_is_wifi));
        dialog.setDescription(context.getResources().getString(R.string.dialog_desc_download_fail));

        dialog.setCancelButton(context.getResources().getString(R.string.dialog_cancel_is_wifi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOkButton(context.getResources().getString(R.string.dialog_confirm_is_wifi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               dialog.dismiss();
               startDownload();

            }

        });

        // The dialog is dismissed on either button, so this listener always finishes the activity
        // passed in, including after the OK button restarts the download.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mActivity!=null){
                    mActivity.finish();
                }

            }
        });

        dialog.show();

    }

    public static void installApk(Context contexts, String apkFile) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK is passed to the system installer as a plain file URI with the package-archive
        // MIME type.
        intent.setDataAndType(Uri.parse("file://" + apkFile),
                "application/vnd.android.package-archive");
        contexts.startActivity(intent);
    }

    private void release(){


        if(serviceConnection != null){
            context.unbindService(serviceConnection);
        }
        // The service is stopped as well as unbound, because it was also started with
        // startServiceCompat.
        if(serviceIntent != null){
            context.stopService(serviceIntent);
        }
        if(service != null){
            service = null;
        }
    }

    static class VerifyHandler extends Handler{
        /**
         * A weak reference lets pending messages avoid keeping the manager alive. A message that
         * arrives after the manager has been collected is ignored.
         */
        private WeakReference<PluginDownloadManager> weakReference;

        public VerifyHandler(PluginDownloadManager manager){
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PluginDownloadManager manager = weakReference.get();
            if(manager == null){
                return;
            }

            String md5 = (String) msg.obj;
            // The hashes are compared without regard to case, so upper-case hex from the server
            // matches lower-case output from the digest.
            if(!TextUtils.isEmpty(manager.getExpectedMd5())){
                if(manager.getExpectedMd5().equalsIgnoreCase(md5)){
                    //安装

                    manager.service.reset();
                    manager.release();
                    installApk(manager.context, manager.filePath);

                }else {
                    //释放service之后，重新下载
                    manager.service.reset();
                    if(manager.retryCount >= 1){
                        manager.release();
                        Toast.makeText(manager.context, ResourceUtils.getString2(R.string.str_download_fail), Toast.LENGTH_SHORT).show();
                    }else {
                        // The mismatched file is deleted first. Otherwise DownloadTask would see a
                        // complete-length file and report success without downloading.
                        File file = new File(manager.filePath);
                        if(file.exists()){
                            file.delete();
                        }
                        manager.service.setCallback(manager.callback);
                        manager.service.startDownload(manager.url);
                        manager.retryCount++;
                    }
                }
            }else {
                //直接安装
                manager.service.reset();
                manager.release();
                installApk(manager.context, manager.filePath);
            }
        }
    }
}
