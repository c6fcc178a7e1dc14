/*
 * Filters incoming push notifications, keeping only those meant for the logged-in user and outside
 * chat rooms, then acts on them by object name. Extension pushes are parsed from their JSON
 * payload and are either saved, turned into a posted call event, or used to turn off beauty calls.
 * A few other object names and sender "1000" are dropped, and the rest are saved through
 * MessageManager. Every path returns true, whether the message was used or discarded.
 */
package com.zenvidor.hongyan.android.application;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.pluginupdate.install.PluginInstallReporter;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.message.MessageManager;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.log.Logger;

import io.rong.imlib.model.Conversation;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceivePushMessageReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getUid())) { //账号已退出登录，丢弃推送内容
            return true;
        }
        if (!accountInfo.getUid().equals(message.getTargetId())) { //推送的不是当前用户，丢弃推送内容
            return true;
        }
        if (message.getConversationType().equals(Conversation.ConversationType.CHATROOM)) { // 丢弃聊天室消息
            return true;
        }
        // 扩展消息
        String objectName = message.getObjectName();
        // Malformed JSON, a body missing type or msgInfo, and any type other than 3, 4 or 5 all
        // fall through to the return true below, so the push is dropped.
        if (objectName.equals("HY:extention")) {
            if (!TextUtils.isEmpty(message.getPushData())) {
                try {
                    JSONObject jsonObject = new JSONObject(message.getPushData());
                    if (jsonObject.has("type") && jsonObject.has("msgInfo")) {
                        Log.i("dbg", "msgInfo is:" + jsonObject.getJSONObject("msgInfo").toString());
                        // has was already checked, and optInt gives 0 when type is not numeric,
                        // which matches no branch.
                        int msgType = jsonObject.optInt("type");
                        if (msgType == 3) {
                            MessageManager.getInstance().saveMessage(message);
                            return true;
                        } else if (msgType == 4) {
                            //有vip或者本地有未退出的通话中，不接收假音视频通话
                            if (sfApplication.appCreated && AccountManager.getInstance().getAccountInfo().isVip()) {
                                if (!PreferenceHelper.of(context, "preference_settings", 0)
                                        .getBoolean("has_upload_install_plugin_status" +
                                                AccountManager.getInstance().getAccountInfo().getUid(), false)) {
                                    PluginInstallReporter.reportPluginInstall(context);
                                }
                                return true;
                            }
                            // While a VoIP connection exists the message is ignored; otherwise it
                            // is saved and the parsed msgInfo is posted as a FakeCallValueBean
                            // event.
                            if (!VoipManager.getInstance().isConnected()) {
                                ExtentionValue.FakeCallValueBean valueBean = ExtentionValue.parseValue(jsonObject.getJSONObject("msgInfo").toString(), ExtentionValue.FakeCallValueBean.class);
                                MessageManager.getInstance().saveMessage(message);
                                sfApplication.postEvent(valueBean);
                            }
                        } else if (msgType == 5) { // 收到wakeup消息
                            Logger.log("trace", "wakeupMessage");
                            VoipCallHelper.setBeautyCallEnabled(false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // These object names are dropped without saving.
        if (objectName.equals("HY:newFansAdded")) {
            return true;
        }
        if (objectName.equals("HY:banaccount")) {
            return true;
        }
        if (objectName.equals("HY:beautylivestartmessage")) {
            return true;
        }

        if (message.getSenderId().equals("1000")) { //过滤系统消息
            return true;
        }

        // Only pushes that pass every filter above reach storage.
        MessageManager.getInstance().saveMessage(message);
        return true;
    }

    /**
     * Returns true without acting on the click.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return true;
    }
}
