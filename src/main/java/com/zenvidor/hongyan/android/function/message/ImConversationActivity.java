package com.zenvidor.hongyan.android.function.message;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.message.bean.AttentionEvent;
import com.zenvidor.hongyan.android.function.message.request.RelationRequest;
import com.zenvidor.hongyan.android.function.message.view.MoreOptionsPopup;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imlib.model.Conversation;

/**
 * The chat screen, opened by rong://{package}/conversation/{type}?targetId=..&title=.. (see
 * sfApplication.startConversation). It hosts ImConversationFragment under a title bar whose menu
 * opens the follow / report / block options for the partner. Notifications from the partner are
 * not shown while it is open.
 */
public class ImConversationActivity extends SystemBarTintActivity {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private boolean attended;
    private boolean blacklisted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        Uri uri = getIntent().getData();
        if (uri == null || uri.getQueryParameter("targetId") == null) {
            finish();
            return;
        }
        targetId = uri.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        chatTargetId = targetId;

        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(uri.getQueryParameter("title") == null ? targetId : uri.getQueryParameter("title"));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            actionBar.addMenuItem(R.drawable.ic_chat_room_more, R.id.menu_more);
            actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MoreOptionsPopup(ImConversationActivity.this, targetId, attended, blacklisted)
                            .show2(ImConversationActivity.this);
                }
            });
            loadRelation();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversation_container, new ImConversationFragment())
                    .commit();
        }
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Success means the partner is blacklisted; the server answers other relations with an error.
     */
    private void loadRelation() {
        new RelationRequest(targetId, new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer relation) {
                blacklisted = true;
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                blacklisted = false;
            }
        }).send();
    }

    /**
     * Follows or unfollows the partner; the server switches the current relation.
     */
    public void toggleAttention() {
        new AttentionRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String value) {
                attended = !attended;
                AttentionEvent event = new AttentionEvent();
                event.setAttention(attended);
                sfApplication.postEvent(event);
                ToastUtils.showToast(attended ? R.string.attention_success : R.string.msg_remove_attention);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showResultMessage(error);
            }
        }, targetId).put();
    }

    public void onEventMainThread(AttentionEvent event) {
        attended = event.isAttention();
    }
}
