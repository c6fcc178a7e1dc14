/*
 * Polls DownloadManager every 500 ms on the main thread for the task keyed by the "url" extra, and
 * mirrors it in a progress bar and status text. Polling ends when the task completes or fails,
 * showing an install button or a failure message. onDestroy removes any queued poll.
 */
package com.zenvidor.hongyan.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.download.manager.DownloadManager;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.utils.ImageCropper;

import java.io.File;

/**
 * Shows the download of a new app version (started through DownloadService before this opens)
 * and offers to install it once complete. Extras: "name", "url" and "force" (1: the update is
 * required, so leaving this screen closes the app).
 */
public class ClientUpdateActivity extends IActivity {

    private static final long REFRESH_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private boolean force;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView installButton;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_update);
        url = getIntent().getStringExtra("url");
        // A missing extra reads as 0, so the update is optional unless the extra is exactly 1.
        force = getIntent().getIntExtra("force", 0) == 1;
        ((TextView) findViewById(R.id.tv_update_name)).setText(getIntent().getStringExtra("name"));
        statusText = (TextView) findViewById(R.id.tv_update_status);
        progressBar = (ProgressBar) findViewById(R.id.pb_update);
        progressBar.setMax(100);
        installButton = (TextView) findViewById(R.id.btn_update_install);
        installButton.setVisibility(View.GONE);
        refreshProgress();
    }

    private void refreshProgress() {
        // With no url there is never a task, so the loading text stays and polling continues.
        DownloadTask task = url == null ? null : DownloadManager.getInstance().getTask(url);
        if (task == null) {
            statusText.setText(R.string.str_update_loadding);
        } else if (task.isComplete()) {
            progressBar.setProgress(100);
            statusText.setText(R.string.str_update_complete);
            final String path = new File(task.getDirectory(), task.getFileName()).getAbsolutePath();
            installButton.setVisibility(View.VISIBLE);
            // The listener is set once, because the complete branch returns without posting
            // another poll.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageCropper.installApk(ClientUpdateActivity.this, path);
                }
            });
            return;
        } else if (task.isFailed()) {
            statusText.setText(R.string.str_update_failed);
            return;
        } else {
            int size = task.getFileSize();
            // Multiplying as a long keeps large files from overflowing int: 150,000,000 of
            // 300,000,000 bytes gives 50; a size of 0 shows 0 instead of dividing by zero.
            int percent = size > 0 ? (int) (task.getCurrentLength() * 100L / size) : 0;
            progressBar.setProgress(percent);
            statusText.setText(getString(R.string.str_update_progress, percent));
        }
        // Reached only with no task or a running one.
        handler.postDelayed(refresher, REFRESH_INTERVAL);
    }

    @Override
    public void onBackPressed() {
        // finishAll(true) finishes every activity and kills the process, so backing out of a
        // required update closes the app.
        if (force) {
            // A required update cannot be skipped.
            ActivityStack.getInstance().finishAll(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refresher);
        super.onDestroy();
    }
}
