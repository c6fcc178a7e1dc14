/*
 * Runs the message-notification settings screen. The vibrate, sound and message-reply switches are
 * plain local booleans in PreferenceHelper. The live switch is driven by the server: each change
 * goes through LiveSwitchSync, and the switch is then set from the reply. onCreate must run
 * initViews before wiring the switches, because the switch fields stay null until then.
 */
package com.zenvidor.hongyan.android.function.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.view.switchbutton.SwitchButton;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.JsonRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * 消息通知
 */
public class NoticeActivity extends SystemBarTintActivity {
    private PreferenceHelper preferences;
    //震动
    private SwitchButton vibrateSwitch;
    //声音
    private SwitchButton voiceSwitch;
    private SwitchButton liveSwitch;
    private SwitchButton msgReplySwitch;
    private ProgressBar loadingBar;
    private Context context;
    /**
     * One listener serves all four switches and dispatches by view id. The three local switches
     * commit their boolean at once. The live switch instead sends "1" or "0" as the url argument
     * of setHongyanLive and does not write the preference itself.
     */
    private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switchbtn_voice:
                    preferences.putBoolean("push2sound", isChecked);
                    preferences.commit();
                    break;
                case R.id.switchbtn_vibrate:
                    preferences.putBoolean("push2vibrate", isChecked);
                    preferences.commit();
                    break;
                case R.id.switchbtn_hongyanlive:
                    if (isChecked)
                        setHongyanLive("1");
                    else
                        setHongyanLive("0");
                    break;
                case R.id.switchbtn_msgReply:
                    preferences.putBoolean("isMsgReply", isChecked);
                    preferences.commit();
                    break;
            }
        }
    };
    private RelativeLayout liveAttentionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        preferences = PreferenceHelper.getInstance(this);
        initViews();
        // Missing keys default to true, so on first launch the vibrate, sound and reply switches
        // all show as on.
        boolean push2vibrate = preferences.getBoolean("push2vibrate", true);
        boolean push2sound = preferences.getBoolean("push2sound", true);
        // The stored live value is read but not used; the live switch is set only from the server
        // reply in setHongyanLive.
        preferences.getBoolean("ishongyanlive", true);
        boolean ismsgReply = preferences.getBoolean("isMsgReply", true);

        // Listeners are attached before the stored values are applied, so any callback fired by
        // the setChecked calls below writes back the value that was just read.
        vibrateSwitch.setOnCheckedChangeListener(checkedListener);
        voiceSwitch.setOnCheckedChangeListener(checkedListener);
        liveSwitch.setOnCheckedChangeListener(checkedListener);
        msgReplySwitch.setOnCheckedChangeListener(checkedListener);

        vibrateSwitch.setChecked(push2vibrate);
        voiceSwitch.setChecked(push2sound);
        msgReplySwitch.setChecked(ismsgReply);

        // Accounts without the user role get the live row hidden and send no request. The others
        // fetch the current state by passing the argument "get".
        if (!AccountManager.getInstance().isUserRole())
            liveAttentionLayout.setVisibility(View.GONE);
        else
            setHongyanLive("get");
    }

    public void initViews() {
        context = this;

        SimpleActionBar actionBar = findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_message_notice);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vibrateSwitch=findViewById(R.id.switchbtn_vibrate);
        voiceSwitch=findViewById(R.id.switchbtn_voice);
        liveSwitch=findViewById(R.id.switchbtn_hongyanlive);
        msgReplySwitch=findViewById(R.id.switchbtn_msgReply);
        loadingBar=findViewById(R.id.loading);
        liveAttentionLayout=findViewById(R.id.ly_live_attention);
    }

    /**
     * The string passed here ("get", "1" or "0" from this class) goes to LiveSwitchSync as its
     * url. The loading bar stays visible until either callback hides it.
     */
    private void setHongyanLive(String url){
        loadingBar.setVisibility(View.VISIBLE);
        LiveSwitchSync.syncLiveSwitch(url, new JsonRequest.Listener<Integer>() {
            @Override
            public void onSuccess(Integer s) {
                loadingBar.setVisibility(View.GONE);
                // The listener is removed around setChecked so that applying the server value does
                // not fire checkedListener. Otherwise each reply would send another request, and
                // the cycle would repeat.
                liveSwitch.setOnCheckedChangeListener(null);
                // Only a reply of 1 checks the switch; 0 or any other value, such as 2, leaves it
                // unchecked.
                liveSwitch.setChecked(s==1);
                liveSwitch.setOnCheckedChangeListener(checkedListener);
            }

            @Override
            public void onError(ErrorCollector error) {
                // On failure the switch keeps whatever position the user gave it.
                loadingBar.setVisibility(View.GONE);
            }
        });
    }
}
