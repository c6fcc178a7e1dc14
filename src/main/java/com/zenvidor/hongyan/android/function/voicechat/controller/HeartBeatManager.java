/*
 * Repeatedly sends a heartbeat request for one chat room on the main thread, passes each non-null
 * reply to the registered listeners and an optional callback, and keeps the latest reply for
 * getLastBeat. The singleton is created on first use with the chat room manager as its first
 * listener, and clearListeners restores that single entry rather than leaving the list empty.
 * startPolling begins the loop. stopPolling ends it, drops the last beat and resets the listeners.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.os.Handler;
import android.os.Looper;

import com.zenvidor.hongyan.android.function.voicechat.ChatRoomManager;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.function.voicechat.request.HeartBeatRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;

public class HeartBeatManager {
    /**
     * Static and bound to the main looper, so the polling runnable runs on the UI thread and one
     * handler serves the whole app.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static HeartBeatManager instance;
    private HeartBeatRequest heartBeatRequest;

    private List<HeartBeatListener> listeners = new ArrayList<>();
    private RoomHeartBeatBean lastBeat;
    private HeartBeatCallback callback;

    /**
     * On first use the chat room manager is registered once here, so it receives every beat.
     */
    public static HeartBeatManager getInstance(){
        if(instance == null){
            instance = new HeartBeatManager();
            instance.listeners.add(ChatRoomManager.getInstance());
        }
        return instance;
    }

    public void clearListeners(){
        if (listeners != null) {
            listeners.clear();
            listeners.add(ChatRoomManager.getInstance());
        }
    }

    /**
     * Duplicates are not checked, so adding the same listener twice notifies it twice per beat.
     */
    public void addListener(HeartBeatListener listener){
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public RoomHeartBeatBean getLastBeat(){
        return lastBeat;
    }

    /**
     * Clearing every pending message first keeps a single polling loop alive, so a second call
     * with another room replaces the first loop. The first request is sent at once, and each run
     * schedules the next: with intervalSeconds 10, the next run is posted 10000 ms later.
     */
    public void startPolling(final int roomId, final int roomType, final int intervalSeconds){
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestHeartBeat(roomId, roomType);
                    // The delay is counted from when the request is sent, not from when its reply
                    // arrives.
                    handler.postDelayed(this, intervalSeconds * 1000);
                }
            });
    }

    public void stopPolling(){
        lastBeat = null;
        clearListeners();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * List.remove deletes only the first match, so a listener that was added twice stays
     * registered once.
     */
    public void removeListener(HeartBeatListener listener){
        if(listeners == null || !listeners.contains(listener)){
            return;
        }
        listeners.remove(listener);
    }

    private void requestHeartBeat(int roomId, int roomType){

        // Each tick builds a new request object and replaces the previous one in the field.
        heartBeatRequest = new HeartBeatRequest(roomId, roomType, new SecureRequest.ResponseListener<RoomHeartBeatBean>() {
            @Override
            public void onSuccess(RoomHeartBeatBean result) {
                // lastBeat is overwritten even when the reply is null, but listeners and the
                // callback are told only about non-null replies.
                lastBeat = result;
                if (result != null && listeners != null) {
                    // The loop indexes the live list, so a listener that adds or removes listeners
                    // inside onHeartBeat changes which entries this loop visits.
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onHeartBeat(result);
                    }
                }

                if (result != null && callback != null) {
                    callback.onHeartBeat(result);
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
            }
        });
        if (!heartBeatRequest.isRequested()) {
            heartBeatRequest.put();
        }
    }

    public interface HeartBeatListener {
        void onHeartBeat(RoomHeartBeatBean bean);
    }

    public interface HeartBeatCallback {
        void onHeartBeat(RoomHeartBeatBean beat);
    }
}
