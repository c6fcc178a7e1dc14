package com.zenvidor.hongyan.android.function.message.helper;

import android.text.TextUtils;
import android.util.Log;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton that inserts a tip into a private conversation when the peer sends
 * nothing for three minutes.
 */
public class BeautyReplyHelper {

    private PreferenceHelper prefs;
    public static BeautyReplyHelper instance;
    private Timer timer;
    private TimerTask timerTask;
    private String peerId;
    private String selfUid;

    private BeautyReplyHelper() {
        prefs = PreferenceHelper.getInstance(sfApplication.getContext());
    }

    // Inserts a tip into the conversation unless the peer replies within three minutes
    private void startReplyTimer() {
        // Persisted before scheduling, so onIncomingMessage skips starting another timer while
        // this flag is true; cancelReplyTimer clears it when the tip fires or the peer replies.
        prefs.putBoolean("beauty_reply_is_start", true);
        prefs.commit();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                insertTipMessage(ResourceUtils.getString2(R.string.str_beauty_message_tips));
                // Runs on the Timer thread after the single firing; cancelling here ends that
                // thread.
                cancelReplyTimer();
            }
        };
        // One-shot delay: 3 * 60 * 1000 = 180000 ms.
        timer.schedule(timerTask, 3 * 60 * 1000);
    }

    private synchronized void cancelReplyTimer() {
        prefs.putBoolean("beauty_reply_is_start", false);
        prefs.commit();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Only a message from the current peerId cancels; after the tip has fired, timer and timerTask
     * are null and this only clears the flag again.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (TextUtils.equals(event.getMessage().getSenderUserId(), peerId)) {
            cancelReplyTimer();
        }
    }

    public static BeautyReplyHelper getInstance() {
        if (instance == null) {
            synchronized (BeautyReplyHelper.class) {
                if (instance == null) {
                    instance = new BeautyReplyHelper();
                }
            }
        }
        // Refreshed on every getInstance call, so the tip uses the account current at the last
        // call.
        instance.selfUid = AccountManager.getInstance().getAccountInfo().getUid();
        return instance;
    }

    private void insertTipMessage(String tip) {
        InformationNotificationMessage msg = InformationNotificationMessage.obtain(tip);
        // Inserted locally with selfUid as sender; null means no result callback.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, peerId, selfUid, msg, null);
    }

    public void onIncomingMessage(String peerId) {
        boolean isReplyStart = prefs.getBoolean("beauty_reply_is_start",
                false);
        Log.i("mzh", "insert messageL:" + isReplyStart);
        if (!isReplyStart) {
            this.peerId = peerId;
            startReplyTimer();
        }
    }

}
