/*
 * Renders call-invitation chat messages in the Rong IM conversation list and lets the user call
 * back from the bubble. newView inflates the bubble and stores a CallInvitationHolder as the
 * view's tag, which bindView reads back. bindView asks InviteRecordManager whether the invite id
 * is already recorded and shows either an accepted state or a pending state with a live countdown.
 * The running CountDownTimer is kept as the tag of the acceptTimes view, so a reused row can
 * cancel it before rebinding. Tapping the call-back button loads shared config, then startVoipCall
 * records the invite and starts the call, or asks for a plugin update when the application is not
 * marked as created.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.call.VoipCallHelper;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.common.Timing;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.db.InviteRecordManager;
import com.zenvidor.hongyan.android.function.message.ImConversationActivity;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.json.JSONObject;

@ProviderTag(messageContent = CallInvitationMessage.class, showProgress = false)
public class CallInvitationProvider extends IContainerItemProvider.MessageProvider<CallInvitationMessage> {


    /**
     * Caches the child views in a holder on the view's tag; bindView casts that tag back, so every
     * view it receives must come from here.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = View.inflate(context, R.layout.im_call_invitation_item, null);
        CallInvitationHolder holder = new CallInvitationHolder();
        holder.root = (RelativeLayout) view.findViewById(R.id.call_invitation_rl);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.callPrice = (TextView) view.findViewById(R.id.tv_call_price);
        holder.acceptTimes = (TextView) view.findViewById(R.id.tv_accept_times);
        holder.callAcceptButton = (TextView) view.findViewById(R.id.tv_call_accept);
        holder.callBackButton = (TextView) view.findViewById(R.id.tv_call_back);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CallInvitationMessage callInvitationMessage, UIMessage uiMessage) {
        CallInvitationHolder holder = (CallInvitationHolder) view.getTag();
        // Only callType 1 gets the video background; 0 and any other value get the voice
        // background.
        if (callInvitationMessage.getCallType() ==1 ) {
            holder.root.setBackgroundResource(R.drawable.call_invitation_message_video);
        } else {
            holder.root.setBackgroundResource(R.drawable.call_invitation_message_voice);
        }
        // Empty titles and prices are set to "" explicitly so a reused view does not keep the
        // previous message's text.
        if (!TextUtils.isEmpty(callInvitationMessage.getTitle())) {
            holder.title.setText(callInvitationMessage.getTitle());
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(callInvitationMessage.getCallPrice())) {
            holder.callPrice.setText(callInvitationMessage.getCallPrice());
        } else {
            holder.callPrice.setText("");
        }
        // A reused view may still own a timer from the message it showed before; cancelling it
        // stops that timer from writing its countdown over this message.
        if (holder.acceptTimes.getTag() != null) {
            ((CountDownTimer)holder.acceptTimes.getTag()).cancel();
        }
        // A recorded invite id means the invitation was already handled: the countdown and
        // call-back button are hidden and only the accept button shows.
        boolean hasAccept = InviteRecordManager.getInstance(view.getContext().getApplicationContext()).hasInvite(callInvitationMessage.getInviteId());
        if (hasAccept) {
            holder.acceptTimes.setVisibility(View.GONE);
            holder.callBackButton.setVisibility(View.GONE);
            holder.callAcceptButton.setVisibility(View.VISIBLE);
        } else {
            holder.acceptTimes.setVisibility(View.VISIBLE);
            holder.callBackButton.setVisibility(View.VISIBLE);
            holder.callAcceptButton.setVisibility(View.GONE);
            long sendTime = callInvitationMessage.getStartInviteTime();
            // The device clock is shifted by Timing.elapsedMillis before it is compared with the
            // invite's start time; startVoipCall uses the same adjustment.
            long currentTime = System.currentTimeMillis() - Timing.elapsedMillis;
            // Whole seconds since the invite was sent; for example, sent at 100000 ms and now at
            // 130500 ms gives 30, so a 60 s countdown is restarted with 30000 ms left.
            int passed = (int)((currentTime - sendTime)/1000);
            if (passed >= callInvitationMessage.getCountDownTime()) {
                holder.acceptTimes.setText(R.string.str_phone_not_accept);
                holder.callBackButton.setText(R.string.str_call_back_now);
            } else {
                holder.callBackButton.setText(R.string.str_accept_phone_now);
                // A send time later than the adjusted clock makes passed negative; clamping it to
                // 0 keeps the countdown from running longer than getCountDownTime().
                if (passed < 0)
                    passed = 0;
                // The view's context is cast to Activity, so the row must have been inflated with
                // an Activity context.
                startCountDown((callInvitationMessage.getCountDownTime() - passed)*1000, 1000, holder, ((Activity) view.getContext()));
            }
        }
        // The listener is replaced on every bind so that it captures the message currently shown
        // in this reused view.
        holder.callBackButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The call is only started once the shared config loads; on failure the tap does
                // nothing.
                SharedConfigLoader.getInstance().loadConfig(new SharedConfigLoader.ConfigCallback() {

                    @Override
                    public void onLoaded(JSONObject config) {
                        Activity activity = (Activity) view.getContext();
                        startVoipCall(activity, callInvitationMessage);
                    }

                    @Override
                    public void onFailed(ErrorCollector errors) {}
                });
            }
        });
    }

    @Override
    public Spannable getContentSummary(CallInvitationMessage callInvitationMessage) {
        // The summary text is chosen by callType: 0 is voice, 1 is video, and any other value gets
        // the generic invitation text.
        if (callInvitationMessage.getCallType() == 0) {
            return new SpannableString(ResourceUtils.getString(R.string.str_receive_voice_call));
        } else if (callInvitationMessage.getCallType() == 1) {
            return new SpannableString(ResourceUtils.getString(R.string.str_receive_video_call));
        } else {
            return new SpannableString(ResourceUtils.getString(R.string.str_call_invitation_summary));
        }
    }

    @Override
    public void onItemClick(View view, int i, CallInvitationMessage callInvitationMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, CallInvitationMessage callInvitationMessage, UIMessage uiMessage) {

    }

    class CallInvitationHolder {
        public RelativeLayout root;
        public TextView title;
        public TextView callPrice;
        public TextView acceptTimes;
        public TextView callBackButton;
        public TextView callAcceptButton;
    }

    /**
     * Counts down in steps of interval, stopping early if the host activity is finishing; when it
     * finishes, the row switches to the missed-call texts. The timer is stored on the view before
     * start so bindView can cancel it later.
     */
    private void startCountDown(long time, int interval, final CallInvitationHolder holder, final Activity hostActivity) {
        CountDownTimer timer = new CountDownTimer(time, interval){
            @Override
            public void onTick(long millisUntilFinished){
                if (hostActivity == null || hostActivity.isFinishing()) {
                    cancel();
                    return;
                }
                // Integer division drops the fraction, so 29999 ms left shows as "29s".
                holder.acceptTimes.setText(millisUntilFinished/1000 + "s");
            }
            @Override
            public void onFinish(){
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    holder.acceptTimes.setText(R.string.str_phone_not_accept);
                    holder.callBackButton.setText(R.string.str_call_back_now);
                }
                cancel();
            }
        };
        holder.acceptTimes.setTag(timer);
        timer.start();
    }

    /**
     * Sets the call source to 4 while the invitation's countdown is still running and to 5 once it
     * has expired (passed >= countDownTime). The activity must be an ImConversationActivity,
     * because the target id is read from it.
     */
    final void startVoipCall(final Activity activity, final CallInvitationMessage message) {
        long currentTime = System.currentTimeMillis() - Timing.elapsedMillis;
        int from = 4;
        int passed = (int)((currentTime - message.getStartInviteTime())/1000);
        if (passed >= message.getCountDownTime()) {
            from = 5;
        }
        if (sfApplication.appCreated) {
            final VoipBean voipBean = new VoipBean();
            voipBean.setTarget_uid(((ImConversationActivity)activity).getTargetId());
            voipBean.setChat_type(message.getCallType());
            voipBean.setSource(from);
            voipBean.setInviteId(message.getInviteId());
            // Called back: the bubble shows the invitation as accepted from now on.
            InviteRecordManager.getInstance(activity).saveInvite(message.getInviteId());
            SharedConfigLoader.getInstance().loadConfig(new SharedConfigLoader.ConfigCallback() {

                @Override
                public void onLoaded(JSONObject config) {
                    // optInt returns 0 for a missing key, so needVip is true only when "vipfirst"
                    // is exactly 1.
                    final boolean need = config.optInt("vipfirst") == 1;
                    voipBean.setNeedVip(need);
                    VoipCallHelper.startBeautyCall(activity, voipBean, 32);
                }

                @Override
                public void onFailed(ErrorCollector errors) {
                }
            });
        } else {
            PluginUpdateManager.getInstance(activity.getApplicationContext()).updatePlugin(activity);
        }
    }
}
