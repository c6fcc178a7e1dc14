/*
 * Shows a single overlay window, drawn over other apps through WindowManager, at the top of the
 * screen for incoming chat messages, push notifications, wake-up cards and ringing calls.
 * showRongMessage and showPushMessage store the current message or push and clear the other. Both
 * stop any ring, then route extension type 9 to the wake-up card and everything else to
 * showMessageText. showMessageText sends extension type 7 to a VoIP call and type 4 to a 60-second
 * ring countdown; other messages get a 15-second auto-dismiss. A Timer thread requests that
 * dismiss by sending message 1 to a main-looper handler. dismiss cancels the timers, detaches the
 * views, stops ringing and clears voipBean.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.HangupEvent;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.request.UserInfoRequest;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.MediaType;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageUtils;
import com.zenvidor.hongyan.android.utils.MessageTextUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Draw over other apps
 */
public class MessageNotificationWindow implements OnClickListener {
    private static MessageNotificationWindow instance;

    private HongyanImUserInfo userInfo;
    private UserInfo rongUserInfo;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View notificationView;
    private boolean viewAttached = false; // The flag of whether the layout has been added already
    private RelativeLayout notificationRoot;
    private CircleImageView headerImage;
    private TextView nameText;
    private TextView contentText;
    private Button cancelButton;
    private Button lookButton;
    private io.rong.imlib.model.Message message;
    private PushNotificationMessage pushMessage;
    private MediaPlayer ringPlayer;
    private String senderId;
    private VoipBean voipBean;
    /**
     * Kept so stopRing can remove the pending countdown from the handler.
     */
    private static Runnable ringCountdownTask;
    /**
     * Number of one-second countdown steps run since the ring started; reset to 0 on each start.
     */
    private int elapsedSeconds = 0;
    private Timer timer;
    private TimerTask timeoutTask;
    /**
     * Runs on the main looper so dismissals requested by the Timer thread touch views on the main
     * thread; what 1 means dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismiss();
            }
        }
    };

    // Wake up the messaging interface control
    private View wakeUpView;
    /**
     * Wake-up views are found once, when wakeUpView is first inflated, and reused afterwards.
     */
    private ImageView wakeUpCloseImage;
    private ImageView wakeUpBeautyImage;
    private TextView wakeUpNicknameText;
    private LinearLayout wakeUpLabelLayout;
    private Button wakeUpLookButton;
    private TextView wakeUpPushContentText;

    /**
     * Uses the application context, since this singleton outlives any activity.
     */
    private MessageNotificationWindow() {
        context = sfApplication.getContext();
        initWindowParams();
    }

