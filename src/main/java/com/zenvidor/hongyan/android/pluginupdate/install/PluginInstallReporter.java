/*
 * Reports the installed app version code through PluginInstallRequest and, on success, stores a
 * per-user flag in the preference_settings preferences. A failure re-sends the report up to three
 * more times, counted in a static field that resets on success or once the retries run out.
 */
package com.zenvidor.hongyan.android.pluginupdate.install;

import android.content.Context;

import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.pluginupdate.request.PluginInstallRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * 上报插件安装状态，上报失败时最多重试三次
 */

public class PluginInstallReporter {
    /**
     * Static and shared by all calls, so overlapping reports add to the same counter.
     */
    public static int retryCount;

    public static void reportPluginInstall(final Context context) {
        PluginUpdateManager pluginManager = PluginUpdateManager.getInstance(context.getApplicationContext());
        PluginInstallRequest request = new PluginInstallRequest(pluginManager
                .getVersionCode(), new SecureRequest.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The key is the fixed prefix with the uid appended, for example
                // "has_upload_install_plugin_status42" for uid 42.
                PreferenceHelper preferences = PreferenceHelper.getPreferences(context, "preference_settings", Context.MODE_PRIVATE);
                preferences.putBoolean("has_upload_install_plugin_status" + AccountManager.getInstance().getAccountInfo().getUid(), true);
                preferences.apply();
                retryCount = 0;
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // Counting from 0, failures one to three each trigger a retry. The fourth failure
                // raises the count to 4, which resets it and stops, so there are at most four
                // attempts.
                if (++retryCount <= 3) {
                    reportPluginInstall(context);
                } else {
                    retryCount = 0;
                }
            }
        });
        request.put();
    }
}
