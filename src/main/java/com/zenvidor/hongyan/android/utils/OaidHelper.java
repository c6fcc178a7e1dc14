package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;

/**
 * Asks the device identifier SDK for the OAID. A non-empty OAID is stored under the
 * "android_oaid_value" preference; the callback gets it, or null when the device has none.
 */
public class OaidHelper {

    public interface OaidCallback {
        void onResult(String ids);
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void request(final Context context) {
        MdidSdkHelper.InitSdk(context, false, (isSupport, supplier) -> {
            String oaid = isSupport && supplier != null ? supplier.getOAID() : null;
            if (!TextUtils.isEmpty(oaid)) {
                PreferenceHelper.getInstance(context).put("android_oaid_value", oaid).apply();
            }
            if (callback != null) {
                callback.onResult(oaid);
            }
        });
    }
}