    public void dismiss() {
        cancelTimeout();
        removeViews();
        // voipBean is non-null only while a VoIP call is shown, so system notifications are
        // cleared only then. This must run before stopRing, which sets voipBean to null.
        if (voipBean != null) {
            NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        stopRing();
    }

    private void showMessageText(String text) {
        // Attaches and binds the notification view first, so contentText and headerImage exist
        // even when the type 7 branch hands off to showVoipCall.
        showNotificationView();
        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage extention = (ExtentionMessage) message.getContent();
            // Type 7 carries a VoIP call as JSON in msgInfo. The 15-second timeout is cancelled,
            // and the ring countdown then decides when the window closes.
            if (extention.getType() == 7) {
                cancelTimeout();
                voipBean = new Gson().fromJson(extention.getMsgInfo(), VoipBean.class);
                showVoipCall(voipBean);
                return;
            }

        }
        startTimeout();
        // Clears the previous sender's fetched info so a chat opened later cannot use the wrong
        // user.
        userInfo = null;
        // Uses the cached user when present; on a miss the name and avatar are blanked and filled
        // in later by loadUserInfo.
        rongUserInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
        if (rongUserInfo != null) {
            nameText.setText(rongUserInfo.getName());
            if (rongUserInfo.getPortraitUri() != null) {
                ImageUtils.displayImage(rongUserInfo.getPortraitUri().toString(), headerImage);
            }
        } else {
            nameText.setText("");
            headerImage.setImageDrawable(null);
            loadUserInfo();
        }
        contentText.setText(text);

        // For push messages, type 3 shows the "who visited me" title and icon, and type 4 starts a
        // ring.
        if (pushMessage != null && pushMessage.getObjectName().equals("HY:extention")) {
            if (MessageTextUtils.getPushType(pushMessage) == 3) {
                nameText.setText(ResourceUtils.getString2(R.string.title_who_visit_me));
                headerImage.setImageResource(R.drawable.who_see_me);

            } else if (MessageTextUtils.getPushType(pushMessage) == 4) {
                // Stops any existing player and countdown first, so only one ring runs at a time.
                stopRing();
                startRingCountdown();
            }
        }

        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage msg = (ExtentionMessage) message.getContent();
            if (msg.getType() == 3) {
                nameText.setText(ResourceUtils.getString2(R.string.title_who_visit_me));
                headerImage.setImageResource(R.drawable.who_see_me);
            } else if (msg.getType() == 4) {
                // Cancels the 15-second timeout so the 60-second ring countdown alone closes the
                // window.
                cancelTimeout();
                stopRing();
                startRingCountdown();
            }
        }
    }

    private void showWakeUpView() {
        if (wakeUpView == null) {
            wakeUpView = LayoutInflater.from(context).inflate(R.layout.wake_up_message_view, null);
            wakeUpCloseImage = (ImageView) wakeUpView.findViewById(R.id.wake_up_close_image);
            wakeUpBeautyImage = (ImageView) wakeUpView.findViewById(R.id.wake_up_beauty_image);
            wakeUpNicknameText = (TextView) wakeUpView.findViewById(R.id.wake_up_nickname_beauty);
            wakeUpLabelLayout = (LinearLayout) wakeUpView.findViewById(R.id.wake_up_ll_label);
            wakeUpLookButton = (Button) wakeUpView.findViewById(R.id.wake_up_btn_look);
            wakeUpPushContentText=(TextView)wakeUpView.findViewById(R.id.tv_pushContent);
        }

        // Attached only when neither view is currently in the window manager.
        if (wakeUpView.getParent() == null && !viewAttached) {
            windowManager.addView(wakeUpView, layoutParams);
            viewAttached = true;
        }
        // Casts the content without checking it; showRongMessage calls this method only for an
        // ExtentionMessage of type 9.
        final ExtentionValue.WakeUpOrOnlineValueBean wakeUp = ExtentionValue.parse(((ExtentionMessage) message.getContent()).getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
        wakeUpNicknameText.setText(wakeUp.getNickName());
        wakeUpPushContentText.setText(wakeUp.getPushContent());
        ImageLoader.getInstance().displayImageWithOptions(wakeUp.getPortrait(), wakeUpBeautyImage, ImageUtils.getDefaultOptions());
        // The previous labels are always cleared, and rebuilt only for a non-empty list.
        wakeUpLabelLayout.removeAllViews();
        if (wakeUp.getLabel() != null && wakeUp.getLabel().size() > 0) {
            for (int i = 0; i < wakeUp.getLabel().size(); i++) {
                TextView textView = new TextView(context);
                textView.setText(wakeUp.getLabel().get(i));
                textView.setPadding(DensityUtils.dip2px(4.0F), DensityUtils.dip2px(1.0F), DensityUtils.dip2px(4.0F), DensityUtils.dip2px(1.0F));
                textView.setTextColor(Color.WHITE);
                //设置背景
                textView.setBackgroundResource(R.drawable.label_beauty_bg);
                //设置字体大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Example: three labels get left margins of 0, 4 dp and 4 dp, so the spacing goes
                // only between labels.
                if(i>0){
                    params.leftMargin=DensityUtils.dip2px(4.0F);
                }
                textView.setLayoutParams(params);
                wakeUpLabelLayout.addView(textView);
            }

        }

        startTimeout();
        // Listeners are set again on every show so they capture the current wakeUp value rather
        // than an earlier one.
        wakeUpCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        wakeUpLookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                        wakeUp.getBeautyId(), wakeUp.getNickName());
                dismiss();
            }
        });


        wakeUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sfApplication.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                        wakeUp.getBeautyId(), wakeUp.getNickName());
                dismiss();
            }
        });
    }

    /**
     * The runnable runs once immediately and then once a second. On its 60th run, about 59 seconds
     * after the start, it reports result 11 and dismisses; stopRing removes it early.
     */
    private void startRingCountdown() {
        elapsedSeconds = 0;
        ringCountdownTask = new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                // Notify hang up if no response after 60 seconds of ringing
                if (elapsedSeconds >= 60) {
                    // hang up
                    final int callResult = 11; // hang up
                    reportCallResult(callResult);
                    dismiss();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(ringCountdownTask);
        playRing();
    }

    /**
     * For a type 4 fake call, cancels the system notification whose id is senderId parsed as an
     * int, so a non-numeric senderId makes Integer.valueOf throw. It then records a video call
     * with the given result. For a real VoIP call, it refuses the invitation and records the call
     * with its chat type. Callers pass 11 when the ring times out and 2 when the user hangs up.
     */
    private void reportCallResult(int callResult) {
        if (message != null && message.getContent() instanceof ExtentionMessage) {
            ExtentionMessage extention = (ExtentionMessage) message.getContent();
            if (extention.getType() == 4) {
                NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Integer.valueOf(senderId));
                ExtentionValue.FakeCallValueBean fake = ExtentionValue.parse(extention.getMsgInfo(),
                        ExtentionValue.FakeCallValueBean.class);
                VoipHelper.saveCallRecord(fake.getBeautyUid(), MediaType.VIDEO.getCode(), callResult, 0, 0);
            }
        }
        if (voipBean != null) {
            VoipHelper.refuseInvitation(voipBean);
            VoipHelper.saveCallRecord(voipBean.getTarget_uid(), voipBean.getChat_type(), callResult, 0, 0);
        }

    }

    private void startTimeout() {
        // Any earlier timeout is cancelled first, so only one 15-second countdown is ever pending.
        cancelTimeout();

        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only sends message 1; the handler then dismisses
                // on the main thread.
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timeoutTask, 15 * 1000);
    }

    private void loadUserInfo() {
        List<String> ids = new ArrayList<>();
        ids.add(senderId);
        // Requests a single user. On success it fills in the name and avatar and keeps the info
        // for opening the chat; errors leave the blank name and avatar as they are.
        UserInfoRequest request = new UserInfoRequest(ids, new SecureRequest.ResponseListener<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> map) {
                if (map != null) {
                    // Looks up senderId as it stands when the response arrives.
                    HongyanImUserInfo userInfo = map.get(senderId);
                    if (userInfo != null) {
                        MessageNotificationWindow.this.userInfo = userInfo;
                        nameText.setText(userInfo.getNickname());
                        ImageUtils.displayImage(userInfo.getHeader(), headerImage);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        });
        request.put();
    }

    private void showNotificationView() {
        // Inflated and bound once, on first use; later calls reuse the same view.
        if (notificationView == null) {
            notificationView = LayoutInflater.from(context).inflate(R.layout.notification_view_layout, null);
            bindNotificationViews();
        }

        // The flag is set but this view is detached, so the wake-up view is the one attached; it
        // is removed first so the notification view can take its place.
        if (notificationView.getParent() == null && viewAttached) {
            removeViews();
        }
        if (notificationView.getParent() == null && !viewAttached) {
            windowManager.addView(notificationView, layoutParams);
            viewAttached = true;
        }
    }

    private void removeViews() {
        if (notificationView != null) {
            try {
                // removeView throws IllegalArgumentException for a view that is not attached;
                // swallowing it lets both views be removed without tracking which one is present.
                windowManager.removeView(notificationView);
            } catch (IllegalArgumentException e) {
            }
        }

        if (wakeUpView != null) {
            try {
                windowManager.removeView(wakeUpView);
            } catch (IllegalArgumentException e) {
            }

        }
        viewAttached = false;
    }

    private void bindNotificationViews() {
        nameText = notificationView.findViewById(R.id.name_tv);
        contentText = notificationView.findViewById(R.id.content_tv);
        cancelButton = notificationView.findViewById(R.id.cancel_btn);
        lookButton = notificationView.findViewById(R.id.look_btn);
        headerImage = notificationView.findViewById(R.id.header_civ);
        notificationRoot = notificationView.findViewById(R.id.notification_rl);
        // Hides the wake-up section inside this layout, since wake-up cards use their own view.
        notificationView.findViewById(R.id.rl_wake_up_online).setVisibility(View.GONE);
        notificationRoot.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        notificationView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only cancel_btn, look_btn and notification_rl are handled; a click on any other view
        // does nothing.
        switch (v.getId()) {
            case R.id.cancel_btn: { // hang up
                // Posts a HangupEvent, reports result 2 so the call is refused and recorded, then
                // closes.
                sfApplication.postEvent(new HangupEvent());
                final int callResult = 2; // hang up
                reportCallResult(callResult);
                dismiss();
                break;

            }

            case R.id.look_btn:
            case R.id.notification_rl: { // answer calls and look at messages
                // With a chat message, a VoIP call opens MainActivity for the call, and anything
                // else opens the chat. With no message, the stored push opens the chat instead.
                if (message != null) {
                    if (voipBean != null) {
                        MainActivity.launchForVoip(context, voipBean);
                    } else {
                        openChatFromMessage();
                    }

                } else {
                    openChatFromPush();
                }
                NotificationManager notificationManager = (NotificationManager) sfApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                dismiss();
            }
        }
    }

    private void openChatFromMessage() {
        NotificationHelper.openMessage(rongUserInfo, userInfo, message);
    }

    private void openChatFromPush() {
        NotificationHelper.openPushMessage(rongUserInfo, userInfo, pushMessage);
    }

    private void cancelTimeout() {
        // Also removes a dismiss message the timer may already have queued, so a fired timeout
        // cannot close a newly shown notification.
        handler.removeMessages(1);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public static MessageNotificationWindow getInstance() {
        if (instance == null) {
            instance = new MessageNotificationWindow();
        }
        return instance;
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int type;
        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Full width and wrap-content height at the top of the screen. The window takes no key
        // focus, and touches outside it go to the windows behind.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.windowAnimations = R.style.notification_view_style;
    }

    private void playRing() {
        // Loops until stopRing stops and releases the player.
        ringPlayer = MediaPlayer.create(context, R.raw.ring_invitecall);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    private void stopRing() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        // Also clears voipBean, so stopping the ring ends the current VoIP state as well.
        handler.removeCallbacks(ringCountdownTask);
        voipBean = null;
    }

    /**
     * 显示融云消息
     *
     * @param msg
     */
    public void showRongMessage(io.rong.imlib.model.Message msg) {
        // Stops any ring from the previous message first, which also drops its voipBean.
        stopRing();
        this.message = msg;
        this.pushMessage = null;
        senderId = msg.getSenderUserId();
        // Extension type 9 is shown as a wake-up card; every other message is shown as text.
        if (msg.getContent() instanceof ExtentionMessage && ((ExtentionMessage) msg.getContent()).getType() == 9) {
            showWakeUpView();
        } else {
            showMessageText(MessageTextUtils.getMessageText(msg));
        }
    }

    /**
     * 显示融云推送消息
     *
     * @param msg
     */
    public void showPushMessage(PushNotificationMessage msg) {
        stopRing();
        this.pushMessage = msg;
        this.message = null;
        senderId = msg.getSenderId();
        // Sets message to null, which later makes the notification's click handler open the push
        // rather than a chat message.
        showMessageText(MessageTextUtils.getPushNotificationText(msg));
    }

    /**
     * Needs the notification view already bound, as showMessageText ensures. The content text is
     * the nickname followed directly by the call title.
     */
    public void showVoipCall(VoipBean call) {
        startRingCountdown();
        contentText.setText(call.getTarget_nickname() + call.getTitle());
        ImageLoader.getInstance().displayImage(call.getTarget_header(), headerImage);
        nameText.setText(call.getTarget_nickname());
    }
}
