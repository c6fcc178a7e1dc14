/*
 * Shows the account unregistration notice with cancel and confirm choices. Cancel closes the
 * screen. Confirm opens a CommonDialog2 whose positive button starts a private chat with target
 * "1000" and then closes the screen; its negative button gets no listener.
 */
package com.zenvidor.hongyan.android.function.mine.setting.accountsafe;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.view.CommonDialog2;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imlib.model.Conversation;

public class UnregisterAccountActivity extends SystemBarTintActivity implements View.OnClickListener{

    private SimpleActionBar actionBar;
    private TextView  cancelText,confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister_account);
        initViews();
    }

    public void initViews() {
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        cancelText = (TextView) findViewById(R.id.tvCancel);
        confirmText = (TextView) findViewById(R.id.tvConfirm);

        actionBar.setBackgroundColor(getResources().getColor(R.color.white));
        actionBar.setTitle(R.string.unregister_account);

        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    private void showUnregisterDialog(){
        CommonDialog2.CommonDialogBuilder builder = new CommonDialog2.CommonDialogBuilder(UnregisterAccountActivity.this);
        builder.setTitle(getString(R.string.unregister_account));
        // LinkMovementMethod makes any links in the dialog text respond to taps.
        builder.setContent(getString(R.string.unregister_confirm_dialog_content), LinkMovementMethod.getInstance());
        // A null listener means the negative button runs no code of this class; the cast gives the
        // null argument the OnButtonClickListener type.
        builder.setNegativeButton(getString(R.string.unregister_cancel), (CommonDialog2.OnButtonClickListener) null);
        builder.setPositiveButton(getString(R.string.unregister_contact_customer_service), new CommonDialog2.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                // Opens the chat through sfApplication.startConversation, titled with the
                // little_secretary string. Then finish removes this page, so leaving the chat does
                // not land on it again.
                sfApplication.getInstance().startConversation(UnregisterAccountActivity.this, Conversation.ConversationType.PRIVATE, "1000", getString(R.string.little_secretary));
                finish();
            }
        });
        builder.build().show();
    }

    @Override
    public void onClick(View v) {
        // Only the two text views use this listener; any other id matches no case and does
        // nothing.
        switch (v.getId()){
            case R.id.tvCancel:
                finish();break;
            case R.id.tvConfirm:
                showUnregisterDialog();
                break;
        }
    }

}
