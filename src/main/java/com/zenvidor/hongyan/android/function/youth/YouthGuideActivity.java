/*
 * Shows a full-screen guide page that offers to turn youth mode on. The open button launches
 * YouthInputPwdActivity in turn-on mode and closes this page; the close button only closes it.
 * startGuide uses FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top of the task is reused
 * rather than stacked.
 */
package com.zenvidor.hongyan.android.function.youth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.binding.ActivityYouthModelGuideBinding;
import com.zenvidor.hongyan.android.utils.WindowUtils;

public class YouthGuideActivity extends IActivity implements View.OnClickListener {

    private ActivityYouthModelGuideBinding binding;

    public static void startGuide(Context context) {
        Intent starter = new Intent(context, YouthGuideActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        // Compares the tapped view against the binding's view references; a click from any other
        // view does nothing.
        if (v == binding.btnOpen) {
            YouthInputPwdActivity.startInputPwd(this, true);
            // Finishing after launching the password screen means pressing back there does not
            // return to this guide.
            if (!isFinishing()) finish();
        } else if (v == binding.btnClose) {
            if (!isFinishing()) finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtils.setFullScreen(this);
        WindowUtils.setStatusBarDarkMode(this, true);
        super.onCreate(savedInstanceState);
        binding = ActivityYouthModelGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnOpen.setOnClickListener(this);
        binding.btnClose.setOnClickListener(this);
    }
}
