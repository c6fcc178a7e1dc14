/*
 * Shows a card over the lock screen for one incoming item: a push notification, an IM message or a
 * voice/video call invitation. onCreate and onNewIntent read the "pushMessage", "message" and
 * "voipBean" extras. initViews then picks the wake-up layout (extension type 9) or the message
 * layout, and showContent fills it. A call (a voipBean or a type-4 extension) starts a looping
 * ring and a one-second countdown on the shared handler; stopRinging cancels both. After 60 ticks
 * the call result is reported and the card closes. When the screen is off, onNewIntent wakes it
 * again through a timed wake lock.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.request.UserInfoRequest;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.MessageTextUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LockedMsgNotificationActivity extends Activity {
    private ImageView headerImage;
    private TextView usernameView;
    private TextView contentView;
    private TextView appNameView;
    /**
     * Sender as found in the IM SDK's cache, null when not cached. Both this and userInfo are
     * handed to NotificationHelper when the card is tapped.
     */
    private UserInfo rongUserInfo = null;
    private HongyanImUserInfo userInfo = null;
    private PushNotificationMessage pushMessage;
    private io.rong.imlib.model.Message message;
    private String senderUserId;
    private PowerManager.WakeLock wakeLock;
    /**
     * Looked up by reflection in onCreate. It stays null if the lookup fails, and isScreenOn then
     * reports false.
     */
    private Method isScreenOnMethod;
    private HomeKeyWatcher homeKeyWatcher;
    private VoipBean voipBean;
    /**
     * Posted to handler by startCountdown and removed by stopRinging; countdownSeconds counts its
     * ticks.
     */
    private Runnable countdownTask;
    private int countdownSeconds = 0;
    private Handler handler = new Handler();
    /**
     * Non-null only while a call is ringing. onNewIntent uses this to tell that a call card is
     * showing.
     */
    private MediaPlayer ringPlayer;
    private View messageLayout;
    private RelativeLayout wakeUpLayout;
    private ImageView wakeUpCloseImage;
    private ImageView wakeUpBeautyImage;
    private TextView wakeUpNicknameView;
    private LinearLayout labelLayout;
    private Button lookButton;
    private TextView pushContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // These flags let the card appear above the keyguard and switch the screen on when it
        // opens.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.locked_notification_view_layout);
        // Registered here and removed in onDestroy.
        ActivityStack.getInstance().addActivity(this);
        // Any of the three extras may be null; showContent decides which one is shown.
        pushMessage = getIntent().getParcelableExtra("pushMessage");
        message = getIntent().getParcelableExtra("message");
        voipBean = (VoipBean) getIntent().getSerializableExtra("voipBean");
        // initViews must run before showContent, because the show methods write into the views it
        // looks up.
        initViews();
        showContent();
        homeKeyWatcher = new HomeKeyWatcher(this);
        // Home closes the card; the recent-apps key is ignored.
        homeKeyWatcher.setOnHomeKeyListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                LockedMsgNotificationActivity.this.finish();
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        homeKeyWatcher.startWatching();
        try {
            // A failed lookup is swallowed and leaves isScreenOnMethod null.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // stopRinging also removes the countdown task, so a pending tick cannot report a call
        // result or call finish after destruction.
        homeKeyWatcher.stopWatching();
        releaseWakeLock();
        stopRinging();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // isScreenOn returns false when the reflective call is unavailable, so in that case the
        // lock is always renewed for another five seconds.
        if (!isScreenOn((PowerManager) getSystemService(POWER_SERVICE))) {
            releaseWakeLock();
            acquireWakeLock();
        }
        // A ringing call (an invitation, or a type-4 fake call) keeps the card until it is answered
        // or times out, so an intent that brings no call leaves it as it is.
        Message next = intent.getParcelableExtra("message");
        if (ringPlayer != null && intent.getSerializableExtra("voipBean") == null && !(next != null
                && next.getContent() instanceof ExtentionMessage && ((ExtentionMessage) next.getContent()).getType() == 4)) {
            return;
        }
        pushMessage = intent.getParcelableExtra("pushMessage");
        message = intent.getParcelableExtra("message");
        voipBean = (VoipBean) intent.getSerializableExtra("voipBean");
        // Cleared so a sender loaded for the previous item is not passed on when the new item is
        // tapped.
        userInfo = null;
        // Views are bound again because the new item may need the other layout (type 9 versus the
        // rest).
        initViews();
        showContent();
    }

    private void openRongMessage() {
        NotificationHelper.openMessage(rongUserInfo, userInfo, message);
    }

    private void openPushMessage() {
        NotificationHelper.openPushMessage(rongUserInfo, userInfo, pushMessage);
    }

    /**
     * Asks the server about the single sender id. On success, name and avatar are filled only when
     * the map has an entry for senderUserId. Errors leave the blank name set by the caller.
     */
    private void loadSenderInfo() {
        List<String> uidList = new ArrayList<>();
        uidList.add(senderUserId);
        new UserInfoRequest(uidList, new SecureRequest.ResponseListener<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> map) {
                if (map != null) {
                    HongyanImUserInfo info = map.get(senderUserId);
                    if (info != null) {
                        userInfo = info;
                        usernameView.setText(userInfo.getNickname());
                        ImageLoader.getInstance().displayImageWithOptions(userInfo.getHeader(), headerImage, com.zenvidor.hongyan.android.utils.ImageOptions.getOptions());
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        }).put();
    }

    private void initMessageViews() {
        headerImage = (ImageView) findViewById(R.id.img_header);
        usernameView = (TextView) findViewById(R.id.username_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        appNameView.setText(ResourceUtils.getString2(R.string.app_name) + ResourceUtils.getString2(R.string.str_msg));
        // The tap prefers the push, then the IM message, then the call. The card closes in every
        // case, even when all three are null.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushMessage != null) {
                    openPushMessage();
                } else if (message != null) {
                    openRongMessage();
                } else if (voipBean != null) {
                    MainActivity.launchForVoip(sfApplication.getContext(), voipBean);
                }
                finish();
            }
        });
    }

    private void initViews() {
        wakeUpLayout = (RelativeLayout) findViewById(R.id.rl_wake_up_online);
        messageLayout = findViewById(R.id.message_rl);
        // type 9: wake-up / online message
        if(message != null && message.getContent() instanceof ExtentionMessage && ((ExtentionMessage) message
                .getContent()).getType() == 9){
            wakeUpLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
            initWakeUpViews();
        }else{
            wakeUpLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            initMessageViews();
        }
    }

    private void initWakeUpViews() {
        wakeUpCloseImage = (ImageView) findViewById(R.id.wake_up_close_image);
        wakeUpBeautyImage = (ImageView) findViewById(R.id.wake_up_beauty_image);
        wakeUpNicknameView = (TextView) findViewById(R.id.wake_up_nickname_beauty);
        labelLayout = (LinearLayout) findViewById(R.id.wake_up_ll_label);
        lookButton = (Button) findViewById(R.id.wake_up_btn_look);
        pushContentView = (TextView)findViewById(R.id.tv_pushContent);
    }

    /**
     * Order of precedence: a call wins, then a push when there is no IM message, then type 9, then
     * an ordinary IM message. For example, an intent carrying both voipBean and message shows the
     * call.
     */
    private void showContent() {
        if (voipBean != null) {
            showVoipContent();
        } else if (message == null) {
            showPushContent();
        } else if (message.getContent() instanceof ExtentionMessage && ((ExtentionMessage) message
                .getContent()).getType() == 9) {
            //构造一个唤醒或上线的Content
            bindWakeUpContent();
        } else {
            showRongMessage();
        }
    }

    private void bindWakeUpContent(){
        // The type-9 payload arrives as msgInfo text and is parsed into the wake-up bean.
        final ExtentionValue.WakeUpOrOnlineValueBean bean = ExtentionValue.parse(((ExtentionMessage) message
                .getContent()).getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
        ImageLoader.getInstance().displayImageWithOptions(bean.getPortrait(), wakeUpBeautyImage, com.zenvidor.hongyan.android.utils.ImageOptions.getOptions());
        wakeUpNicknameView.setText(bean.getNickName());
        pushContentView.setText(bean.getPushContent());
        ImageLoader.getInstance().displayImageWithOptions(bean.getPortrait(), wakeUpBeautyImage, com.zenvidor.hongyan.android.utils.ImageOptions.getOptions());
        // The previous labels are always cleared, and rebuilt only when the list is non-empty.
        labelLayout.removeAllViews();
        if(bean.getLabel() != null && bean.getLabel().size() > 0) {
            for (int i = 0; i < bean.getLabel().size(); i++) {
                TextView txt = new TextView(this);
                txt.setText(bean.getLabel().get(i));
                // Each label gets 4 dp side padding and 1 dp top and bottom padding, white 9 sp
                // text and the label background.
                txt.setPadding(DensityUtils.dp2px(4), DensityUtils.dp2px(1), DensityUtils.dp2px(4), DensityUtils.dp2px(1));
                txt.setTextColor(0xFFFFFFFF);
                txt.setBackgroundResource(R.drawable.label_beauty_bg);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only labels after the first get a left margin. With three labels the margins are
                // 0, 4 dp and 4 dp, so the first sits flush.
                if (i > 0) {
                    layout.leftMargin = DensityUtils.dp2px(4);
                }
                txt.setLayoutParams(layout);
                labelLayout.addView(txt);
            }
        }
        // The close icon only dismisses. The look button and a tap anywhere on the layout both
        // open a private conversation with the bean's id and nickname, then dismiss.
        wakeUpCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getInstance().startConversation(getApplicationContext(), Conversation.ConversationType.PRIVATE, bean.getBeautyId(), bean.getNickName());
                finish();
            }
        });
        wakeUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getInstance().startConversation(getApplicationContext(), Conversation.ConversationType.PRIVATE, bean.getBeautyId(), bean.getNickName());
                finish();
            }
        });
    }

    private void showRongMessage() {
        // A type-4 extension rings and counts down exactly like a call invitation.
        if(message.getContent() instanceof ExtentionMessage){
            //开始计时 (type 4: fake call)
            if(((ExtentionMessage) message
                    .getContent()).getType() == 4){
                startCountdown();
            }
        }
        senderUserId = message.getSenderUserId();
        // When the sender is not cached, name and avatar are blanked and fetched asynchronously,
        // so values from an earlier item are not shown meanwhile.
        rongUserInfo = RongContext.getInstance().getUserInfoFromCache(senderUserId);
        String content = MessageTextUtils.getMessageText(message);
        if (rongUserInfo != null) {
            usernameView.setText(rongUserInfo.getName());
            if (rongUserInfo.getPortraitUri() != null) {
                ImageLoader.getInstance().displayImageWithOptions(rongUserInfo.getPortraitUri().toString(), headerImage, com.zenvidor.hongyan.android.utils.ImageOptions.getOptions());
            }
        } else {
            usernameView.setText("");
            headerImage.setImageDrawable(null);
            loadSenderInfo();
        }
        contentView.setText(content);
    }

    private void showVoipContent() {
        if (voipBean != null) {
            startCountdown();
            usernameView.setText(voipBean.getTarget_nickname());
            // The content line is the nickname followed directly by the invitation title.
            contentView.setText(voipBean.getTarget_nickname() + voipBean.getTitle());
        }
    }

    private void showPushContent() {
        // Only the name is set here; the header image is set only if loadSenderInfo succeeds.
        if (pushMessage != null) {
            senderUserId = pushMessage.getSenderId();
            rongUserInfo = RongContext.getInstance().getUserInfoFromCache(senderUserId);
            String content = MessageTextUtils.getPushNotificationText(pushMessage);
            if (rongUserInfo != null) {
                usernameView.setText(rongUserInfo.getName());
            } else {
                usernameView.setText("");
                loadSenderInfo();
            }
            contentView.setText(content);
        }
    }

    /**
     * The first tick runs at once and each later tick one second after the previous, so the 60th
     * tick lands about 59 seconds after start. That tick reports result 11, stops rescheduling,
     * stops the ring and closes the card.
     */
    private void startCountdown() {
        // Stopping first means a repeated call does not leave an earlier player or tick task
        // running alongside the new ones.
        stopRinging();
        countdownSeconds = 0;
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds++;
                // reports result 11 after 60 seconds without answer
                if (countdownSeconds >= 60) {
                    reportCallResult(11);
                    stopRinging();
                    finish();
                } else {
                    // Reschedules itself; stopRinging's removeCallbacks is what ends it early.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs at once and the ring starts right after posting it.
        handler.post(countdownTask);
        playRing();
    }

    /**
     * The two branches are independent. A type-4 message cancels the notification whose id is
     * senderUserId parsed as an integer and saves a video call record. A call invitation is
     * refused and saved with its own chat type. The caller shown passes 11.
     */
    private void reportCallResult(int result) {
        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage extentionMessage = (ExtentionMessage) message.getContent();
            if (extentionMessage.getType() == 4) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(Integer.valueOf(senderUserId));
                ExtentionValue.FakeCallValueBean callInfo = ExtentionValue.parse(extentionMessage.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                VoipHelper.saveCallRecord(callInfo.getBeautyUid(), MediaType.VIDEO.getCode(), result, 0, 0);
            }
        }
        if (voipBean != null) {
            VoipHelper.refuseInvitation(voipBean);
            VoipHelper.saveCallRecord(voipBean.getTarget_uid(), voipBean.getChat_type(), result, 0, 0);
        }
    }

    private void stopRinging() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        handler.removeCallbacks(countdownTask);
    }

    private void playRing() {
        // Plays the ring resource on a loop until stopRinging stops and releases it.
        ringPlayer = MediaPlayer.create(this, R.raw.ring_invitecall);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    private void releaseWakeLock() {
        // A timed lock whose five seconds have run out is no longer held. It is then left in the
        // field, and acquireWakeLock reuses it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Returns false when the method is missing or the call throws, which onNewIntent treats as a
     * dark screen.
     */
    private boolean isScreenOn(PowerManager powerManager) {
        boolean b = false;
        try {
            if (isScreenOnMethod != null) {
                b = (Boolean) isScreenOnMethod.invoke(powerManager);
            }
        } catch (Exception e) {
        }
        return b;
    }

    // wakes the screen for five seconds
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the bright-screen lock turn the display on;
            // the tag is the class's simple name.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, LockedMsgNotificationActivity.class.getSimpleName());
        }
        wakeLock.acquire(5000);
    }

}
