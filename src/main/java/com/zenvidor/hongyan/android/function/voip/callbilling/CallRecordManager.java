/*
 * Reports finished calls to the server and keeps the ones that fail in a local database so they
 * can be sent later. reportCall builds a CallInfoRequest and sends it. On success it deletes the
 * stored row for that channel id and notifies the callback set through setResultListener; after
 * three failed attempts it writes the bean to the database and passes the error on.
 * uploadPendingRecords reads the stored rows and hands each one to its own CallRecordUploader. The
 * uploader deletes the row on success and leaves it stored if all its attempts fail. All database
 * access goes through the static context captured by the constructor.
 */
package com.zenvidor.hongyan.android.function.voip.callbilling;

import android.content.Context;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.DbInsertCallback;
import com.zenvidor.hongyan.android.db.OperationType;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.voip.CallEndReason;
import com.zenvidor.hongyan.android.function.voip.bean.CallInfoBean;
import com.zenvidor.hongyan.android.function.voip.request.CallInfoRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

import org.json.JSONObject;

public class CallRecordManager {
    private CallInfoRequest request;
    /**
     * Static, so the listener set through any instance is the one that every instance's reportCall
     * notifies.
     */
    private static CallRecordCallback resultlistener;
    /**
     * Counts failed sends in reportCall's error handler and is compared against 3 there.
     */
    private int mSpareRetryTimes = 0;
    private static CallRecordManager instance;
    /**
     * Static because the nested CallRecordUploader also reads it; the constructor must have run
     * before any upload uses the database.
     */
    private static Context mContext;

    /**
     * Each new instance overwrites the shared static context; getInstance passes the application
     * context.
     */
    public CallRecordManager(Context c) {
        mContext = c;
    }

    public static CallRecordManager getInstance() {
        if (instance == null) {
            instance = new CallRecordManager(sfApplication.getContext());
        }
        return instance;
    }

    public void setResultListener(CallRecordCallback resultlistener) {
        this.resultlistener = resultlistener;
    }

