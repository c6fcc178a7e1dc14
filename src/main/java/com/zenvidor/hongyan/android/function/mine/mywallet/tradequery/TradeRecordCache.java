/*
 * Holds the trade records shared by the trade query screen and its adapter in one lazily created
 * singleton. getRecords returns the live list, which callers clear directly. clear discards the
 * whole instance, so the next getInstance starts with a fresh empty list.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet.tradequery;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.mine.bean.TradeRecordBean;

import java.util.ArrayList;
import java.util.List;

public class TradeRecordCache {
    private static TradeRecordCache instance;
    private List<TradeRecordBean> records;

    private TradeRecordCache() {
        sfApplication.getContext();
        if (records== null) records = new ArrayList<>();
    }

    public static synchronized TradeRecordCache getInstance() {
        if (instance == null) {
            instance = new TradeRecordCache();
        }
        return instance;
    }

    /**
     * Appends in call order, so successive pages accumulate; a null page is ignored.
     */
    public void addRecords(List<TradeRecordBean> items) {
        if (items == null) return;
        if (records == null) records = new ArrayList<>();
        records.addAll(items);
    }

    public List<TradeRecordBean> getRecords() {
        return records;
    }

    public void clear() {
        if (records != null) records = null;
        if (instance != null) {
            instance = null;
        }
    }
}
