/*
 * Lets the user report a target by picking one reason and optionally typing a note. start, or
 * launch, which only forwards to it, puts the target id into the intent, and onCreate reads it
 * back before wiring the title bar and the submit button. submit sends the reason's label and the
 * note through ReportRequest. On success it posts a DetailEvent of type 8 and closes the screen.
 * On error it re-enables the button and shows the error. The button stays disabled while a request
 * is in flight, so a double tap sends one report.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.bean.DetailEvent;
import com.zenvidor.hongyan.android.function.detail.request.ReportRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * 举报：选一个原因，可附说明，提交后发出 type 8 的 DetailEvent
 */
public class ReportActivity extends SystemBarTintActivity {

    private static final String EXTRA_TARGET_ID = "report_target_id";

    private String targetId;
    private RadioGroup reasonGroup;
    private EditText contentEdit;
    private View submitButton;

    public static void start(Context context, String targetId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String targetId) {
        start(context, targetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Null if the activity was started without the extra; it is passed on to ReportRequest as
        // is.
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);

        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_report);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reasonGroup = (RadioGroup) findViewById(R.id.rg_report_reason);
        contentEdit = (EditText) findViewById(R.id.et_report_content);
        submitButton = findViewById(R.id.btn_report_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view and
        // returns null, and the next check turns that into a prompt.
        RadioButton checked = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtils.showToast(R.string.msg_choose_report_reason);
            return;
        }
        // Only onError turns the button back on, because success finishes the activity.
        submitButton.setEnabled(false);
        // The reason is sent as the button's visible text, not its id, so renaming a label changes
        // what the server receives.
        new ReportRequest(targetId, checked.getText().toString(), contentEdit.getText().toString(),
                new SecureRequest.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        DetailEvent event = new DetailEvent();
                        event.type = 8;
                        event.flag = false;
                        // Posted before finish, so the event goes out even though this screen
                        // closes right after.
                        sfApplication.postEvent(event);
                        finish();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        submitButton.setEnabled(true);
                        ToastUtils.showResultMessage(error);
                    }
                }).post();
    }
}
