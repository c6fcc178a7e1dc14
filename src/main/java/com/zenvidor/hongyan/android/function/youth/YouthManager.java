/*
 * Process-wide singleton that decides, each time a bound activity resumes, whether to open a
 * DelegateActivity in "turnOn" or "tip" mode, using a flag in the "youth_mode" preferences and the
 * account's login status. bindActivity registers the manager as a lifecycle observer, and on
 * ON_RESUME onEvent stores a weak reference to that activity and runs checkYouthMode. The outcome
 * is kept in state, pushed to the registered listeners, and replayed to any listener added later.
 * setYouthMode saves the flag, notifies listeners and, when the mode is turned on, stops the chat
 * room and any call. Most methods do nothing until some bound activity has resumed, because they
 * need getActivity().
 */
package com.zenvidor.hongyan.android.function.youth;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.CallProxy;
import com.zenvidor.hongyan.android.function.voip.VoipHelper;
import com.zenvidor.hongyan.android.function.voip.VoipManager;
import com.zenvidor.hongyan.android.function.voip.bean.HangupMessageBean;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouthManager implements LifecycleObserver {
    /**
     * Weak reference to the most recently resumed bound activity, so the singleton does not keep
     * it alive; it is replaced on every ON_RESUME.
     */
    private WeakReference<IActivity> activityRef;
    /**
     * Set only when a delegate bound through bindDelegateActivity resumes; it is used to finish
     * that delegate.
     */
    private WeakReference<DelegateActivity> delegateRef;
    /**
     * Created by the first addListener call; being copy-on-write, the notify loops iterate a
     * snapshot, so a listener can remove itself from inside a callback.
     */
    private CopyOnWriteArrayList<YouthStateListener> listeners;
    /**
     * Whether the tip has been shown for the uid saved as the last user; shouldShowTip resets it
     * when the uid changes.
     */
    private boolean tipShown;

    // state : 0 not checked, 1 youth mode on, 2 turned off, 3 not in youth mode
    private int state = 0;

    /**
     * The old reference is cleared before it is replaced so no stale activity remains reachable.
     */
    private void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    private void clearDelegateRef() {
        if (delegateRef != null) {
            delegateRef.clear();
            delegateRef = null;
        }
    }

    /**
     * Does nothing without a current activity. Both ChatRoomService calls pass the flags shown. If
     * VoipManager reports the chat-room mic muted, the call is ended locally with HANGUP and, when
     * a call bean exists, a hangup message goes to its target uid on its channel.
     */
    private void stopChatAndVoip() {
        if (getActivity() != null) {
            ChatRoomService.startWithNotification(getActivity(), false);
            ChatRoomService.startWithStatus(getActivity(), false, true);

            if (VoipManager.getInstance().isChatRoomMicMuted()) {
                CallProxy.getInstance().onCallDisconnected(CallEndReason.HANGUP);
                final VoipBean bean = VoipManager.getInstance().getCallBean();
                if (bean != null) {
                    VoipHelper.sendHangupMessage(String.valueOf(bean.getTarget_uid()),
                            new HangupMessageBean(bean.getChannel_name(), HangupMessageBean.REASON_HANGUP));
                }
            }
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final YouthManager INSTANCE = new YouthManager();
    }

    private DelegateActivity getDelegateActivity() {
        return delegateRef != null ? delegateRef.get() : null;
    }

    public static YouthManager getInstance() {
        return YouthManager.SingletonHolder.INSTANCE;
    }

    /**
     * Returns "" when there is no activity or no uid has been saved yet.
     */
    private String getLastUser() {
        if (getActivity() == null) {
            return "";
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("youth_mode", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_last_user", "");
    }

    /**
     * True only for an account that is logged in and also on its first login.
     */
    private boolean isAccountEligible() {
        boolean isLogin = AccountManager.getInstance().isLogin();
        boolean isFirstLogin = AccountManager.getInstance().isFirstLogin();
        return isLogin && isFirstLogin;
    }

    /**
     * The weak reference may already be cleared, or the delegate may be closing, so finish is
     * called only on a live activity.
     */
    private void finishDelegateActivity() {
        Activity activity = getDelegateActivity();
        if (isActivityAlive(activity)) {
            activity.finish();
        }
    }

    /**
     * Saves the current uid so a later shouldShowTip can tell a new account from the one already
     * shown the tip.
     */
    private void saveLastUser() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("youth_mode", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("key_last_user", AccountManager.getInstance().getAccountInfo().getUid()).apply();
    }

    /**
     * Example: the saved user is "" and the uid is "42", so the ids differ, tipShown is reset and
     * the method returns true. With the same uid it returns true only until tipShown is set.
     */
    private boolean shouldShowTip() {
        final boolean isIdChanged = !TextUtils.equals(AccountManager.getInstance().getAccountInfo().getUid(), getLastUser());
        if (isIdChanged) {
            tipShown = false;
            return true;
        }
        return !tipShown;
    }

    private void launchTip() {
        startDelegate("tip");
    }

    /**
     * state becomes 1 even when startDelegate returns early because there is no activity.
     */
    private void launchTurnOn() {
        startDelegate("turnOn");
        state = 1;
    }

    /**
     * Marks the tip as shown so the same user is not prompted again, closes the delegate, records
     * state 3 and tells every listener.
     */
    public void onYouthModeExit() {
        tipShown = true;
        finishDelegateActivity();
        state = 3;

        if (listeners != null && !listeners.isEmpty()) {
            for (YouthStateListener l : listeners) {
                l.onYouthModeExit();
            }
        }
    }

    /**
     * Closes any earlier delegate, then picks one outcome. If the saved flag is on, it launches
     * "turnOn". Otherwise, for an eligible account that still needs the tip, it launches "tip". If
     * neither applies, it sets state 3 and notifies exit. The tip path leaves state unchanged.
     */
    public void checkYouthMode() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        finishDelegateActivity();
        boolean shouldShow = false;
        if (isYouthModeOn(getActivity())) {
            shouldShow = true;
            launchTurnOn();
        }
        if (!shouldShow) {
            if (isAccountEligible() && shouldShowTip()) {
                shouldShow = true;
                launchTip();
                // Setting tipShown and saving the uid together makes the next check with the same
                // uid return false from shouldShowTip.
                tipShown = true;
                saveLastUser();
            }
        }

        if (!shouldShow) {
            state = 3;

            if (listeners != null && !listeners.isEmpty()) {
                for (YouthStateListener l : listeners) {
                    l.onYouthModeExit();
                }
            }
        }
    }

    /**
     * Registered for every event but acts only on ON_RESUME. The cast assumes the owner is an
     * IActivity, which holds for lifecycles registered through bindActivity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            clearActivityRef();
            activityRef = new WeakReference<>((IActivity) owner);
            checkYouthMode();
        }
    }

    /**
     * Private so that getInstance is the only way to get a manager.
     */
    private YouthManager() {

    }

    /**
     * Must be called for each activity that should trigger checks; the singleton itself is added
     * as an observer to every such lifecycle.
     */
    public void bindActivity(IActivity activity) {
        // A delegate opened over this activity does not outlive it.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy() {
                finishDelegateActivity();
            }
        });
        // Added after the destroy observer, so this activity's resumes drive checkYouthMode.
        activity.getLifecycle().addObserver(this);
    }

    public IActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Returns false for a null context or when the flag has never been saved.
     */
    public boolean isYouthModeOn(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("youth_mode", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("key_youth_mode_on", false);
    }

    /**
     * Does nothing before the first addListener call or for a null listener.
     */
    public void removeListener(YouthStateListener listener) {
        if (listeners != null && listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * A null context falls back to the current activity; without either, nothing is saved or
     * notified. commit writes synchronously before state changes and listeners run.
     */
    public void setYouthMode(Context context, boolean on) {
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("youth_mode", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("key_youth_mode_on", on).commit();
        if (!on) {
            state = 2;
            finishDelegateActivity();

            if (listeners != null && !listeners.isEmpty()) {
                for (YouthStateListener l : listeners) {
                    l.onYouthModeOff();
                }
            }
        } else {
            // Any old delegate is finished before the "turnOn" delegate is launched; launchTurnOn
            // sets state 1 again.
            state = 1;
            finishDelegateActivity();
            launchTurnOn();

            if (listeners != null && !listeners.isEmpty()) {
                for (YouthStateListener l : listeners) {
                    l.onYouthModeOn();
                }
            }

            // Runs after the listeners have been told the mode is on.
            stopChatAndVoip();
        }
    }

    private boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Builds an explicit intent for DelegateActivity carrying "tip" or "turnOn" under "action";
     * does nothing without a current activity.
     */
    private void startDelegate(String action) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("action", action);
        intent.setComponent(new ComponentName(getActivity(), DelegateActivity.class));
        getActivity().startActivity(intent);
    }

    /**
     * The new listener immediately gets the callback matching state. For example, after a check
     * that showed nothing (state 3), it gets onYouthModeExit at once. Adding the same listener
     * twice registers it twice.
     */
    public void addListener(YouthStateListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(listener);

            switch (state) {
                case 0:
                    break;
                case 1:
                    listener.onYouthModeOn();
                    break;
                case 2:
                    listener.onYouthModeOff();
                    break;
                case 3:
                    listener.onYouthModeExit();
                    break;
            }
        }
    }

    /**
     * Finishes the delegate tracked so far. The new delegate is tracked only from its first
     * ON_RESUME, so until then delegateRef still points at the old one.
     */
    public void bindDelegateActivity(DelegateActivity activity) {
        finishDelegateActivity();
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void onEvent(LifecycleOwner owner) {
                clearDelegateRef();
                delegateRef = new WeakReference<>((DelegateActivity) owner);
            }
        });
    }

    /**
     * Each notification calls exactly one of these methods on every registered listener.
     */
    public interface YouthStateListener {
        void onYouthModeExit();

        void onYouthModeOn();
        void onYouthModeOff();
    }
}
