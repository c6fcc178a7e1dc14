/*
 * Lets the user type and submit feedback. The title bar's submit item sends the text with
 * FeedbackRequest. On success it shows a toast, sends the same text as a private RongIM message to
 * the id "1000", and closes the screen. The input hides its hint while focused and restores it
 * from the view tag when focus leaves.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.request.FeedbackRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class UserFeedbackActivity extends SystemBarTintActivity {


    private EditText feedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_callback);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregisterBus(this);
    }

    private void initView() {

        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.title_user_callback);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The menu item gets id menu_complete. The click listener registered next handles it.
        titleBar.addMenuText(getString(R.string.title_submit), R.id.menu_complete, R.color.primary_text_color);
        titleBar
                .setOnMenuItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only exactly empty text is rejected. Whitespace-only input is submitted.
                        if (feedbackEditText.getText().toString().equals("")) {
                            ToastUtils.showToast(R.string.msg_input_feedback);
                            return;
                        }

                        // The text is read again here, so what was checked above is what is sent.
                        new FeedbackRequest(feedbackEditText.getText().toString(), new SecureRequest.ResponseListener() {
                            @Override
                            public void onError(ErrorCollector error) {
                                ToastUtils.showToast(error.getMessage());
                            }

                            @Override
                            public void onSuccess(Object entity) {
                                ToastUtils.showToast(R.string.msg_feedback_success);
                                // Runs before finish() and reads the same edit text, so the
                                // message matches the submitted feedback.
                                sendFeedbackMessage();
                                finish();
                            }
                        }).submit();
                    }
                });

        // Looked up after the menu listener is registered. This is fine because that listener
        // reads it only on click.
        feedbackEditText = (EditText) findViewById(R.id.et_user_callback);

        feedbackEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The hint is stored in the tag on focus. The later blur branch reads it
                        // back, which relies on focus always coming before blur.
                        if (hasFocus) {
                            String hint = feedbackEditText.getHint().toString();
                            feedbackEditText.setTag(hint);
                            feedbackEditText.setHint("");
                        } else {
                            String tag = feedbackEditText.getTag().toString();
                            feedbackEditText.setHint(tag);
                        }
                    }
                });
    }

    private void sendFeedbackMessage(){
        // Sent only when a RongIM instance exists. The callbacks are empty, so a failed send is
        // neither reported nor retried.
        if(RongIM.getInstance() != null){
            TextMessage message = new TextMessage(feedbackEditText.getText().toString());
            // Private conversation with target id "1000", wrapping the feedback text.
            Message imMessage = Message.obtain("1000", Conversation.ConversationType.PRIVATE, message);
            RongIM.getInstance()
                    .sendMessage(imMessage, null, null,
                            new IRongCallback.ISendMediaMessageCallback() {

                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onProgress(Message message, int i) {

                                }

                                @Override
                                public void onCanceled(Message message) {

                                }
                            });
        }
    }
}
