/*
 * Runs the red-envelope flow on a chat room screen: a countdown to the envelope's start, a dialog
 * for grabbing it, and a title-bar marquee that announces upcoming envelopes. Envelope times
 * arrive as server seconds and are mapped to the local clock with timeOffset, which is first set
 * from the room detail and then refreshed on each heartbeat. A shift of 600 ms or more restarts
 * the running countdown or refreshes the open dialog. startRedEnvelope and startCountdown store
 * the envelope, create the grab callback, and either start the static timer or open the dialog at
 * once. The timer and the grab callback reach back through the fragment's gift controller, and
 * release cancels the timer and unsubscribes from heartbeats.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.RoomDetailCallback;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.GetRedEnvelopeBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.request.RedEnvelopeRequest;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopePrepareMessage;
import com.zenvidor.hongyan.android.function.voicechat.ui.GetRedEnvelopeActivity;
import com.zenvidor.hongyan.android.function.voicechat.ui.RedEnvelopeDialog;
import com.zenvidor.hongyan.android.function.voicechat.ui.RedEnvelopePrepareView;
import com.zenvidor.hongyan.android.function.voicechat.ui.RedEnvelopeRain;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RedEnvelopeController implements
        RedEnvelopeRain.OnMarqueeRemovedListener,
        View.OnClickListener,
        RoomDetailCallback,
        HeartBeatManager.HeartBeatListener {
    /**
     * Both are static, so they are shared by all instances of this controller, and a later
     * countdown replaces the earlier one.
     */
    private static RedEnvelopeTimer countdownTimer;
    private static GrabCallback grabCallback;
    private final ChatRoomDetailFragment fragment;
    private final View rootView;
    private final RedEnvelopePrepareView prepareView;
    private final RedEnvelopeDialog dialog;
    private final TextView counterView;
    private final RedEnvelopeRain titleBar;
    private final RelativeLayout contentLayout;
    private String envelopeId;
    private int roomId;
    private int roomType;
    private String giverName, roomName;
    /**
     * startTime and endTime hold the server epoch seconds passed to startCountdown.
     */
    private long startTime, endTime, serverTime;
    /**
     * Local clock minus server clock, in milliseconds; adding it to a server time in milliseconds
     * gives the matching local time.
     */
    private long timeOffset;

    public RedEnvelopeController(ChatRoomDetailFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
        prepareView = (RedEnvelopePrepareView) rootView.findViewById(R.id.view_red_envelope);
        dialog = new RedEnvelopeDialog(fragment.getContext(), this);
        counterView = (TextView) rootView.findViewById(R.id.tv_red_envelop_counter);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        titleBar = new RedEnvelopeRain(fragment.getContext(), contentLayout, R.id.rl_title_bar);
        HeartBeatManager.getInstance().addListener(this);
    }

    /**
     * If a countdown is still pending, it is restarted with the new offset and the prepare view is
     * not shown again. Otherwise an open dialog is shown again only when it reports its timer
     * stale for the new end time and some time still remains.
     */
    private void refreshCountdown() {
        if (countdownTimer != null && !countdownTimer.finished) {
            // The casts back to int lose nothing, because both fields were set from int arguments.
            startCountdown((int) startTime, (int) endTime, giverName, roomName, roomId, roomType, envelopeId, false);
        } else if (dialog != null && dialog.isShowing()) {
            long displayTime = endTime * 1000 + timeOffset;
            // This local endTime shadows the field and holds the milliseconds left until the end.
            // For example, an end of 1000 s, an offset of 200 ms and a local clock of 999500 ms
            // give 1000000 - 999500 + 200 = 700 ms.
            long endTime = this.endTime * 1000 - System.currentTimeMillis() + timeOffset;
            if (dialog.isStaleTimer(displayTime) && endTime > 0) {
                dialog.showEnvelope(giverName, displayTime, endTime, roomId, roomType, envelopeId);
            }
        }
    }

    public void hideCounter() {
        counterView.setVisibility(View.GONE);
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        HeartBeatManager.getInstance().removeListener(this);
    }

    /**
     * The dialog opens only while the envelope has not ended. A dialog that is already showing is
     * dismissed first, so it comes back with fresh times.
     */
    public void showCountdownDialog() {
        long endTime = this.endTime * 1000 - System.currentTimeMillis() + timeOffset;
        if (endTime > 0) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.showEnvelope(giverName, this.endTime * 1000 + timeOffset, endTime, roomId, roomType, envelopeId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The static grab callback exists only after a countdown has started; until then a tap
            // here does nothing.
            case R.id.iv_open:
                if (grabCallback != null) {
                    grabCallback.requestGrab();
                }
                break;
            case R.id.iv_close:
                dialog.dismiss();
                break;
            // The results screen opens only once the dialog has marked its time as up.
            case R.id.tv_counter:
                if (dialog.timeUp) {
                    GetRedEnvelopeActivity.launch(fragment.getContext(), roomId, roomType);
                }
                break;
        }
    }

    /**
     * The message's start time is in server seconds and becomes a local HH:mm label, such as
     * 13:05; timeOffset is not applied here.
     */
    public void onPrepareMessage(RedEnvelopePrepareMessage message) {
        Date now = new Date(((long) message.getStartTime()) * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(now);
        titleBar.addEnvelope(message.getGiverName(),
                String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)),
                message.getRoomName(),
                message.getRoomID(),
                message.getRedEnvelopeID());
    }

    public void startRedEnvelope(int startTime, int endTime, String name, String roomName, int roomId, int roomType, String envelopeId) {
        startCountdown(startTime, endTime, name, roomName, roomId, roomType, envelopeId, true);
    }

    /**
     * Example: now 10000 ms, offset 0, startTime 15 and endTime 60 give remain 5000 and end 60000,
     * so a five-second countdown is shown. An envelope that has already ended returns early and
     * leaves all state unchanged.
     */
    public void startCountdown(int startTime, int endTime, String name, String roomName, int roomId, int roomType, String envelopeId, boolean showPrepare) {
        long now = System.currentTimeMillis();
        long remain = ((long) startTime) * 1000 - now + timeOffset;
        long end = ((long) endTime) * 1000 + timeOffset;
        if (now > end) {
            return;
        }

        this.startTime = startTime;
        this.endTime = endTime;
        this.giverName = name;
        this.roomName = roomName;
        this.roomId = roomId;
        this.roomType = roomType;
        this.envelopeId = envelopeId;
        // A new grab callback for each envelope starts with opened set to false, so a new envelope
        // can be claimed.
        grabCallback = new GrabCallback(fragment.getContext(), fragment, this.roomId, this.roomType);

        // The fields are stored before the old timer is cancelled, and refreshCountdown later
        // reads them to restart the same envelope.
        cancelCountdown();

        // When the start time has passed but the end has not, the countdown is skipped and the
        // dialog opens directly.
        if (remain <= 0) {
            dismissDialog();
            hideCounter();
            showCountdownDialog();
            return;
        }
        countdownTimer = new RedEnvelopeTimer(remain, fragment);
        // Whole seconds, rounded down: 5999 ms shows as 5.
        int second = (int) (remain / 1000);
        showCounter(second);
        if (showPrepare) {
            prepareView.setTips(second);
            prepareView.show();
        }
        countdownTimer.start();
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Cancelling does not trigger onFinish, so finished is set here before the reference
            // is dropped.
            countdownTimer.finished = true;
            countdownTimer = null;
        }
    }

    public void showCounter(int time) {
        counterView.setVisibility(View.VISIBLE);
        // The string resource must contain one integer placeholder for the seconds.
        counterView.setText(String.format(fragment.getString(R.string.red_envelop_counter), time));
    }

    @Override
    public void onMarqueeRemoved(View view, RedEnvelopeRain.EnvelopeMarquee envelopeMq) {
    }

    @Override
    public void onResult(ChatRoomDetailBean chatRoomDetailBean) {
        // The server time is read from the fragment's room detail, not from the argument.
        serverTime = fragment.getRoomDetail().getServer_time();
        timeOffset = System.currentTimeMillis() - serverTime;
        HeartBeatManager.getInstance().addListener(this);
    }

    @Override
    public void onHeartBeat(RoomHeartBeatBean bean) {
        // The heartbeat's server time is in seconds and is converted to milliseconds before the
        // offset is computed.
        serverTime = bean.getServer_time() * 1000L;
        long newOffSet = System.currentTimeMillis() - serverTime;
        // A change under 600 ms only updates the offset. A larger jump, such as from 12000 to
        // 12800, reschedules the countdown.
        boolean offsetChanged = Math.abs(newOffSet - timeOffset) >= 600;
        timeOffset = newOffSet;

        if (offsetChanged) {
            refreshCountdown();
        }
    }

    /**
     * Ticks once per second and holds the fragment through a weak reference, so a pending timer
     * does not keep the screen alive.
     */
    private static class RedEnvelopeTimer extends CountDownTimer {
        private final WeakReference<ChatRoomDetailFragment> fragmentRef;
        private boolean finished = false;

        public RedEnvelopeTimer(long millisInFuture, ChatRoomDetailFragment fragment) {
            super(millisInFuture, 1000);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFinish() {
            finished = true;
            // The timer reaches the controller through the fragment, so it acts on whichever
            // controller the fragment currently returns.
            if (fragmentRef.get() != null
                    && !fragmentRef.get().isDetached()
                    && fragmentRef.get().isAdded()) {
                RedEnvelopeController controller = fragmentRef.get().getGiftController();
                controller.showCountdownDialog();
                controller.hideCounter();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef.get() != null) {
                if (!fragmentRef.get().isDetached() && fragmentRef.get().isAdded()) {
                    fragmentRef.get().getGiftController().showCounter((int) (millisUntilFinished / 1000));
                } else {
                    // When the fragment is detached or no longer added, the countdown is stopped
                    // through the controller instead of updating the view.
                    fragmentRef.get().getGiftController().cancelCountdown();
                }
            }
        }
    }

    /**
     * Sends the claim request for one room and updates the visible dialog to show either the
     * amount won or the expired state.
     */
    private static class GrabCallback implements SecureRequest.ResponseListener<GetRedEnvelopeBean> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<ChatRoomDetailFragment> fragmentRef;
        private final RedEnvelopeRequest request;
        private boolean opened = false;

        public GrabCallback(Context context, ChatRoomDetailFragment fragment, int roomId, int roomType) {
            contextRef = new WeakReference<>(context);
            fragmentRef = new WeakReference<>(fragment);
            request = new RedEnvelopeRequest(roomId, roomType, this);
        }

        public void requestGrab() {
            // After a success, opened blocks further claims, and isRequested stops the same
            // request object from being sent again.
            if (!opened && !request.isRequested()) {
                request.put();
            }
        }

        @Override
        public void onSuccess(GetRedEnvelopeBean bean) {
            ChatRoomDetailBean roomDetailBean = ChatRoomManager.getInstance().getRoomDetail();
            if (roomDetailBean != null) {
                // The shared room detail's activity status is updated before the screen checks, so
                // it changes even when the screen is gone.
                roomDetailBean.setUser_act_status(1);
            }
            opened = true;
            if (contextRef.get() != null &&
                    fragmentRef.get() != null &&
                    fragmentRef.get().isAdded() &&
                    !fragmentRef.get().isDetached()) {
                ChatRoomDetailFragment fragment = fragmentRef.get();
                // A cheer is posted as a local comment only when one is present and show_cheer
                // equals 1.
                if (bean.getCheer() != null && bean.getShow_cheer() == 1) {
                    fragment.sendLocalComment(bean.getCheer());
                }
                RedEnvelopeDialog dialog = fragmentRef.get().getGiftController().dialog;
                // The dialog changes only while it is showing: the countdown stops, the open
                // button hides, the amount appears, and the counter becomes an underlined details
                // link. timeUp then lets a tap on it open the results screen.
                if (dialog.isShowing()) {
                    dialog.cancelCountdown();
                    dialog.openButton.setVisibility(View.GONE);
                    dialog.getLayout.setVisibility(View.VISIBLE);
                    dialog.outDatedText.setVisibility(View.GONE);
                    dialog.getLabel.setText(bean.getMoney() + "");
                    dialog.counterText.setText(dialog.getContext().getString(R.string.red_envelop_detail));
                    dialog.counterText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    dialog.claimed = true;
                    dialog.timeUp = true;
                }
            }
        }

        @Override
        public void onError(ErrorCollector errors) {
            if (contextRef.get() != null &&
                    fragmentRef.get() != null &&
                    fragmentRef.get().isAdded() &&
                    !fragmentRef.get().isDetached()) {
                RedEnvelopeDialog dialog = fragmentRef.get().getGiftController().dialog;
                // Works like the success path but shows the expired text instead of an amount, and
                // leaves claimed unchanged.
                if (dialog.isShowing()) {
                    dialog.cancelCountdown();
                    dialog.openButton.setVisibility(View.GONE);
                    dialog.getLayout.setVisibility(View.GONE);
                    dialog.outDatedText.setVisibility(View.VISIBLE);
                    dialog.counterText.setText(dialog.getContext().getString(R.string.red_envelop_detail));
                    dialog.timeUp = true;
                    dialog.counterText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        }
    }
}
