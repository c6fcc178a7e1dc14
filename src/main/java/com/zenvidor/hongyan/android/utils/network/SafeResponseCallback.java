/*
 * ResponseListener that passes a result or error to handleSuccess or handleError only while the
 * screen it was created for is still usable. Each constructor keeps a weak reference to one owner:
 * an activity, a support fragment or a context. A pending request therefore does not keep that
 * owner alive. isAlive checks the owner before each delivery and drops the call silently when it
 * fails.
 */
package com.zenvidor.hongyan.android.utils.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class SafeResponseCallback<T> implements SecureRequest.ResponseListener<T> {

    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<Context> contextRef;

    public SafeResponseCallback(Activity activity){
        this.activityRef = new WeakReference<>(activity);
    }

    public SafeResponseCallback(Fragment fragment){
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public SafeResponseCallback(Context context){
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final void onError(ErrorCollector errorCollector){
        if (isAlive()){
            handleError(errorCollector);
        }
    }

    @Override
    public final void onSuccess(T data){
        if (isAlive()){
            handleSuccess(data);
        }
    }

    /**
     * Only the reference the constructor set is non-null. For example, a fragment whose activity
     * is detached counts as dead, while a non-Activity context counts as alive as long as it is
     * still referenced.
     */
    private boolean isAlive() {
        if (activityRef != null){
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        } else if (fragmentRef != null){
            Fragment fragment = fragmentRef.get();
            return fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        } else if (contextRef != null){
            Context context = contextRef.get();
            if (context != null){
                if (context instanceof Activity){
                    return !((Activity)context).isFinishing();
                }
                return true;
            }
        }
        // Also reached when the context reference has been cleared.
        return false;
    }

    public abstract void handleSuccess(T data);

    public abstract void handleError(ErrorCollector errorCollector);
}
