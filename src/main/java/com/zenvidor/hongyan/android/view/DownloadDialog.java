/*
 * Dialog holding one progress bar whose layout is set and bar found in the constructor, so
 * setProgress works right after construction.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

/**
 * Name: DownloadDialog
 * Description: 下载对话框
 */
public class DownloadDialog extends BaseDialog {
    private ProgressBar progressBar;

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.download_dialog);
        initProgressBar();
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a maximum of 100, callers pass progress as a percentage.
        progressBar.setMax(100);
    }

    public void setProgress(int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
    }
}
