/*
 * Chat screen for one conversation, whose target and type come from the intent's data URI. For
 * private chats it loads whether the partner is blacklisted, and the title bar menu passes that
 * flag with the follow state to MoreOptionsPopup. It also installs an app-wide send listener and
 * registers this activity on the IM kit's event bus, so sent and received messages to or from this
 * partner feed the intimacy tracker. onDestroy undoes exactly what startIntimacy set up.
 * toggleAttention and the AttentionEvent handler keep the follow flag current.
 */
package com.zenvidor.hongyan.android.function.message;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.RongListenerHolder;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.message.bean.AttentionEvent;
import com.zenvidor.hongyan.android.function.message.helper.BeautyEntryUploader;
import com.zenvidor.hongyan.android.function.message.helper.BeautyReplyHelper;
import com.zenvidor.hongyan.android.function.message.helper.QinmiLevelTracker;
import com.zenvidor.hongyan.android.function.message.helper.UserClickUploader;
import com.zenvidor.hongyan.android.function.message.request.RelationRequest;
import com.zenvidor.hongyan.android.function.message.view.MoreOptionsPopup;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The chat screen, opened by rong://{package}/conversation/{type}?targetId=..&title=.. (see
 * sfApplication.startConversation). It hosts ImConversationFragment under a title bar whose menu
 * opens the follow / report / block options for the partner. Notifications from the partner are
 * not shown while it is open. A private chat shows the intimacy level (QinmiLevelTracker counts what
 * is sent and received here); a user's chat with a host records the visit (UserClickUploader) and
 * starts the no-reply tip (BeautyReplyHelper) with the first message sent.
 */
public class ImConversationActivity extends SystemBarTintActivity {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private boolean attended;
    private boolean blacklisted;
    private QinmiLevelTracker qinmiTracker;
    private UserClickUploader clickUploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        Uri uri = getIntent().getData();
        // Without a target the screen closes at once. qinmiTracker and clickUploader stay null, so
        // onDestroy skips all teardown.
        if (uri == null || uri.getQueryParameter("targetId") == null) {
            finish();
            return;
        }
        targetId = uri.getQueryParameter("targetId");
        // The URI's last path segment is the {type} part and selects the conversation type.
        conversationType = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        chatTargetId = targetId;

        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        // With no title parameter, the bar shows the raw target id.
        actionBar.setTitle(uri.getQueryParameter("title") == null ? targetId : uri.getQueryParameter("title"));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only private chats get the options menu, the relation lookup and the intimacy tracking.
        // Group or system conversations skip all three.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            actionBar.addMenuItem(R.drawable.ic_chat_room_more, R.id.menu_more);
            actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup receives the flags as they are at tap time. Until loadRelation
                    // answers, blacklisted is still its default false.
                    new MoreOptionsPopup(ImConversationActivity.this, targetId, attended, blacklisted)
                            .show2(ImConversationActivity.this);
                }
            });
            loadRelation();
            startIntimacy((ImageView) findViewById(R.id.iv_qinmi_level));
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversation_container, new ImConversationFragment())
                    .commit();
        }
    }

    private void startIntimacy(final ImageView levelIcon) {
        final String selfUid = AccountManager.getInstance().getAccountInfo().getUid();
        // A role of 0 marks the current account as a user rather than a host. Only such a user
        // gets the visit upload and the reply tip.
        final boolean userWithHost = AccountManager.getInstance().getAccountInfo().getRole() == 0;
        final IntimacyTipPopup tipPopup = new IntimacyTipPopup(this);
        qinmiTracker = new QinmiLevelTracker(this, selfUid, targetId, new QinmiLevelTracker.ResultListener() {
            @Override
            public void onSuccess() {
                // The success callback can arrive after the user has left. Showing a popup on a
                // finishing activity has no window to attach to.
                if (!isFinishing()) {
                    tipPopup.show(levelIcon);
                }
            }

            @Override
            public void onFail() {
            }
        });
        qinmiTracker.setLevelIcon(levelIcon);
        if (userWithHost) {
            clickUploader = new UserClickUploader(this, targetId);
            BeautyEntryUploader.getInstance().start();
        }
        // This replaces the listener held in RongListenerHolder, which the kit reaches through a
        // proxy. Only this screen sees sends while it is open, and onDestroy clears it.
        RongListenerHolder.setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
                // A null error code means the send succeeded. The target check drops messages sent
                // to other conversations through the same shared listener.
                if (errorCode == null && targetId.equals(message.getTargetId())) {
                    qinmiTracker.onMessage(message);
                    if (userWithHost) {
                        EventBus bus = RongContext.getInstance().getEventBus();
                        // BeautyReplyHelper is registered lazily on the first successful send. The
                        // check stops later sends from registering it a second time.
                        if (!bus.isRegistered(BeautyReplyHelper.getInstance())) {
                            bus.register(BeautyReplyHelper.getInstance());
                        }
                        BeautyReplyHelper.getInstance().onIncomingMessage(targetId);
                    }
                }
                return false;
            }
        });
        // Registration routes both onEventMainThread methods: received messages and AttentionEvent
        // updates.
        RongContext.getInstance().getEventBus().register(this);
    }

    /** On the IM kit's bus: a message from the partner counts as received. */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        // Only messages whose sender is this partner count toward the received total. Messages
        // from other chats are ignored.
        if (targetId.equals(event.getMessage().getSenderUserId())) {
            qinmiTracker.incrementReceiveCount();
        }
    }

    @Override
    protected void onDestroy() {
        // qinmiTracker is non-null only once startIntimacy has run, so the bus registration and
        // the send listener are undone only when they were set.
        if (qinmiTracker != null) {
            RongContext.getInstance().getEventBus().unregister(this);
            RongListenerHolder.setSendMessageListener(null);
            qinmiTracker.release();
        }
        if (clickUploader != null) {
            // The visit is uploaded when the screen closes.
            clickUploader.flush();
        }
        super.onDestroy();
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
                // Any successful answer, whatever relation value it carries, marks the partner as
                // blacklisted. An error answer clears the flag.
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
                // The local flag flips only after the server accepts the request. For example,
                // false becomes true and the toast reads attention_success. A failed request
                // leaves the flag unchanged.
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
        // The follow flag follows AttentionEvent changes, so the next menu tap passes the current
        // state to the popup.
        attended = event.isAttention();
    }
}
