/*
 * Downloads one file over HTTP on a background thread and resumes from whatever bytes a file of
 * the same name in the download directory already holds. doInBackground first asks the server for
 * the full length with a separate request. It then requests only the rest with a range header and
 * appends it to the file. Progress reaches onProgressUpdate through publishProgress, and the final
 * code reaches onPostExecute; both run on the main thread and hand on to the DownloadCallback.
 * pause() and cancel() set flags that the copy loop checks between reads, and status holds the
 * current state for getDownloadStatus.
 */
package com.zenvidor.hongyan.android.function.plugin.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvidor.hongyan.android.utils.storage.NetworkChecker;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * The String parameter is the URL, progress values are whole percents, and the result is one of
 * the status codes declared below.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {


    private Context context;

    private DownloadCallback callback;


    /**
     * Highest percent already passed to the callback. It starts at 0, so an update of exactly 0%
     * is never forwarded.
     */
    private int lastProgress;


    /**
     * Set from another thread by pause() and read by the copy loop only between chunks, so a pause
     * takes effect after the current read finishes.
     */
    private boolean paused = false;

    private boolean cancelled = false;
    /**
     * Returned by getDownloadStatus. PluginDownloadManager reads it to see whether a download is
     * already RUNNING.
     */
    private int status;

    public DownloadTask(Context context, DownloadCallback callback){
        this.callback = callback;
        this.context = context;

    }

    @Override
    protected Integer doInBackground(String... params) {

        InputStream is = null;
        RandomAccessFile saveFile = null;

        status = RUNNING;

        String downloadUrl = params[0];

        // The leading slash is kept, so the name can be appended straight to the directory. A URL
        // ending in /files/plugin.apk gives "/plugin.apk". PluginDownloadService.cleanupCanceled
        // builds the same path and must stay in step with this.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/"));


        String directory = NetworkChecker.getDownloadDir(context);

        File fileDir = new File(directory);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(directory + filename);
        long downloadedLength = 0;


        // The size of the existing file is the resume offset. That is only correct if the bytes
        // already on disk came from the same URL.
        if (file.exists()) {
            //如果这个文件存在，就是以前下载过的，需要计算出文件大小
            //支持断点下载
            downloadedLength = file.length();
        } else {
            //否则就是第一次下载
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadedLength = 0;

        }

        // A length of 0 stands for a failed or non-success probe request, and it ends the task as
        // FAIL before any data is fetched.
        long downloadUrlLenth = getContentLength(downloadUrl);

        if (downloadUrlLenth == 0) {
            status = FAIL;
            return FAIL;
        } else if (downloadUrlLenth == downloadedLength) {

            //已下载字节和文件总字节相等，说明已经下载完了
            status = SUCCESS;
            resultPath = file.getPath();
            return SUCCESS;
        }

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        //添加RANGE头，从已下载的位置继续下载
        builder.addHeader("RANGE", "bytes="+downloadedLength + "-");
        builder.url(downloadUrl);
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // An error status (a 404, or a 416 for a range the server cannot give) is a failure,
            // and its body is not written into the file.
            if (response != null && response.isSuccessful()) {


                is = response.body().byteStream();
                saveFile = new RandomAccessFile(file, "rw");
                // The seek is needed so that new bytes follow the old ones. Without it a resumed
                // download would overwrite the start of the file.
                saveFile.seek(downloadedLength);// 跳过已经下载的字节

                byte[] buffer = new byte[1024];
                int total = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {

                    // An early return still runs the finally block, which closes both streams. The
                    // bytes written so far stay on disk unless the pause flag leads to the delete
                    // below.
                    if (paused) {
                        return PAUSED;
                    } else if (cancelled) {
                        return CANCELED;
                    } else {
                        total += len;
                        saveFile.write(buffer, 0, len);
                        // The sum is taken in long before the cast. With 500 bytes from before,
                        // 250 read now and 1000 in total, this gives (250 + 500) * 100 / 1000 =
                        // 75.
                        int progress = (int) ((total + downloadedLength) * 100 / downloadUrlLenth);
                        publishProgress(progress);
                    }
                }


                response.body().close();
                resultPath = file.getPath();
                status = SUCCESS;
                //当返回0时就代表下载成功了
                return SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (saveFile != null) {
                    saveFile.close();
                }
                // When pause() was called, the partial file is removed, so the next run of this
                // URL starts again from byte zero.
                if (paused && file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is reached after a non-success response or an IOException.
        return FAIL;
    }

    public int getDownloadStatus(){
        return status;
    }

    /**
     * This only sets flags. The running loop stops at its next chunk, or the task finishes
     * normally if the last read is already done.
     */
    public void cancel() {
        cancelled = true;
        status = CANCELED;
    }

    /**
     * These result codes are returned by doInBackground, stored in status and switched on in
     * onPostExecute.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int CANCELED = 2;
    public static final int PAUSED = 3;
    public static final int RUNNING = 4;



    /**
     * Set only on the two success paths. On any other result it stays null.
     */
    private String resultPath;

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (callback == null) {
            return;
        }
        int progress = values[0];
        // Only increases are forwarded, so repeated or lower percents produce no callback calls.
        if (progress > lastProgress) {

            callback.onProgress(progress);
            lastProgress = progress;

        }
    }

    @Override
    protected void onPostExecute(Integer status) {

        if (callback == null) {
            return;
        }
        switch (status) {
            case SUCCESS:
                Log.i("plugin_download","download success");
                callback.onSuccess(resultPath);
                break;
            case FAIL:
                Log.i("plugin_download","download fail");
                callback.onFailed();
                break;
            case CANCELED:
                callback.onPaused();
                break;
            case PAUSED:
                callback.onCanceled();
                break;
            default:
                break;
        }
    }


    public void pause() {
        paused = true;
        status = PAUSED;
    }

    /**
     * Makes a full GET only to read the body's declared length, then closes the body without
     * reading it. It returns 0 for a non-success response or an IOException.
     */
    private long getContentLength(String downloadUrl) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(downloadUrl);
        Request request = builder.build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long lenth = response.body().contentLength();
                response.body().close();
                Log.i("plugin_download", " getContentLength contentLength is:"+lenth);
                return lenth;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
