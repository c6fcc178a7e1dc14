/*
 * Shows a dialog from the login_for_other_devices_dialog layout whose confirm button closes it and
 * restarts the app through AppRestarter.
 */
package com.zenvidor.hongyan.android.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.AppRestarter;

public class LoginOtherDeviceDialog extends Dialog {

    private Context context;

    private Button confirmButton;

    public LoginOtherDeviceDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_for_other_devices_dialog);
        confirmButton = (Button) findViewById(R.id.ikonw_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored context is cast to Activity, so the constructor must receive an
                // Activity; while that activity is finishing, a tap does nothing and the dialog
                // stays open.
                if (!((Activity) context).isFinishing()) {
                    dismiss();
                    AppRestarter.restartApp(context);
                }
            }
        });
    }
}
