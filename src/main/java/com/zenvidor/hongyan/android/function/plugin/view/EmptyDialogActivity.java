/*
 * Invisible host activity that turns the int extra "type" into a dialog. A value of 1 shows the
 * plugin download failure dialog. A value of 2 reads the channel id, time and call type extras,
 * each defaulting to 0, and shows the price dialog. A value of 0, or a missing extra, finishes the
 * activity at once. Any other value shows nothing and leaves the activity open.
 */
package com.zenvidor.hongyan.android.function.plugin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvidor.hongyan.android.pluginupdate.PluginUpdateManager;
import com.zenvidor.hongyan.android.function.plugin.download.PluginDownloadManager;

/**
 * 此页面为空，只根据 type 参数弹出对应的对话框
 */
public class EmptyDialogActivity extends Activity {
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        dispatchType(intent.getIntExtra("type", 0));
    }

    private void dispatchType(int type){
        switch (type) {
            case 1:
                PluginDownloadManager.getInstance(getApplicationContext()).showDownloadFailDialog(EmptyDialogActivity.this);
                break;
            case 2:
                if (null != intent) {
                    int channelId = intent.getIntExtra("channel_id", 0);
                    int channeTime = intent.getIntExtra("channel_time",0);
                    int callType = intent.getIntExtra("call_type",0);
                    PluginUpdateManager.getInstance(getApplicationContext()).showPriceDialog(EmptyDialogActivity.this, channelId,channeTime,callType);
                }
                break;
            case 0:
                finish();
                break;
        }
    }
}
