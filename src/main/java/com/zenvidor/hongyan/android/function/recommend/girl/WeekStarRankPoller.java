/*
 * Polls one host's weekly star rank every 30 seconds while running. start() replaces any earlier
 * timer with a new one whose first run is immediate. From Friday to Sunday each run posts
 * RankRequest unless it is still outstanding; on other days it reports -100 to the listener on the
 * main thread. RankRequest sends beauty_uid and reads the rank field, also giving -100 when it is
 * missing. stop() cancels the timer.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Handler;
import android.os.Looper;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周星名次请求器
 */
public class WeekStarRankPoller {
    private Timer timer;
    private TimerTask task = null;
    private RankRequest rankRequest;
    private SecureRequest.ResponseListener<Integer> listener;
    /**
     * Bound to the main looper so the -100 result posted from the timer thread reaches the
     * listener on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param beautyUid 主播UID
     * @param listener  监听器
     */
    public WeekStarRankPoller(String beautyUid, SecureRequest.ResponseListener<Integer> listener) {
        this.listener = listener;
        this.rankRequest = new RankRequest(beautyUid, listener);
    }

    /**
     * 判断当前日期是否为周五至周日
     */
    private boolean isWeekend() {
        // DAY_OF_WEEK is read in the device's default time zone; the locale changes only the first
        // day of the week, not this value.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        return weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    private void requestRank() {
        // One request object is reused; a tick is skipped while it is still outstanding so slow
        // replies do not pile up.
        if (!rankRequest.isRequested()) {
            rankRequest.post();
        }
    }

    /**
     * 开始定时请求
     */
    public void start() {
        stop();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (isWeekend()) {
                    requestRank();
                } else if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(-100);  //非周五至周日返回-100
                            }
                        }
                    });
                }
            }
        };
        // Runs first with no delay, then every 30 000 ms on the timer's own thread.
        timer.schedule(task, 0, 1000 * 30);
    }

    /**
     * 停止定时请求
     */
    public void stop() {
        // Cancelling discards later runs but lets a run already in progress finish.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    class RankRequest extends SecureRequest<Integer> {

        private String beautyUid;

        public RankRequest(String beautyUid, ResponseListener<Integer> listener) {
            super(ApiUrls.apiUrl("current_week_star_beauty_rank"), listener);
            this.beautyUid = beautyUid;
            updateToken();
        }

        @Override
        public Map<String, String> buildParams() {
            Map<String, String> map = new HashMap<>();
            map.put("beauty_uid", beautyUid);
            return map;
        }

        @Override
        public Integer parseData(JSONObject data) throws JSONException, IllegalStateException {
            // {"rank":3} gives 3 and {} gives -100; a rank that is not a number gives optInt's
            // default, 0.
            if (data != null && data.has("rank")) {
                return data.optInt("rank");
            } else {
                return -100;  //-100表示无名次
            }
        }
    }
}
