/*
 * Shows a bottom-anchored card for an online or wake-up message over the current activity, with
 * buttons for a video call or a private chat. show() parses the message into messageValue,
 * inflates and attaches the card to the window's decor view on first use, refreshes its texts,
 * avatar and label chips, and restarts a 15-second timer. dismiss() detaches the card, clears
 * rootView so the next show() builds a new one, and posts a MessageDismissEvent carrying the last
 * message's beautyId. onClick() reads the same messageValue.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.MessageDismissEvent;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.utils.ImageOptions;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderHelper;

import io.rong.imlib.model.Conversation;

public class OnlineMessagePopup implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private ImageView headerImage;
    private TextView nicknameText;
    private LinearLayout labelLayout;
    private TextView constellationText;
    private Button videoCallButton;
    private Button privateChatButton;
    private ImageView closeImage;
    private LinearLayout rootLayout;
    private TextView pushContentText;
    /**
     * Set by every show() and read by onClick() and dismiss(); it stays set after dismissal, so
     * dismiss() can still report the last beautyId.
     */
    private ExtentionValue.WakeUpOrOnlineValueBean messageValue;
    /**
     * Held in a field so that show() can cancel this same instance with removeCallbacks before
     * posting it again.
     */
    private final Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the timer from the latest show() is pending. After a manual close it does
            // nothing, because dismiss() checks rootView.
            OnlineMessagePopup.this.dismiss();
        }
    };

    public OnlineMessagePopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs only right after a fresh inflation, binding the fields to that view tree; because
     * dismiss() drops rootView, a later show() calls it again on the new tree.
     */
    private void initViews() {
        headerImage = (ImageView) rootView.findViewById(R.id.beauty_headerView);
        nicknameText = (TextView) rootView.findViewById(R.id.beauty_nickname);
        labelLayout = (LinearLayout) rootView.findViewById(R.id.ll_lable);
        constellationText = (TextView) rootView.findViewById(R.id.beauty_constellation);
        videoCallButton = (Button) rootView.findViewById(R.id.video_call_btn);
        privateChatButton = (Button) rootView.findViewById(R.id.private_chat_btn);
        closeImage = (ImageView) rootView.findViewById(R.id.beauty_close_img);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        pushContentText = (TextView) rootView.findViewById(R.id.tv_pushContent);
        closeImage.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        // rootLayout has no case in onClick(); registering a listener still makes the card
        // clickable, so taps on its background are consumed instead of reaching the views beneath
        // it.
        rootLayout.setOnClickListener(this);
    }

    /**
     * Each call replaces messageValue, so button clicks and the dismiss event always use the most
     * recent message. Each call also restarts the 15-second dismissal.
     */
    public void show(ExtentionMessage message){
        // Parsed before the null check, so a card that is already showing is refilled with the new
        // message rather than re-created.
        this.messageValue = ExtentionValue.parse(message.getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
        if(rootView == null){
            // Inflated without a parent because the layout params are supplied explicitly to
            // addView below.
            rootView = LayoutInflater.from(activity).inflate(R.layout.online_message_view, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            int tabHeight = DisplayUtils.hasNavigationBar(activity) ? DisplayUtils.getNavigationBarHeight(activity) : 0;
            // Lifts the card above the navigation bar, if there is one, plus 49 dp; for example a
            // 126 px bar and a dpToPx(49) of 147 give a 273 px margin.
            layoutParams.bottomMargin = tabHeight + DensityUtils.dpToPx(49);
            ((ViewGroup)activity.getWindow().getDecorView()).addView(rootView, layoutParams);
            initViews();
        }

        pushContentText.setText(messageValue.getPushContent());
        ImageLoaderHelper.getInstance().displayImage(messageValue.getPortrait(), headerImage, ImageOptions.avatarOptions());
        // Removes the chips of the previous message, since a visible card is reused across show()
        // calls.
        labelLayout.removeAllViews();
        if(messageValue.getLabel() != null && messageValue.getLabel().size() > 0){
            for(int i = 0; i < messageValue.getLabel().size(); i++){
                TextView textView = new TextView(activity);
                textView.setText(messageValue.getLabel().get(i));
                textView.setPadding(DensityUtils.dpToPx(4), DensityUtils.dpToPx(1), DensityUtils.dpToPx(4), DensityUtils.dpToPx(1));
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.label_beauty_bg);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                LinearLayout.LayoutParams paramsMienge = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only chips after the first get a 4 dp left gap, so three labels produce two gaps
                // and no leading space.
                if(i > 0){
                    paramsMienge.leftMargin = DensityUtils.dpToPx(4);
                }
                textView.setLayoutParams(paramsMienge);
                labelLayout.addView(textView);
            }
        }
        constellationText.setText(messageValue.getConstellation());
        nicknameText.setText(messageValue.getNickName());
        // Hide the popup automatically after 15 seconds
        closeImage.removeCallbacks(autoDismissRunnable);
        closeImage.postDelayed(autoDismissRunnable, 15000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.beauty_close_img:
                dismiss();
                break;
            case R.id.video_call_btn:
                // This case does not dismiss the card, unlike private chat, so it stays up until
                // closed or timed out.
                PluginUpdateManager.getInstance(activity.getApplicationContext()).prepareBeautyCall(activity, messageValue.getBeautyId(), 3, null, 0, null);
                break;
            case R.id.private_chat_btn:
                sfApplication.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, messageValue.getBeautyId(), messageValue.getNickName());
                dismiss();
                break;
        }
    }

    public void dismiss(){
        // The guard makes a second call, such as the timer firing after a manual close, a no-op
        // that removes nothing and posts no second event.
        if(rootView != null){
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(rootView);
            rootView.setVisibility(View.GONE);
            // Nulling rootView is what makes the next show() inflate and attach a new card.
            rootView = null;
            MessageDismissEvent event = new MessageDismissEvent();
            event.setVisible(false);
            event.setBeautyId(messageValue.getBeautyId());
            sfApplication.postEvent(event);
        }
    }
}
