package com.zenvidor.hongyan.android.utils.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.NotifyReceiver;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.SystemMessageActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.utils.MessageTextUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that posts one notification per sender and keeps their ids for later
 * cancellation.
 */
public class NotificationHelper {

    private static NotificationHelper instance;
    private Context context;

    private List<Integer> notificationIds = new ArrayList<>();

    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    private boolean soundEnabled;

    private NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initBuilder(context);
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept. Every call re-reads "push2sound" (default
     * true), so a changed setting applies to the next notification.
     */
    public static NotificationHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (NotificationHelper.class) {
                if (null == instance) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        instance.soundEnabled = PreferenceHelper.getInstance(context).getBoolean("push2sound", true);
        return instance;
    }

    private void initBuilder(Context context) {
        // One builder is reused for every notification. A field not set in a call keeps the value
        // from an earlier call.
        builder = new NotificationCompat.Builder(context);

    }

    /**
     * Cancels the tracked ids but keeps the list; clearNotifications also empties it.
     */
    public void cancelNotifications() {
        for (Integer notId : notificationIds) {
            notificationManager.cancel(notId);
        }
    }

    public void clearNotifications() {
        if (notificationIds.size() > 0) {
            for (int i = 0; i < notificationIds.size(); i++) {
                int notifyId = notificationIds.get(i);
                notificationManager.cancel(notifyId);
            }
            notificationIds.clear();
        }
    }

    public void showMessage(Message message, UserInfo userInfo) {
        //封装参数
        String sendUserId = message.getSenderUserId();
        String title = sendUserId;
        if (userInfo != null && userInfo.getName() != null) {
            title = userInfo.getName();
        }
        String text = MessageTextUtils.getMessageText(message);
        String type;


        ExtentionMessage extentionMessage = null;

        boolean isExtentionMessage = false;

        // Only ExtentionMessage content is handed on as an extension.
        if (message.getContent() instanceof ExtentionMessage) {
            extentionMessage = (ExtentionMessage) message.getContent();
            isExtentionMessage = true;
        }

        type = message.getConversationType().getName().toLowerCase();


        showNotification(message.getSenderUserId(), title, text, type, userInfo != null ? userInfo.getPortraitUri().toString() : "", message.getReceivedTime(), isExtentionMessage, extentionMessage);
    }

