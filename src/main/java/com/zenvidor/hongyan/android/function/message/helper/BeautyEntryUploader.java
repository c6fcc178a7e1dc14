/*
 * Uploads locally stored beauty entries and user click records to the server in batches, one
 * timestamp group per request. start schedules a timer that, every three minutes, loads
 * un-uploaded entries from BeautyRecordDb, then the click map grouped by timestamp, and calls
 * uploadNext. Each request callback, on success or error, clears entries and calls uploadNext
 * again. The chain therefore walks the map until both the map and entries are empty, and then stop
 * cancels the timer. Clicks keyed "0" are first stamped with the current time in epoch seconds and
 * written back, so they get a real batch key.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.message.request.UploadUserClickRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BeautyEntryUploader {

    /**
     * Filled by each timer run. It is the same list object passed into uploadBatch, so the first
     * batch carries all entries and later batches carry an empty entered list once a callback has
     * cleared it.
     */
    private List<EntryBeautyBean> entries;
    /**
     * Keyed by timestamp string; the key "0" holds clicks that have not yet been given a batch
     * time.
     */
    private Map<String, List<UploadUserClickBean.UserClick>> clickMap;
    public static BeautyEntryUploader instance;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Guards start against scheduling a second timer; stop sets it back to false.
     */
    private boolean started = false;

    private BeautyEntryUploader() {
    }

    public static BeautyEntryUploader getInstance() {
        if (instance == null) {
            synchronized (BeautyEntryUploader.class) {
                if (instance == null) {
                    instance = new BeautyEntryUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Handles one group per call. Example: with keys "0" and "1000", the first call takes
     * whichever key the iterator yields first. If that is "0", its clicks are stamped with the
     * current seconds and sent with the entries. The callback then clears entries and calls back
     * in, which sends "1000" with no entries. A further call finds the map and entries empty and
     * stops.
     */
    private void uploadNext() {
        // Only the first entry is used, so the order of groups depends on the map implementation
        // the database returns.
        Iterator<Map.Entry<String, List<UploadUserClickBean.UserClick>>> iterator = clickMap.entrySet().iterator();
        List<UploadUserClickBean.UserClick> list = new ArrayList<>();
        if (iterator.hasNext()) {
            Map.Entry<String, List<UploadUserClickBean.UserClick>> entry = iterator.next();
            String timestamp = entry.getKey();
            List<UploadUserClickBean.UserClick> clickList = entry.getValue();
            if (timestamp.equals("0")) {
                // Integer division drops the milliseconds, giving epoch seconds as a string.
                timestamp = System.currentTimeMillis() / 1000 + "";
                stampClicks(clickList, timestamp);
                uploadBatch(entries, clickList, timestamp);
                // The group leaves the in-memory map as soon as its request is queued, not in the
                // callback. A failed group is therefore not retried in this chain; its database
                // rows are deleted only on success.
                clickMap.remove("0");
            } else {
                uploadBatch(entries, clickList, timestamp);
                clickMap.remove(timestamp);
            }
        } else {
            // With no click groups left, any remaining entries go out with an empty click list.
            // Otherwise stop ends the chain and also cancels the periodic timer until start is
            // called again.
            if (entries.size() != 0) {
                String timestamp = System.currentTimeMillis() / 1000 + "";
                uploadBatch(entries, list, timestamp);
            } else {
                stop();
            }
        }
    }

    /**
     * Two nested asynchronous queries. clickMap is assigned only after entries, so uploadNext
     * always sees both from the same run.
     */
    private void loadPending() {
        BeautyRecordDb.getInstance(sfApplication.getContext())
                .queryUnuploadedBeauties(new BeautyRecordDb.EntryBeautyCallback() {
                    @Override
                    public void onBeautyListLoaded(List<EntryBeautyBean> beauties) {
                        entries = beauties;
                        BeautyRecordDb.getInstance(sfApplication.getContext())
                                .queryAllUserClicks(new BeautyRecordDb.UserClickCallback() {
                                    @Override
                                    public void onUserClickLoaded(UploadUserClickBean.UserClick click) {

                                    }

                                    @Override
                                    public void onUserClickMapLoaded(Map<String, List<UploadUserClickBean.UserClick>> clicksMap) {
                                        clickMap = clicksMap;
                                        uploadNext();
                                    }
                                });
                    }

                    @Override
                    public void onBeautyLoaded(EntryBeautyBean beauty) {

                    }
                });
    }

    public void stop() {
        started = false;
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
     * The first run comes after a full 180000 ms delay, then repeats every 180000 ms.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                loadPending();
            }
        };
        timer.schedule(timerTask, 3 * 60 * 1000, 3 * 60 * 1000);
    }

    private void uploadBatch(final List<EntryBeautyBean> entries, final List<UploadUserClickBean.UserClick> clickList, final String timestamp) {
        // With both lists empty no request is made, so no callback calls uploadNext and the chain
        // ends without calling stop.
        if (entries.size() == 0 && clickList.size() == 0) return;
        UploadUserClickBean bean = new UploadUserClickBean();
        bean.setTimestamp(timestamp);
        ArrayList<String> beautyIds = new ArrayList<>();
        for (EntryBeautyBean beauty : entries) {
            beautyIds.add(beauty.getBeauty_id());
        }

        bean.setEntered(beautyIds);
        bean.setClick(clickList);
        String gsonStr = new Gson().toJson(bean);
        Logger.debug("wll", "gsonStr============" + gsonStr);
        UploadUserClickRequest request = new UploadUserClickRequest(gsonStr,
                new SecureRequest.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Deletes the click group that was sent, matched by the same timestamp
                        // string used in the request.
                        BeautyRecordDb.getInstance(sfApplication.getContext()).deleteByTimestamp(timestamp, null);
                        // Must run before the clear, because entries and this.entries are the same
                        // list. Clearing first would leave nothing to mark as uploaded.
                        stampEntries(entries);
                        BeautyEntryUploader.this.entries.clear();
                        uploadNext();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        // The entries are dropped from memory but not marked uploaded, so they can
                        // be loaded again on a later timer run.
                        BeautyEntryUploader.this.entries.clear();
                        uploadNext();
                    }

                });
        request.enqueue();
    }

    /**
     * Persists the new timestamp on each click, so a later successful upload can delete the group
     * by that key.
     */
    private void stampClicks(List<UploadUserClickBean.UserClick> clicks, String timestamp) {
        for (UploadUserClickBean.UserClick click : clicks) {
            click.setTimestamp(timestamp);
            BeautyRecordDb.getInstance(sfApplication.getContext())
                    .updateUserClick(click, null);
        }
    }

    /**
     * Each entry is identified to markUploaded by its timestamp formatted as "yyyy-MM-dd HH:mm:ss"
     * in the default time zone.
     */
    private void stampEntries(List<EntryBeautyBean> entries) {
        for (EntryBeautyBean bean : entries) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bean.getTimestamp());
            BeautyRecordDb.getInstance(sfApplication.getContext())
                    .markUploaded(time, null);
        }
    }
}
