/*
 * Builds short preview strings for Rong IM messages and push notifications, and handles related
 * alert settings. Text messages give their own content, HY extension messages are rendered by
 * their numeric type from msgInfo, and other kinds map their object name to a string resource,
 * with an empty string when nothing matches. getPushType reads a type number from push JSON,
 * handleMessageSettings vibrates and plays a sound according to preferences, and getAgoraAppId
 * reads an app id from manifest meta-data.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.google.gson.Gson;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTextUtils {

    /**
     * The runtime class of the content picks the path; anything that is neither TextMessage nor
     * ExtentionMessage falls back to its object name.
     */
    public static String getMessageText(Message message) {
        String text;
        if (message.getContent() instanceof TextMessage) {
            TextMessage txtObj = (TextMessage) message.getContent();
            text = txtObj.getContent();
        } else if (message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage txtObj = (ExtentionMessage) message.getContent();
            text = getExtensionMessageText(txtObj);
        } else {
            String objectName = message.getObjectName();
            text = getTextForObjectName(objectName);
        }
        return text;
    }

    public static String getPushNotificationText(PushNotificationMessage
                                                     pushNotificationMessage) {
        pushNotificationMessage.getPushData();
        String text;
        String objectName = pushNotificationMessage.getObjectName();
        // For plain text pushes the push data itself becomes the preview; extension pushes parse
        // that data as JSON instead.
        if (objectName.equals("RC:TxtMsg")) {
            text = pushNotificationMessage.getPushData();
        } else if (objectName.equals("HY:extention")) {
            text = getExtensionPushText(pushNotificationMessage);
        } else {
            text = getTextForObjectName(objectName);
        }
        return text;
    }

    /**
     * @return 产品对业务给的定义
     */
    public static int getPushType(PushNotificationMessage
                                      pushNotificationMessage) {
        int prouductPushType;
        prouductPushType = 0;
        // The result stays 0 when the message is null, its data is empty, the JSON lacks a type
        // key or fails to parse; optInt also gives 0 for a non-numeric type. Data {"type":5}
        // yields 5.
        if (pushNotificationMessage != null &&
            !TextUtils.isEmpty(pushNotificationMessage.getPushData())) {
            try {
                JSONObject jsonObject
                    = new JSONObject(pushNotificationMessage.getPushData());
                if (jsonObject.has("type")) {
                    prouductPushType = jsonObject.optInt("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return prouductPushType;
    }

    private static String getExtensionMessageText(ExtentionMessage
                                                      extentionMessage) {
        String text = "";
        int type = extentionMessage.getType();

        // Only types 3, 4, 7 and 9 produce text; any other type returns the empty string.
        if (type == 3) {
            //查看谁查看了我
            ExtentionValue.WhoSeeMeValueBean whoSeeMeValueBean =
                ExtentionValue.fromJson(extentionMessage.getMsgInfo(), ExtentionValue
                    .WhoSeeMeValueBean.class);
            // The count is turned into a string and substituted into the resource's format
            // pattern.
            text = String.format(ResourceUtils.getString2(R.string.str_who_see_message_desc), String.valueOf(whoSeeMeValueBean.getNum()));
        } else if (type == 4) {
            //查看虚拟摄像头
            ExtentionValue.FakeCallValueBean fakeCallValueBean =
                ExtentionValue.fromJson(extentionMessage.getMsgInfo(), ExtentionValue
                    .FakeCallValueBean.class);
            // A null bean for type 4 leaves the preview empty.
            if (fakeCallValueBean != null) {
                text = fakeCallValueBean.getName() + fakeCallValueBean.getTitle();
            }
        } else if (type == 7) {
            //查看语音聊天
            Gson gson = new Gson();
            // Type 7 is parsed with Gson from msgInfo's string form rather than through
            // ExtentionValue.fromJson.
            VoipBean voipBean = gson.fromJson(extentionMessage.getMsgInfo().toString(), VoipBean.class);
            text = voipBean.getTarget_nickname() + voipBean.getTitle();
        } else if (type == 9) {
            //查看被唤醒消息
            ExtentionValue.WakeUpOrOnlineValueBean messageBean =
                ExtentionValue
                    .fromJson(extentionMessage.getMsgInfo(),
                            ExtentionValue.WakeUpOrOnlineValueBean.class);
            text = messageBean.getPushContent();
        }

        return text;
    }

    private static String getExtensionPushText(PushNotificationMessage
                                                   pushNotificationMessage) {
        String pushText = "";

        // Null or empty push data returns the empty preview without parsing.
        if (pushNotificationMessage == null ||
            TextUtils.isEmpty(pushNotificationMessage.getPushData())) {
            return pushText;
        }

        try {
            JSONObject jsonObject
                = new JSONObject(pushNotificationMessage.getPushData());
            // Both keys must be present, and msgInfo must be a JSON object; otherwise
            // getJSONObject throws and the catch leaves the preview empty.
            if (jsonObject.has("type") && jsonObject.has("msgInfo")) {
                int type = jsonObject.optInt("type");
                JSONObject msg = jsonObject.getJSONObject("msgInfo");
                // Only types 3 and 4 are rendered for pushes, so types 7 and 9 give an empty
                // preview here.
                if (type == 3) {
                    //查看谁查看了我
                    ExtentionValue.WhoSeeMeValueBean whoSeeMeValueBean =
                        ExtentionValue
                            .fromJson(msg.toString(),
                                    ExtentionValue.WhoSeeMeValueBean.class);
                    pushText = String.format(ResourceUtils.getString2(R.string.str_who_see_message_desc), String.valueOf(whoSeeMeValueBean.getNum()));
                } else if (type == 4) {
                    //查看虚拟摄像头
                    ExtentionValue.FakeCallValueBean fakeCallValueBean =
                        ExtentionValue
                            .fromJson(msg.toString(),
                                    ExtentionValue.FakeCallValueBean.class);
                    pushText = fakeCallValueBean.getName() + fakeCallValueBean.getTitle();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pushText;
    }


    /**
     * The first equal branch wins, and an unknown object name returns the empty string.
     */
    private static String getTextForObjectName(String objectName) {
        String text;
        if (objectName.equals("RC:ImgMsg")) {
            text =ResourceUtils.getString2(R.string.str_one_img_msg);
        } else if (objectName.equals("")) {
            text = ResourceUtils.getString2(R.string.str_one_vc_msg);
        } else if (objectName.equals("HY:Present")) {
            text = ResourceUtils.getString2(R.string.str_one_present_msg);
        } else if (objectName.equals("")) {
            text = ResourceUtils.getString2(R.string.str_one_qa_msg);
        } else if (objectName.equals("HY:onenews")
                   || objectName.equals("HY:multnews")) {
            text =ResourceUtils.getString2(R.string.str_one_system_msg);
        } else if (objectName.equals("HY:report")) {
            text =ResourceUtils.getString2(R.string.str_one_report_msg);
        } else if (objectName.equals("HY:privateexpire")) {
            text =ResourceUtils.getString2(R.string.str_one_privateexpire_msg);
        } else if (objectName.equals("HY:upgrade")) {
            text =ResourceUtils.getString2(R.string.str_one_upgrade_msg);
        } else if (objectName.equals("HY:vipexpire")) {
            text =ResourceUtils.getString2(R.string.str_one_vipexpire_msg);
        } else if (objectName.equals("RC:VCInvite")) {
            text =ResourceUtils.getString2(R.string.str_one_vcinvite_msg);
        } else if (objectName.equals("RC:VCHangup")) {
            text =ResourceUtils.getString2(R.string.str_one_vchangup_msg);
        } else if (objectName.equals("HY:beautylivestartmessage")) {
            text =ResourceUtils.getString2(R.string.str_one_beautylivestartmessage_msg);
        } else if (objectName.equals("HY:FriendCollectionToken")) {
            text =ResourceUtils.getString2(R.string.str_zheng_you_ling_receive);
        } else if (objectName.equals("HY:ConversationInvite")) {
            // Both conversation-invite object names show the same call-invitation text.
            text =ResourceUtils.getString2(R.string.str_call_invitation_receive);
        } else if (objectName.equals("HY:ConversationInviteForOne")) {
            text =ResourceUtils.getString2(R.string.str_call_invitation_receive);
        } else {
            text = "";
        }

        return text;
    }

    /**
     * 对消息中的提醒设置，振动，声音等做出响应
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean handleMessageSettings(Context context) {
        // Each setting defaults to true when it has never been stored.
        boolean vibrate =
            PreferenceHelper.getInstance(context).getBoolean("", true);
        boolean Reply =
            PreferenceHelper.getInstance(context).getBoolean(
                "isMsgReply", true);
        boolean ring =
            PreferenceHelper.getInstance(context).getBoolean("", true);
        // With replies switched off nothing else happens and false is returned, whatever the
        // vibrate and ring settings say.
        if (!Reply) {
            return false;
        }
        if (vibrate) {
            ImageCropper.vibrate(context, 1000L);
        }
        if (ring) {
            ImageCropper.playNotificationSound(context);
        }
        // true only means the reply setting is on; it is returned even when both vibrate and ring
        // are off.
        return true;
    }


    /**
     * 直播的参数
     */
    public static String getAgoraAppId() {
        String device = ImageCropper.getMetaData("AGORA_APPID");
        // A missing meta-data entry becomes an empty string, so callers never get null.
        if (device == null) {
            device = "";
        }
        return device;
    }
}
