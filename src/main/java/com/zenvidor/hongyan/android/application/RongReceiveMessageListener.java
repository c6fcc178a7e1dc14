/*
 * Handles every message the Rong client delivers. It first counts text, image and voice messages
 * per sender in the local database, then routes the message by conversation type, content class
 * and object name to the event bus, account state, call control, chat room state and message
 * storage. onReceived checks in a fixed order and several branches return early, so a later check
 * only sees messages the earlier ones let through. Non-chat-room messages that survive to the end
 * are saved only when they close their batch and are not from sender "1000".
 */
package com.zenvidor.hongyan.android.application;

import android.database.Cursor;
import android.util.Log;

import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.common.MessageHolder;
import com.zenvidor.hongyan.android.common.MessageListener;
import com.zenvidor.hongyan.android.common.SystemMessageHolder;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.DbInsertCallback;
import com.zenvidor.hongyan.android.db.MessageRecordManager;
import com.zenvidor.hongyan.android.db.OperationType;
import com.zenvidor.hongyan.android.db.QueryCallback;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.MessageManager;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyCallInvitationMessage;
import com.zenvidor.hongyan.android.function.message.provide.CallInvitationMessage;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.LiftBanMessage;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeMessage;
import com.zenvidor.hongyan.android.function.message.model.MessageRecord;
import com.zenvidor.hongyan.android.function.mine.message.FansCountEvent;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.message.FamilyBadgeUpgradeMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopePrepareMessage;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    /**
     * Counts received text, image and voice messages per current user and sender. The query
     * callback reads receive_count from each matching row and writes back that value plus one, so
     * a stored 4 becomes 5. With no row, insertCounts creates one with 1 as its second count.
     * Other content types are not counted.
     */
    private void updateReceiveCount(Message message) {
        if (message.getContent() instanceof TextMessage
                || message.getContent() instanceof ImageMessage
                || message.getContent() instanceof VoiceMessage
                ) {
            BeautyRecordDb beautyRecordDb = sfApplication.getInstance().database;
            final String senderId = message.getSenderUserId();
            final String uid = AccountManager.getInstance().getAccountInfo().getUid();
            beautyRecordDb.queryRecord(uid, senderId, new QueryCallback() {
                @Override
                public void onQueryResult(Cursor cursor) {
                    // A null cursor and an empty cursor both mean the sender has no row yet.
                    if (cursor != null && cursor.getCount() != 0) {
                        try {
                            while (cursor.moveToNext()) {
                                int receiveCount = cursor.getInt(cursor.getColumnIndex("receive_count"));
                                receiveCount++;
                                beautyRecordDb.updateReceiveCount(uid, senderId, receiveCount, new DbInsertCallback() {
                                    @Override
                                    public void onResult(OperationType type, long id) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            cursor.close();
                        } finally {
                            cursor.close();
                        }
                    } else {
                        beautyRecordDb.insertCounts(uid, senderId, 0, 1, 0, null);
                    }
                }
            });
        }

    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Logging and counting happen before any filtering, so even messages dropped below are
        // counted.
        Log.i("dbg", "收到消息 message:" + message.getContent().toString() + ",conversationType:" + message.getConversationType());
        updateReceiveCount(message);
        // Live-start messages stop here, after counting and before any other handling.
        if (message.getObjectName().equals("HY:beautylivestartmessage")) {
            return true;
        }

        // System messages and private HY:callGift messages are posted wrapped in holders and then
        // continue through the later checks.
        if (message.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
            SystemMessageHolder messageHolder = new SystemMessageHolder();
            messageHolder.setMessage(message);
            sfApplication.postEvent(messageHolder);
        }

        if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                && message.getObjectName().equals("HY:callGift")) {
            MessageHolder messageHolder = new MessageHolder();
            messageHolder.setMessage(message);
            sfApplication.postEvent(messageHolder);
        }

        // Both invitation types replace the stored record for the current user and the message
        // target, passing 1 and the invitation's call type.
        if (message.getContent() instanceof CallInvitationMessage) {
            CallInvitationMessage invitationMessage = (CallInvitationMessage) message.getContent();
            MessageRecordManager.getInstance().replaceRecord(AccountManager.getInstance().getAccountInfo().getUid(), message.getTargetId(), 1,
                    invitationMessage.getCallType());
        }

        if (message.getContent() instanceof BeautyCallInvitationMessage) {
            BeautyCallInvitationMessage invitationMessage = (BeautyCallInvitationMessage) message.getContent();
            MessageRecordManager.getInstance().replaceRecord(AccountManager.getInstance().getAccountInfo().getUid(), message.getTargetId(), 1,
                    invitationMessage.getCallType());
        }
        // The account level is updated before the upgrade event is posted, so the level is already
        // set when the event goes out.
        if (message.getContent() instanceof UpgradeMessage) {
            UpgradeMessage upgradeMessage = (UpgradeMessage) message.getContent();
            AccountManager.getInstance().setLevel(upgradeMessage.getLevel());
            sfApplication.postEvent(upgradeMessage);

        } else if (message.getContent() instanceof LiftBanMessage) {
            // A lift-ban message is delivered inside a MessageListener that has already received
            // it, and processing continues.
            MessageListener messageListener = new MessageListener();
            messageListener.onMessage(message);
            sfApplication.postEvent(messageListener);
        } else if (message.getContent() instanceof BanaccountMessage) {
            // A ban message is posted and ends processing.
            sfApplication.postEvent((BanaccountMessage) message.getContent());
            return true;
        }
        if (message.getObjectName().equals("HY:newFansAdded")) {
            // Each new-fan message adds one to new_fans_num, for example 2 becomes 3, and the
            // change is applied before FansCountEvent is posted and the message consumed.
            sfApplication.getInstance().preferences.putInt("new_fans_num", sfApplication.getInstance().preferences.getInt("new_fans_num", 0) + 1);
            sfApplication.getInstance().preferences.apply();
            sfApplication.postEvent(new FansCountEvent());
            return true;
        }

        //扩展消息
        if (message.getObjectName().equals("HY:extention")) {
            // The cast relies on every HY:extention message carrying ExtentionMessage content;
            // types not handled below are consumed silently, since this block always returns true.
            ExtentionMessage extentionMessage = (ExtentionMessage) message.getContent();
            // Type 2 marks the account as svip; types 3 and 9 are stored, while 4, 10 and 12 are
            // parsed from msgInfo and posted as events.
            if (extentionMessage.getType() == 2) {
                AccountManager.getInstance().setSvip(1);

            } else if (extentionMessage.getType() == 3 || extentionMessage.getType() == 9) {
                Log.i("dbg", "MyReceiver....");
                MessageManager.getInstance().saveMessage(message);
            } else if (extentionMessage.getType() == 4) {
                ExtentionValue.FakeCallValueBean valueBean = ExtentionValue.parseValue(extentionMessage.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                sfApplication.postEvent(valueBean);
            } else if (extentionMessage.getType() == 6) {
                // Type 6 ends a call using the channel id, channel time and reason taken from
                // msgInfo.
                ExtentionValue.ForceEndCallValueBean valueBean = ExtentionValue.parseValue(extentionMessage.getMsgInfo(), ExtentionValue.ForceEndCallValueBean.class);
                VoipCallHelper.forceCloseCall(sfApplication.getContext(), valueBean.getChannelID(), valueBean.getChannelTime(), valueBean.getReason());
            } else if (extentionMessage.getType() == 5) { //收到wakeup消息
                // A wakeup turns beauty calls off only while RTM is not logged in; when RTM is
                // logged in it changes nothing.
                if (!VoipManager.getInstance().isRtmLoggedIn()) {
                    VoipCallHelper.setBeautyCallEnabled(false);
                }
            } else if (extentionMessage.getType() == 8) {
                HangupMessageBean hangupMessageBean = new Gson().fromJson(extentionMessage.getMsgInfo(), HangupMessageBean.class);
                // A hangup notice ends the current call as a remote hangup only when its reason is
                // REASON_HANGUP and its channel name equals the active call's; with no active
                // call, or for another channel, it is ignored.
                if (hangupMessageBean.getReason() == HangupMessageBean.REASON_HANGUP &&
                        VoipManager.getInstance().getCallBean() != null &&
                        VoipManager.getInstance().getCallBean().getChannel_name().equals(hangupMessageBean.getChannel_name())) {
                    CallProxy.getInstance().onCallDisconnected(CallEndReason.REMOTE_HANGUP);
                }
            } else if (extentionMessage.getType() == 10) {
                ExtentionValue.VipTipsValueBean valueBean = ExtentionValue.parseValue(extentionMessage.getMsgInfo(), ExtentionValue.VipTipsValueBean.class);
                sfApplication.postEvent(valueBean);
            } else if (extentionMessage.getType() == 12) {
                // The TypeToken gives Gson the VoipBean type to build from msgInfo.
                VoipBean voipBean = new Gson().fromJson(extentionMessage.getMsgInfo(), new TypeToken<VoipBean>() {
                }.getType());
                sfApplication.postEvent(voipBean);
            }
            return true;
        }
        if (message.getContent() instanceof RedEnvelopePrepareMessage) {
            RedEnvelopePrepareMessage redEnvelopePrepareMessage = (RedEnvelopePrepareMessage) message.getContent();
            ChatRoomDetailBean detailBean = ChatRoomManager.getInstance().getRoomDetail();
            // The room detail is updated only when a room is open and its id matches the
            // envelope's room id.
            if (detailBean != null && detailBean.getRoom_id() == redEnvelopePrepareMessage.getRoomID()) {
                detailBean.setAct_end_time(redEnvelopePrepareMessage.getEndTime());
                detailBean.setAct_start_time(redEnvelopePrepareMessage.getStartTime());
                detailBean.setAct_id(redEnvelopePrepareMessage.getRedEnvelopeID());
                detailBean.setAct_owner_nickname(redEnvelopePrepareMessage.getGiverName());
                detailBean.setAct_owner_avatar(redEnvelopePrepareMessage.getHeader());
            }
            // The posted record reuses MessageRecord fields: type holds the start time, peerId the
            // giver name, count the envelope id, index the room id and content the room name.
            MessageRecord record = new MessageRecord();
            record.type = redEnvelopePrepareMessage.getStartTime();
            redEnvelopePrepareMessage.getEndTime();
            record.peerId = redEnvelopePrepareMessage.getGiverName();
            redEnvelopePrepareMessage.getHeader();
            record.count = redEnvelopePrepareMessage.getRedEnvelopeID();
            record.index = redEnvelopePrepareMessage.getRoomID();
            record.content = redEnvelopePrepareMessage.getRoomName();
            sfApplication.postEvent(record);
        }
        // Red envelope and family badge messages reach ChatRoomManager whatever their conversation
        // type, and such messages are never saved through MessageManager here.
        if (message.getConversationType().equals(Conversation.ConversationType.CHATROOM)
                || message.getContent() instanceof RedEnvelopePrepareMessage
                || message.getContent() instanceof FamilyBadgeUpgradeMessage) {
            MessageHolder messageHolder = new MessageHolder();
            messageHolder.setMessage(message);
            ChatRoomManager.getInstance().onMessageReceived(messageHolder);
        } else {
            // left counts the messages still queued in this delivery, so only the last one is
            // saved: with three queued, the calls with left 2 and 1 return early and only left 0
            // continues.
            if (left > 0) {
                return true;
            }

            if (message.getSenderUserId().equals("1000")) { //过滤系统消息
                return true;
            }
            MessageManager.getInstance().saveMessage(message);
        }
        return true;
    }

}
