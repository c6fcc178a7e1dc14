package com.zenvidor.hongyan.android.function.plugin.download;

/**
 * Progress and outcome of a plugin download; progress is in percent.
 */
public interface DownloadCallback {

    void onProgress(int progress);

    void onSuccess(String apkPath);

    void onFailed();

    void onPaused();

    void onCanceled();
}
