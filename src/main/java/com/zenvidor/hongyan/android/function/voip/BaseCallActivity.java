/*
 * Base activity for call screens: it keeps the display on, shows over the lock screen and wakes
 * the screen on creation, and runs a silence timeout while VoipManager reports a remote call. Each
 * onMessageReceived restarts a once-per-second counter and onRemoteEvent stops it. If neither
 * arrives for about 14 seconds, onCallDisconnected is invoked with REMOTE_NETWORK_ERROR.
 */
package com.zenvidor.hongyan.android.function.voip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;

public class BaseCallActivity extends SystemBarTintActivity implements CallListener {

    protected boolean isCallEnded = false;
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;
    private int timeoutCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP turns the screen
        // on, and the lock is not held afterward.
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity drops the timer; one that is stopped but still alive keeps
        // counting.
        if (isFinishing()) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onCallDisconnected(CallEndReason reason) {
        // This version only stops the timer.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onRemoteEvent(int state, MediaType type) {
        // Any remote event cancels the timeout until the next message starts a new one.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
            timeoutCount = 0;
        }
    }

    @Override
    public void onCallStarted() {

    }

    @Override
    public void onMessageReceived(String uid) {
        if (VoipManager.getInstance().isRemoteCalling()) {
            // counts seconds until the remote side is treated as lost
            handler.removeCallbacks(timeoutRunnable);
            timeoutCount = 0;
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // The first run is immediate, so count 15 comes 14 seconds after the message:
                    // runs at 0 s, 1 s, up to 14 s give counts 1 to 15.
                    timeoutCount++;
                    if (timeoutCount >= 15) {
                        onCallDisconnected(CallEndReason.REMOTE_NETWORK_ERROR);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.post(timeoutRunnable);
        }
    }

    @Override
    public void onCallProgress(int time) {
        // Set on every progress tick, so it becomes true once any progress is reported.
        isCallEnded = true;
    }
}
