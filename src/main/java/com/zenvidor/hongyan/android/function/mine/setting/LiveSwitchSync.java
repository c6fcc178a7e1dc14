/*
 * Posts a live-switch request to the given url and mirrors the integer code in the reply into the
 * shared "ishongyanlive" preference before telling the caller. Errors skip the preference and go
 * straight to the listener.
 */
package com.zenvidor.hongyan.android.function.mine.setting;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.mine.setting.request.LiveSwitchRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.JsonRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class LiveSwitchSync {
    public static void syncLiveSwitch(String url,final JsonRequest.Listener<Integer> listener){
        LiveSwitchRequest request=new LiveSwitchRequest(url,new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer code) {
                PreferenceHelper preferences = PreferenceHelper.getInstance(sfApplication.getContext());
                // Only a code of exactly 0 stores false. Any other code, for example 1 or 2,
                // stores true, and each branch commits at once.
                if (code==0){
                    preferences.putBoolean("ishongyanlive",false);
                    preferences.commit();
                }else {
                    preferences.putBoolean("ishongyanlive",true);
                    preferences.commit();
                }
                // The listener may be null, in which case the sync only updates the preference.
                if (listener!=null){
                    listener.onSuccess(code);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (listener!=null){
                    listener.onError(error);
                }
            }
        });
        request.post();
    }
}
