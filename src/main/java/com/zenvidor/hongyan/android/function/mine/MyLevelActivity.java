/*
 * Shows the level page for a UserBean passed as the serializable extra "mine_userbean": avatar,
 * level badge and label, nickname, experience text and bar, and a VIP icon. onCreate reads the
 * extra, initViews finds the views, then bindData fills them. That order is needed because
 * bindData writes into the views initViews looks up.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.mine.bean.SvipRemain;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class MyLevelActivity extends SystemBarTintActivity {

    private ImageView headerView, levelIconView, vipIcon;
    private TextView nicknameView, levelText, expText;
    private ProgressBar expProgress;

    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylevel);
        user = (UserBean) getIntent().getSerializableExtra("mine_userbean");
        initViews();
        bindData();
    }

    private void bindData() {
        if (user.getHeader() != null) {
            ImageLoader.loadImage(user.getHeader(), headerView);
        }
        if (user.getLevel() > 0)
            levelIconView.setBackgroundResource(LevelBadges.getLevelIcon(user.getLevel()));
        // The label shows level + 1, so level 0 reads "LV1", while the badge above is set only for
        // levels above 0.
        levelText.setText("LV" + (user.getLevel() + 1));
        nicknameView.setText(user.getNickname());

        // Experience 120 with next_exp 200 shows "120/200", and the bar gets max 200 and progress
        // 120.
        String exp = user.getExp() + "/" + user.getNext_exp();
        expText.setText(exp);

        // Max is set before progress so the progress is not clamped against the bar's earlier
        // maximum.
        expProgress.setMax(user.getNext_exp());
        expProgress.setProgress(user.getExp());

        SvipRemain svipRemain = user.getSvip_remain();
        if (svipRemain != null) {
            // Months count as 30 days: 1 month 5 days gives 35. The VIP icon is shown only when
            // month or day is at least 1 and that total is positive; otherwise it keeps its layout
            // visibility.
            int days = svipRemain.getMonth() * 30 + svipRemain.getDay();
            if ((svipRemain.getMonth() >= 1 || svipRemain.getDay() >= 1) && days > 0) {
                vipIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_mylevel);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView = (ImageView) findViewById(R.id.iv_header);
        levelIconView = (ImageView) findViewById(R.id.iv_userlevel);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        expProgress = (ProgressBar) findViewById(R.id.pb_level);
        expText = (TextView) findViewById(R.id.tv_userexp);
        levelText = (TextView) findViewById(R.id.tv_level);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
    }

}
