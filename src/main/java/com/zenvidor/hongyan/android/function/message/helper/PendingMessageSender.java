/*
 * Resends charge records kept in BeautyRecordDb. loadAndSend queries all stored records and sends
 * each one as a TipsMessageRequest. A record is deleted only after its own request succeeds, so
 * failed records stay for the next call.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.function.message.bean.ChargeRecord;
import com.zenvidor.hongyan.android.function.message.request.TipsMessageRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

public class PendingMessageSender {
    private BeautyRecordDb db = BeautyRecordDb.getInstance(sfApplication.getContext());

    private void sendPending(final ChargeRecord record) {
        final TipsMessageRequest sfTipsMessageRequest = new TipsMessageRequest(record, new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                db.deleteChargeRecord(record, null);
            }

            @Override
            public void onError(ErrorCollector error) {

            }
        });
        sfTipsMessageRequest.execute();
    }

    public void loadAndSend() {
        db.queryChargeRecords(new BeautyRecordDb.ChargeListCallback() {
            @Override
            public void onChargeListLoaded(List<ChargeRecord> records) {
                // A null or empty result sends nothing.
                if (records == null || records.size() <= 0) {
                    return;
                }
                for (ChargeRecord record : records) {
                    sendPending(record);
                }
            }
        });
    }
}
