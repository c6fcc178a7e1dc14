/*
 * ResultListener that passes a result or error, together with the request type, to onSuccess3 or
 * onFailure. It does so only while the owning fragment is attached to an activity that is not
 * finishing. The fragment is held weakly and isAlive is checked before each delivery; calls that
 * fail the check are dropped.
 */
package com.zenvidor.hongyan.android.utils.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class SafeResultCallback<T> implements SecureRequest.ResultListener<T> {

    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<Context> contextRef;

    /**
     * The only constructor, so fragmentRef is the reference isAlive ends up checking.
     */
    public SafeResultCallback(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onResult(T result, int type) {
        // type is the requestType of the request delivering the result, so one callback can serve
        // several requests.
        if (isAlive()) {
            onSuccess3(result, type);
        }
    }

    @Override
    public final void onError(ErrorCollector errorCollector, int type) {
        if (isAlive()) {
            onFailure(errorCollector, type);
        }
    }

    /**
     * With only fragmentRef set, a collected fragment or one without an activity makes this false.
     */
    private boolean isAlive() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        } else if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            return fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        } else if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                if (context instanceof Activity) {
                    return !((Activity) context).isFinishing();
                }
                return true;
            }
        }
        return false;
    }

    public abstract void onSuccess3(T result, int type);

    public abstract void onFailure(ErrorCollector errorCollector, int type);
}
