/*
 * Hosts youth-mode dialogs in its own full-screen activity. onCreate registers the activity with
 * YouthManager and reads an action extra, and every onResume shows the dialog that action names.
 * "tip" shows a YouthTipDialog whose listener calls YouthManager's onYouthModeExit; "turnOn" shows
 * a YouthModelDialog; any other value shows nothing.
 */
package com.zenvidor.hongyan.android.function.youth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.utils.WindowUtils;

public class DelegateActivity extends AppCompatActivity {

    private String action;
    private YouthModelDialog modelDialog;
    private YouthTipDialog tipDialog;

    /**
     * Dismisses and clears only a tip dialog that is currently showing; one that exists but is
     * hidden keeps its reference.
     */
    private void dismissTipDialog() {
        if (null != tipDialog && null != tipDialog.getDialog()) {
            if (tipDialog.getDialog().isShowing()) {
                tipDialog.dismiss();
                tipDialog = null;
            }
        }
    }

    /**
     * onResume runs on every return to the activity, so the old tip dialog is dismissed first and
     * a fresh one is created each time.
     */
    private void showTipDialog() {
        dismissTipDialog();
        tipDialog = new YouthTipDialog();
        tipDialog.setListener(() -> YouthManager.getInstance().onYouthModeExit());
        tipDialog.show(getSupportFragmentManager(), "tip");
    }

    /**
     * Unlike the tip dialog, the model dialog instance is reused across resumes and is not shown
     * again while it is already visible.
     */
    private void showModelDialog() {
        if (null == modelDialog)
            modelDialog = new YouthModelDialog();
        if (null != modelDialog.getDialog() && modelDialog.getDialog().isShowing()) return;
        modelDialog.show(getSupportFragmentManager(), "youth_mode");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate, ahead of any content being attached.
        WindowUtils.setFullScreen(this);
        super.onCreate(savedInstanceState);
        YouthManager.getInstance().bindDelegateActivity(this);
        action = getIntent().getStringExtra("action");
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.equals("tip", action)) {
            showTipDialog();
        } else if (TextUtils.equals("turnOn", action)) {
            showModelDialog();
        }
    }
}