    public void showPushMessage(PushNotificationMessage message, UserInfo userInfo) {
        //封装参数
        String sendUserId = message.getSenderId();
        String title = sendUserId;
        if (userInfo != null && userInfo.getName() != null) {
            title = userInfo.getName();
        }
        String text = MessageTextUtils.getPushNotificationText(message);
        String type;


        ExtentionMessage extentionMessage = null;

        boolean isExtentionMessage = false;

        // The extension flag depends only on the object name. extentionMessage stays null when
        // pushData is empty, lacks "type" or "msgInfo", or fails to parse.
        if (message.getObjectName().equals("HY:extention")) {
            if (!TextUtils.isEmpty(message.getPushData())) {
                try {
                    JSONObject pushJson = new JSONObject(message.getPushData());
                    if (pushJson.has("type") && pushJson.has("msgInfo")) {
                        int extentionType = pushJson.optInt("type");
                        JSONObject msgInfoJson = pushJson.getJSONObject("msgInfo");
                        extentionMessage = new ExtentionMessage(extentionType, msgInfoJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isExtentionMessage = true;
        }

        type = message.getConversationType().getName().toLowerCase();


        showNotification(message.getSenderId(), title, text, type, userInfo != null ? userInfo.getPortraitUri().toString() : "", message.getReceivedTime(), isExtentionMessage, extentionMessage);
    }


    private void showNotification(final String targetId, final String title, final String text, final String type, final String url, final long receivedTime, final boolean isExtentionMessage, final ExtentionMessage extentionMessage) {
        NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // All of the app's notifications are removed first, so only the newest one stays visible.
        notificationManager.cancelAll();
        Log.i("NotifyDebug", "sendUserId:" + targetId + " isExtentionMessage：" + isExtentionMessage);

        Intent intent = new Intent(context, NotifyReceiver.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNotify", true);
        intent.putExtra("isExtentionMessage", isExtentionMessage);
        if (isExtentionMessage) {
            intent.putExtra("extentionMessage", extentionMessage);
        }
        // A request code taken from the current time, cast to int, gives each PendingIntent its
        // own identity. FLAG_UPDATE_CURRENT therefore cannot overwrite the extras of another
        // pending notification.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(true)
                .setWhen(receivedTime)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.hongyan_icon)
                .setColor(ResourceUtils.getColor2(R.color.title_bar_background))
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(title + ":" + text)
                .setTicker(ResourceUtils.getString2(R.string.app_name) + ResourceUtils.getString2(R.string.str_msg));

        // Extension type 9 shows the bare text, without the "title:" prefix.
        if (isExtentionMessage && extentionMessage != null && extentionMessage.getType() == 9) {
            builder.setContentText(text);
        }

        if (soundEnabled) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setDefaults(0);
        }

        // targetId must be a decimal integer string, or parseInt throws NumberFormatException. The
        // sender id is also the notification id, so a new message from a sender replaces that
        // sender's earlier notification.
        int notificationId = Integer.parseInt(targetId);
        if (!notificationIds.contains(notificationId)) {
            notificationIds.add(notificationId);
        }
        notificationManager.notify(notificationId, builder.build());
        //vibrate
        boolean vibrateEnabled = PreferenceHelper.getInstance(context).getBoolean("push2vibrate", true);
        if (vibrateEnabled) {
            ImageCropper.vibrate(context, 1000L);
        }
    }

    /**
     * Routes a tapped message. System messages open the system message screen and extension type 3
     * opens the visitor list. Type 4 starts the fake-call flow, other extension types do nothing,
     * and all remaining content opens a private conversation with the sender.
     */
    public static void openMessage(UserInfo userInfo, HongyanImUserInfo hongyanImUserInfo, Message message) {
        NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        // The title falls back from the IM user name to the nickname, then to "".
        String title = (userInfo != null) ? userInfo.getName()
                : (hongyanImUserInfo != null) ? hongyanImUserInfo.getNickname() : "";

        //判断通知是系统消息还是
        if (message.getContent() instanceof OneSystemMessage || message.getContent() instanceof TwoSystemMessage) {
            SystemMessageActivity.start(sfApplication.getContext(), message.getTargetId());
        } else if (message.getContent() instanceof ExtentionMessage){
            ExtentionMessage extentionMessage = (ExtentionMessage) message.getContent();
            int extentionType = ((ExtentionMessage) message.getContent()).getType();
            if (extentionType ==  3) {
                //有人查看页面
                BeautyVisitedListActivity.start(sfApplication.getContext());
            } else if (extentionType == 4) {
                //伪通话求救
                ExtentionValue.FakeCallValueBean fakeCallBean = ExtentionValue.fromJson(extentionMessage.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                // A null bean skips the launch.
                if (fakeCallBean != null) {
                    MainActivity.launchForFakeCall(sfApplication.getContext(),fakeCallBean);
                }
            }
        } else{
            sfApplication.getInstance().startConversation(sfApplication.getContext(),Conversation.ConversationType.PRIVATE, message.getSenderUserId(), title);
        }
    }

    /**
     * Unlike openMessage, this always starts LaunchPageActivity and passes the routing data as
     * extras.
     */
    public static void openPushMessage(UserInfo userInfo, HongyanImUserInfo hongyanImUserInfo, PushNotificationMessage message) {
        NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        String title = "";
        String url = "";
        if (userInfo != null) {
            title = userInfo.getName();
            url = userInfo.getPortraitUri().toString();
        } else if(hongyanImUserInfo != null) {
            title = hongyanImUserInfo.getNickname();
            url = hongyanImUserInfo.getHeader();
        }

        String sendUserId = message.getSenderId();

        // The portrait url and title come from userInfo first, else hongyanImUserInfo, else stay
        // "".
        Intent intent = new Intent(sfApplication.getContext(), LaunchPageActivity.class);
        intent.putExtra("targetId", sendUserId);
        intent.putExtra("type", message.getConversationType().getName().toLowerCase());
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNotify", true);

        // "isExtentionMessage" and the type are added only when pushData has "type".
        // "fakeCallBean" is added only for type 4 with "msgInfo".
        if (message.getObjectName().equals("HY:extention")) {
            if (!TextUtils.isEmpty(message.getPushData())) {
                try {
                    JSONObject pushJson = new JSONObject(message.getPushData());
                    if (pushJson.has("type")) {
                        int type = pushJson.optInt("type");
                        intent.putExtra("isExtentionMessage", true);
                        intent.putExtra("extentionMessageType", type);
                        if (type == 4) {
                            if (pushJson.has("msgInfo")) {
                                JSONObject msgInfoJson = pushJson.getJSONObject("msgInfo");
                                //伪通话
                                ExtentionValue.FakeCallValueBean fakeCallBean = ExtentionValue.fromJson(msgInfoJson.toString(),ExtentionValue.FakeCallValueBean.class);
                                intent.putExtra("fakeCallBean", fakeCallBean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Required because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sfApplication.getContext().startActivity(intent);

    }


}
