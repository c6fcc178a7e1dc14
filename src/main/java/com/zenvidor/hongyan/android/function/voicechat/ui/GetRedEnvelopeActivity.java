/*
 * Shows who gave a red envelope in a voice room and how much each recipient got. onCreate reads
 * the room and packet ids from the launch intent, wires the views and the list, then loadDetail
 * shows the loading frame and runs a RedEnvelopePresenter built with this activity, which
 * implements the response listener, so results arrive in onSuccess or onError. onSuccess fills the
 * giver header, scans the recipients for the signed-in user to show that user's share, and hands
 * the whole list to the adapter. A failed request shows a toast and the retry state, whose retry
 * callback repeats loadDetail with the same ids.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.LoadingFrame;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.voicechat.bean.GetRedEnvelopeDetailBean;
import com.zenvidor.hongyan.android.function.voicechat.adapter.RedEnvelopeAdapter;
import com.zenvidor.hongyan.android.function.voicechat.presenter.RedEnvelopePresenter;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GetRedEnvelopeActivity extends SystemBarTintActivity implements SecureRequest.ResponseListener<GetRedEnvelopeDetailBean> {
    /**
     * Both default to 0 when the launch intent lacks them, for example when the activity is not
     * started through launch.
     */
    private int roomId, redPacketId;
    private RecyclerView envelopeList;
    private RedEnvelopeAdapter adapter;
    private CircleImageView giverAvatar;
    private TextView giverName, myMoneyText, tipsText, peopleTipsText;
    private SimpleActionBar titleBar;
    private LoadingFrame loadingFrame;
    private LinearLayout getLayout, contentLayout;
    private RedEnvelopePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_red_envelope);
        roomId = getIntent().getIntExtra("room_id", 0);
        redPacketId = getIntent().getIntExtra("red_packet_id", 0);
        // 初始化数据・presenter・Adapter
        presenter = new RedEnvelopePresenter(this);
        envelopeList = (RecyclerView) findViewById(R.id.rv_envelope);
        giverAvatar = (CircleImageView) findViewById(R.id.iv_giver_ic);
        giverName = (TextView) findViewById(R.id.tv_giver);
        getLayout = (LinearLayout) findViewById(R.id.ll_get);
        myMoneyText = (TextView) findViewById(R.id.tv_get);
        giverName = (TextView) findViewById(R.id.tv_giver);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        peopleTipsText = (TextView) findViewById(R.id.tv_people_tips);
        loadingFrame = (LoadingFrame) findViewById(R.id.loading_frame);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        adapter = new RedEnvelopeAdapter();
        envelopeList.setAdapter(adapter);
        envelopeList.setLayoutManager(new LinearLayoutManager(this));
        // Retrying reuses loadDetail, so the same room and packet ids are requested again.
        loadingFrame.setOnRetryListener(new LoadingFrame.OnRetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        initTitleBar();
        loadDetail();

    }

    /**
     * Stores the two ids under the same keys that onCreate reads back.
     */
    public static void launch(Context activity, int roomId, int redPacketId) {
        Intent intent = new Intent(activity, GetRedEnvelopeActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("red_packet_id", redPacketId);
        activity.startActivity(intent);
    }

    @Override
    public void onSuccess(GetRedEnvelopeDetailBean responseBean) {
        // Skips all view updates when the response arrives after the activity has begun finishing.
        if (!isFinishing()) {
            loadingFrame.hideLoading();
            ImageLoader.getInstance().displayImage(responseBean.getAvatar(), giverAvatar);
            giverName.setText(String.format(getString(R.string.red_envelop_giver), responseBean.getNickname()));
            // Set when any entry belongs to the signed-in user; it decides whether the personal
            // amount row and the tips are shown.
            boolean hasMe = false;
            List<GetRedEnvelopeDetailBean.RedEnvelope> listData = responseBean.getDetail();
            for (int i = 0; i < listData.size(); i++) {
                GetRedEnvelopeDetailBean.RedEnvelope d = listData.get(i);
                // The account uid is a string parsed to an int on every pass; a non-numeric uid
                // would throw NumberFormatException here.
                int meId = Integer.valueOf(AccountManager.getInstance().getAccountInfo().getUid());
                if (d.getUid() == meId) {
                    // The loop does not stop at a match, so if the user appears twice the later
                    // entry's amount is the one shown.
                    myMoneyText.setText(d.getMoney() + "");
                    hasMe = true;
                }
            }
            if (hasMe) {
                getLayout.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
            } else {
                tipsText.setVisibility(View.GONE);
                getLayout.setVisibility(View.GONE);
            }
            // The count is the size of the detail list, so three recipients put 3 into the people
            // tips format.
            peopleTipsText.setText(String.format(getString(R.string.red_envelop_people_get), responseBean.getDetail().size()));
            adapter.setData(responseBean.getDetail());
        }
    }

    @Override
    public void onError(ErrorCollector errorInfo) {
        // A toast is shown, and the loading frame turns to its retry state.
        if (!isFinishing()) {
            ToastUtils.showToast(errorInfo.getMessage());
            loadingFrame.showNoNetwork();
        }
    }

    /*数据请求*/
    private void loadDetail() {
        // Shown first so the frame covers the content until a callback hides it or switches to the
        // retry state.
        loadingFrame.showLoading();
        // Parameters are set again before every execute, so a retry sends the current ids.
        presenter.setParams(roomId, redPacketId);
        presenter.execute();
    }

    private void initTitleBar() {
        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.red_envelop_title));
        titleBar.setupDefaultStyle();
        titleBar.setMenuItemPaddingLeft(0);
    }
}
