package com.zenvidor.hongyan.android.function.voip.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.voip.callbilling.ChargingManager;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import java.util.Locale;

import io.agora.rtc.RtcEngine;

/**
 * What the voice and video call pages share: the call bean and engine, and the connected-call
 * clock. Once connected, the clock shows mm:ss and, unless the call is free, sends one billing
 * tick per started minute; the counts feed the call report.
 */
public abstract class BaseCallController {

    /**
     * Handed along with an outgoing invitation.
     */
    public interface CallInfoCallback {
    }

    protected VoipBean callBean;
    protected RtcEngine rtcEngine;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;
    private long startTime;
    private long endTime;
    private int chargeCount;

    public abstract void setupCall(int type, VoipBean bean, String targetUid);

    public abstract void sendCallInvitation(VoipBean bean, String targetUid, CallInfoCallback callback);

    public abstract void acceptInvitation();

    public void close() {
        release();
    }

    public void release() {
        clearResources();
    }

    /**
     * Stops the clock and its billing ticks.
     */
    protected void clearResources() {
        if (timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    /**
     * Starts the connected-call clock in timeView; a second call does nothing.
     */
    protected void startCallTimer(final TextView timeView) {
        if (startTime != 0) {
            return;
        }
        startTime = System.currentTimeMillis();
        endTime = 0;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                if (timeView != null) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                }
                if (seconds / 60 >= chargeCount) {
                    charge();
                }
                timerHandler.postDelayed(this, 1000);
            }
        };
        timerHandler.post(timerRunnable);
    }

    /**
     * One billing tick for the minute now starting; a free call is not billed.
     */
    private void charge() {
        if (VoipManager.getInstance().isFreeCall() || callBean == null
                || TextUtils.isEmpty(callBean.getTarget_uid())) {
            return;
        }
        chargeCount++;
        ChargingManager.getInstance().requestCharging(
                Integer.parseInt(AccountManager.getInstance().getAccountInfo().getUid()),
                Integer.parseInt(callBean.getTarget_uid()), chargeCount, startTime, System.currentTimeMillis());
    }

    /**
     * Stops the clock where the call ended.
     */
    public void onCallEnded(CallEndReason reason) {
        if (startTime != 0 && endTime == 0) {
            endTime = System.currentTimeMillis();
        }
        clearResources();
    }

    /**
     * Seconds talked; 0 when the call never connected.
     */
    public int getTotalTime(CallEndReason reason) {
        if (startTime == 0) {
            return 0;
        }
        long end = endTime != 0 ? endTime : System.currentTimeMillis();
        return (int) ((end - startTime) / 1000);
    }

    /**
     * Minutes billed.
     */
    public int getChargeCount(CallEndReason reason) {
        return chargeCount;
    }

    /**
     * When the call connected (ms), or 0.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the bottom margin of view, in dp.
     */
    protected void setMarginBottom(View view, int dp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = DensityUtils.dpToPx(dp);
            view.setLayoutParams(params);
        }
    }
}
