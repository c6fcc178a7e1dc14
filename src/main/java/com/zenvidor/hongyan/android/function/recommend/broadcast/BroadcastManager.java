/*
 * Keeps one process-wide list of broadcast messages. getBroadcasts returns that live list, so
 * removals by callers change what is queued. addAll appends in order and needs a non-null list.
 */
package com.zenvidor.hongyan.android.function.recommend.broadcast;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 待显示的广播消息队列
 */
public class BroadcastManager {

    private static BroadcastManager instance;

    private final List<BroadcastMsg> broadcasts = new ArrayList<>();

    public static synchronized BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }

    public List<BroadcastMsg> getBroadcasts() {
        return broadcasts;
    }

    public void addAll(List<BroadcastMsg> msgs) {
        broadcasts.addAll(msgs);
    }
}
