/*
 * Confirmation dialog whose cancel button dismisses it and whose confirm button is handled
 * entirely by the listener given to the constructor. The layout and button wiring happen in
 * onCreate, when the dialog is first shown.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;

public class PullBlackDialog2 extends BaseDialog {
    private Button cancelButton;
    private Button confirmButton;
    private View.OnClickListener confirmListener;

    public PullBlackDialog2(Context context,View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_pull_black_dialog);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        confirmButton = (Button) findViewById(R.id.suer_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PullBlackDialog2.this.dismiss();
            }
        });

        // The caller's listener is attached as is, so the dialog stays open after confirm unless
        // that listener dismisses it.
        confirmButton.setOnClickListener(this.confirmListener);
    }
}
