/*
 * Singleton holding a Handler and two runnables; release cancels both and clears the instance so
 * the next getInstance builds a fresh one.
 */
package com.zenvidor.hongyan.android.cache;

import android.os.Handler;

public class CallbackHandler {

    private static CallbackHandler instance;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so the first getInstance call
     * must run on a thread that has one.
     */
    Handler handler = new Handler();
    Runnable timeoutRunnable;
    Runnable hideRunnable;


    public static synchronized CallbackHandler getInstance() {
        if (instance == null) {
            instance = new CallbackHandler();
        }
        return instance;
    }


    public void release(){
        if (handler != null){
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(hideRunnable);
            handler = null;
        }
        instance = null;
    }
}
