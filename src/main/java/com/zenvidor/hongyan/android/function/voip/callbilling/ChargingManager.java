/*
 * Sends a charging request for a call and reports the outcome to a single ChargingErrorListener
 * through a status code and a message. A response counts only when its echoed sequence matches the
 * one sent. A matching response updates the insufficient-balance flag and the gold balance that
 * getGold returns. A missing or mismatched response, or a network error, reports status 1.
 */
package com.zenvidor.hongyan.android.function.voip.callbilling;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.voip.bean.ChargingCallBackBean;
import com.zenvidor.hongyan.android.function.voip.request.ChargingRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class ChargingManager {
    private ChargingErrorListener mErrorListener;
    private static ChargingManager instance;
    private int gold = 0;
    private int chargeTime;
    /**
     * 1 means the balance is insufficient, 0 means it is not; the value comes from the last
     * matching charging response.
     */
    private int insufficient;//余额不足0 1

    public interface ChargingErrorListener {
        public void onChargingResult(int status,String msg);
    }

    public static ChargingManager getInstance() {
        if (instance == null) {
            instance = new ChargingManager();
        }
        return instance;
    }

    public void setErrorListener(ChargingErrorListener errorListener) {
        Logger.log("voip_log", "setCharingErrorListner mErrorListener:" + errorListener);
        this.mErrorListener = errorListener;
    }

    /**
     * Only from, to, time, timeStart and sequence go into the request; chargeTime is kept for
     * logging in the success handler.
     */
    public void requestCharging(final int from, int to, final int time, final long timeStart, final long sequence) {
        chargeTime = time;
        new ChargingRequest(from, to, time, timeStart, sequence, new SecureRequest.ResponseListener<ChargingCallBackBean>() {
            @Override
            public void onSuccess(ChargingCallBackBean data) {
                Logger.log("voip_log", "charging success time" + chargeTime);
                // Comparing sequence with data.getT() drops responses that belong to a different
                // charging request; those are reported as a request exception.
                if (data != null && sequence == data.getT()) {
                    insufficient = data.getInsufficient();
                    gold = data.getGold();
                    // The tip is shown as a toast only when balance is not marked insufficient; in
                    // the insufficient case the tip goes through the listener below instead.
                    if (!TextUtils.isEmpty(data.getInsufficient_tips()) && data.getInsufficient() != 1) {//余额不足,由于存在计费回调，所以在必要情况还是需要走计费回调来处理
                        ToastUtils.showToast(data.getInsufficient_tips());
                    }
                    if (insufficient == 1 && mErrorListener != null) {
                        // Status 0 signals insufficient balance and carries the server's tip text;
                        // status 1 is used for every failure path.
                        mErrorListener.onChargingResult(0, data.getInsufficient_tips());
                    }
                } else {
                    if (mErrorListener != null) {
                        mErrorListener.onChargingResult(1,sfApplication.getContext().getString(R.string.str_request_exception));
                    }
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (mErrorListener != null) {
                    mErrorListener.onChargingResult(1, error.getMessage());
                }
            }
        }).executeRange(8000, 2);
    }


    /**
     * Returns the gold from the last matching response, or 0 if no charging request has succeeded
     * yet.
     */
    public int getGold() {
        return gold;
    }

}