    /**
     * Builds a bean from the arguments and uses it to key the database delete or update, then
     * sends the same values as a CallInfoRequest; the result reaches the listener asynchronously.
     */
    public void reportCall(final int channelId, final int channelTime, final int totalTime, final int result, final long startTime, final int duration) {
        final CallInfoBean bean = new CallInfoBean(channelId, channelTime, totalTime, result, startTime, duration);
        Logger.log("voip_log", "callInfoBean:" + bean.toString());
        request = new CallInfoRequest(channelId, channelTime, totalTime, result, startTime, duration, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Rows are deleted by the channel id converted to a string, so a successful report
                // removes any stored copy of that channel's record.
                BeautyRecordDb.getInstance(mContext).deleteCallInfo(String.valueOf(bean.getChannel_id()), null);
                if (resultlistener != null) {
                    resultlistener.onSuccess2(jsonObject);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                //失败次数达到3次，存到数据库
                mSpareRetryTimes++;
                // Trace from zero: the first failure makes it 1 and resends, the second makes it 2
                // and resends, the third makes it 3 and falls to the else branch. That gives three
                // attempts before the record is stored.
                if (mSpareRetryTimes < 3) {
                    request.put();
                } else {
                    // Saves the bean so uploadPendingRecords can retry it later; the null argument
                    // means no completion callback is passed.
                    BeautyRecordDb.getInstance(mContext).updateCallInfo(bean, null);
                    if (resultlistener != null) {
                        resultlistener.onFailure(error);
                    }
                }
            }
        });
        request.put();
    }


    /**
     * Maps a call end reason to the numeric code used in call reports. REMOTE_NETWORK_ERROR and
     * NETWORK_ERROR share 8, REMOTE_OFFLINE and REMOTE_ENGINE_UNSUPPORTED share 18, and any reason
     * not listed returns 0. Switching on a null enum throws NullPointerException.
     */
    public int toCode(CallEndReason reason) {
        switch (reason) {
            case NO_RESPONSE:
                return 12;
            case HANGUP:
                return 6;
            case HANGUP_SYSTEM:
                return 7;
            case REMOTE_NETWORK_ERROR:
            case NETWORK_ERROR:
                return 8;
            case REMOTE_REJECT:
                return 9;
            case REJECT:
                return 10;
            case REMOTE_NO_RESPONSE:
                return 11;
            case REMOTE_CANCEL:
                return 13;
            case CANCEL:
                return 14;
            case REMOTE_BUSY_LINE:
                return 15;
            case BUSY_LINE:
                return 16;
            case FORCE_CLOSE:
                return 17;
            case CHARGING_FAILURE:
                return 19;
            case REMOTE_OFFLINE:
            case REMOTE_ENGINE_UNSUPPORTED:
                return 18;
            case INSUFFICIENT_BALANCE:
                return 20;
            case REMOTE_HANGUP:
                return 5;
            case QUICK_MATCH_NO_RESPONSE:
                return 22;

            default:
                return 0;
        }
    }

    /**
     * Receives the final outcome of reportCall: a successful response, or the error after the last
     * failed attempt.
     */
    public interface CallRecordCallback {
        public void onSuccess2(JSONObject response);

        public void onFailure(ErrorCollector error);
    }

    /**
     * 上传存在数据库中的通话记录
     */
    public void uploadPendingRecords() {
        // The query result arrives through CallInfoListCallback; a null or empty list ends the
        // upload with nothing sent.
        BeautyRecordDb.getInstance(mContext).queryCallInfos(new CallInfoListCallback() {
            @Override
            public void onLoaded(List<CallInfoBean> beans) {
                if (null == beans || beans.size() == 0) {
                    return;
                }
                for (int i = 0; i < beans.size(); i++) {
                    CallInfoBean callInfo = beans.get(i);
                    // A separate uploader per record keeps each record's retry count apart, so one
                    // failing record does not use up the attempts of another.
                    CallRecordUploader uploader = new CallRecordUploader(callInfo.getChannel_id(), callInfo.getChannel_time(), callInfo.getTotal_minutes(), callInfo.getResult(), callInfo.getStart_time(), callInfo.getDuration());
                    uploader.upload();
                }
            }
        });
    }

    /**
     * 将通话记录存到数据库
     */
    public void saveCallRecord(CallInfoBean info) {
        // Stores a call record for a later uploadPendingRecords pass; the insert callback ignores
        // the operation type and row id.
        BeautyRecordDb.getInstance(mContext).insertCallInfo(info, new DbInsertCallback() {
            @Override
            public void onInserted(OperationType type, long rowId) {

            }
        });
    }

    public interface CallInfoListCallback {
        void onLoaded(List<CallInfoBean> beans);
    }


    /**
     * Re-sends one stored call record. It uses the outer class's static mContext, so a
     * CallRecordManager must have been constructed before upload runs.
     */
    public static class CallRecordUploader {


        private int channelId;
        private int channelTime;
        private int totalMinutes;
        private int result;
        private long startTime;
        private int duration;

        /**
         * Counts failed sends for this record only; each uploader starts at zero.
         */
        private int retryTimes = 0;
        private CallInfoRequest request;

        public CallRecordUploader(int channelId, int channelTime, int totalMinutes, int result, long startTime, int duration) {
            this.channelId = channelId;
            this.channelTime = channelTime;
            this.totalMinutes = totalMinutes;
            this.result = result;
            this.startTime = startTime;
            this.duration = duration;
        }

        public void upload() {
            final CallInfoBean bean = new CallInfoBean(channelId, channelTime, totalMinutes, result, startTime, duration);
            request = new CallInfoRequest(channelId, channelTime, totalMinutes, result, startTime, duration, new SecureRequest.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The row is removed only on success, so a record whose sends all fail stays
                    // stored for the next uploadPendingRecords pass.
                    BeautyRecordDb.getInstance(mContext).deleteCallInfo(String.valueOf(bean.getChannel_id()), null);
                }

                @Override
                public void onError(ErrorCollector error) {
                    retryTimes++;
                    // Allows three attempts in total. After the third failure nothing is reported
                    // and the row stays in the database.
                    if (retryTimes < 3) {
                        request.put();
                    }
                }
            });
            request.put();
        }

    }
}
