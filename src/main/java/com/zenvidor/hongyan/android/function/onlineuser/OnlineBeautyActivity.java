/*
 * Hosts a voice room's online-user list. The activity sets the bar title and the back action, then
 * places an OnlineUserFragment built from the room_id extra into fl_online_user. A missing extra
 * gives room 0.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * 语音房间的在线用户页（从房间内打开）
 */
public class OnlineBeautyActivity extends SystemBarTintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_beauty);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_online_user);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_online_user, OnlineUserFragment.newInstance(getIntent().getIntExtra("room_id", 0)))
                    .commit();
        }
    }
}
