/*
 * Lets the user choose which joined family's badge to wear, or wear none, starting from the
 * FamilyMineInfo that start passes in. showWearingBadge draws the header from that info, and
 * JoinedFamilyRequest fills JoinedFamilyAdapter with the joined families. Wear requests go to
 * FamilyManager, and a row's onQuit opens FamilyBadgeDialog for that family. The onEventMainThread
 * handlers hide the spinner, patch familyMineInfo and the adapter rows in place, and redraw the
 * header. familyMineInfo is the single local copy of badge state that the wear and family-info
 * handlers read and update.
 */
package com.zenvidor.hongyan.android.function.family;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.adapter.JoinedFamilyAdapter;
import com.zenvidor.hongyan.android.function.family.bean.FamilyJoined;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyErrorEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyInfoEvent;
import com.zenvidor.hongyan.android.function.family.request.JoinedFamilyRequest;
import com.zenvidor.hongyan.android.function.family.view.BadgeLevelView;
import com.zenvidor.hongyan.android.function.family.view.FamilyBadgeDialog;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

public class BadgeManagerActivity extends IActivity implements View.OnClickListener {
    private BadgeLevelView badgeLevelView;
    private TextView badgeTitle;
    private RecyclerView joinedRecycler;
    private ImageView closeIcon;
    private ImageView questionIcon;
    private CheckBox equipCheckBox;
    private RelativeLayout titleLayout;
    private LinearLayout badgeLayout;
    private LinearLayout containerLayout;
    private FamilyMineInfo familyMineInfo;    // 家族中心信息

    private ProgressDialog progressDialog;
    private JoinedFamilyAdapter joinedFamilyAdapter;
    private JoinedFamilyRequest joinedFamilyRequest;  // 已加入家族请求
    /**
     * One dialog is reused for every onQuit row, and it is given this activity as a click
     * listener.
     */
    private FamilyBadgeDialog joinDialog;

    /**
     * Binds views and listeners and creates the dialogs and adapter, so it must run after
     * setContentView and before anything touches these fields.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this, R.style.common_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(100);
        // Back cannot cancel the spinner, so it stays up until one of the event handlers dismisses
        // it.
        progressDialog.setCancelable(false);

        questionIcon = (ImageView) findViewById(R.id.iv_question);
        questionIcon.setOnClickListener(this);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        badgeTitle = (TextView) findViewById(R.id.tv_badge_title);
        badgeTitle.setOnClickListener(this);
        joinedRecycler = (RecyclerView) findViewById(R.id.recycler_joined_family);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        badgeLayout = (LinearLayout) findViewById(R.id.ll_badge);
        badgeLevelView = (BadgeLevelView) findViewById(R.id.tv_badge_level);
        equipCheckBox = (CheckBox) findViewById(R.id.cb_select);
        // The checkbox is checked when no badge is worn (see showWearingBadge). Whatever its new
        // checked state, a tap always asks FamilyManager to wear no badge, replacing the one
        // currently worn.
        equipCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                FamilyManager.getInstance().wearBadge(null, familyMineInfo.getWore_emblem());
            }
        });

        joinDialog = new FamilyBadgeDialog(this, this);

        joinedFamilyAdapter = new JoinedFamilyAdapter(this, new JoinedFamilyAdapter.JoinedFamilyListener() {
            @Override
            public void onWearChanged(final FamilyJoined familyJoined, int position, boolean isChecked) {
                showLoadingDialog();
                // The requested badge carries only the row's family id and name; its level is
                // copied from the adapter row once BadgeWearEvent arrives. Unchecking a row sends
                // null, meaning wear no badge.
                FamilyMineInfo.WearingBadge wearingBadge = new FamilyMineInfo
                        .WearingBadge();
                wearingBadge.setFamily_id(familyJoined.getFamily_id());
                wearingBadge.setFamily_name(familyJoined.getFamily_name());
                if (isChecked) {
                    FamilyManager.getInstance().wearBadge(wearingBadge, familyMineInfo.getWore_emblem());
                } else {
                    FamilyManager.getInstance().wearBadge(null, familyMineInfo.getWore_emblem());
                }
            }

            @Override
            public void onQuit(FamilyJoined familyJoined, int position) {
                // Dismissing first closes a dialog still open for another family before it is
                // pointed at this row's family id and shown again.
                if (joinDialog.isShowing()) {
                    joinDialog.dismiss();
                }
                joinDialog.setFamilyId(familyJoined.getFamily_id());
                joinDialog.show();
            }
        });
        joinedRecycler.setLayoutManager(new LinearLayoutManager(this));
        joinedRecycler.setAdapter(joinedFamilyAdapter);
        joinedRecycler.addItemDecoration(new FamilyManager.SpaceItemDecoration(this));

        adjustContainerHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted so the heights are read after layout, because getHeight returns 0 before then. The
     * container's minimum height is whatever the fixed window height leaves, e.g. window 400,
     * title 48, margin 10 and badge row 60 give 400 - 48 - 10 - 60 = 282.
     */
    private void adjustContainerHeight() {
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                int iconHeight = getResources().getDimensionPixelOffset(R.dimen.family_window_height);
                int titleHeight = titleLayout.getHeight();
                int margin = getResources().getDimensionPixelOffset(R.dimen.margin_10);
                int badgeHeight = badgeLayout.getHeight();
                int minHeight = iconHeight - titleHeight - margin - badgeHeight;
                containerLayout.setMinimumHeight(minHeight);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // A click with this id only shows the spinner, which the next FamilyInfoEvent or
            // FamilyErrorEvent handler dismisses.
            case R.id.tv_leave:
                showLoadingDialog();
                break;
            case R.id.iv_question:
                WebviewActivity.openUrl(BadgeManagerActivity.this, ApiUrls.webUrl("wfsm"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_manager);
        // The "info" extra is put by start. showWearingBadge and the wear handlers dereference
        // familyMineInfo, so the activity must be launched with this extra.
        familyMineInfo = (FamilyMineInfo) getIntent().getSerializableExtra("info");
        initViews();
        // initViews has to come first: showWearingBadge writes into the views it binds, and
        // loadJoinedFamilies needs the adapter it creates.
        showWearingBadge(familyMineInfo);
        loadJoinedFamilies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because onCreate calls loadJoinedFamilies, joinedFamilyRequest is already set by the
        // time the activity is destroyed.
        joinedFamilyRequest.cancelAndRelease();
        joinDialog.dismiss();
        progressDialog.dismiss();
    }

    /**
     * Shows the error's message and drops the spinner, leaving familyMineInfo and the list
     * unchanged.
     */
    public void onEventMainThread(FamilyErrorEvent familyErrorEvent) {
        ToastUtils.showToast(familyErrorEvent.error.getMessage());
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when this call opened the spinner, and false when it was already showing.
     */
    public boolean showLoadingDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            return true;
        }
        return false;
    }

    /**
     * 获取已加入家族列表
     */
    public void loadJoinedFamilies() {
        // Cancelling the in-flight request stops a slower, earlier response from overwriting the
        // list; each FamilyInfoEvent calls this again.
        if (joinedFamilyRequest != null) {
            joinedFamilyRequest.cancelAndRelease();
        }
        joinedFamilyRequest = new JoinedFamilyRequest(new SecureRequest
                .ResponseListener<List<FamilyJoined>>() {
            @Override
            public void onSuccess(List<FamilyJoined> model) {
                // Replaces the whole adapter list. On error the old list stays and only a toast
                // appears.
                joinedFamilyAdapter.setData(model);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }
        });
        joinedFamilyRequest.put();
    }

    /**
     * Packs info as the "info" extra that onCreate reads back; FamilyMineInfo travels as a
     * Serializable extra.
     */
    public static void start(Context context, FamilyMineInfo info) {
        Intent intent = new Intent(context, BadgeManagerActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Closes the spinner and the FamilyBadgeDialog, updates the local counters, redraws the header
     * and refetches the joined list.
     */
    public void onEventMainThread(FamilyInfoEvent familyInfoEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (joinDialog.isShowing()) {
            joinDialog.dismiss();
        }

        // The wearable count drops by one but never below zero, e.g. 3 becomes 2 while 0 stays 0.
        if (familyMineInfo.getWearable_emblem_count() > 0) {
            familyMineInfo.setWearable_emblem_count(familyMineInfo.getWearable_emblem_count() - 1);
        }

        // If the event's family is the one whose badge is worn, the worn badge is reset to id 0,
        // an empty name and level 0, which showWearingBadge draws as no badge.
        if (familyMineInfo.getWore_emblem() != null && familyInfoEvent.getFamilyId() ==
                familyMineInfo.getWore_emblem().getFamily_id()) {
            familyMineInfo.getWore_emblem().setFamily_id(0);
            familyMineInfo.getWore_emblem().setFamily_name("");
            familyMineInfo.getWore_emblem().setLevel(0);
        }
        showWearingBadge(familyMineInfo);
        loadJoinedFamilies();
    }

    /**
     * Draws the header in one of three states: a worn badge (id above 0) with its name and level,
     * no worn badge but some wearable ones (the count is formatted into badge_can_wear), or
     * neither. The wear-nothing checkbox is checked in both no-badge states and cleared when a
     * badge is worn.
     */
    public void showWearingBadge(FamilyMineInfo familyMineInfo) {
        FamilyMineInfo.WearingBadge wearingBadge = familyMineInfo.getWore_emblem();
        // A null worn badge and a reset one with id 0 or below are treated the same.
        if (wearingBadge == null || wearingBadge.getFamily_id() <= 0) {
            equipCheckBox.setChecked(true);
            if (familyMineInfo.getWearable_emblem_count() > 0) {
                // 有可佩戴的勋章
                badgeTitle.setVisibility(View.VISIBLE);
                badgeTitle.setTextColor(getResources().getColor(R.color.no_family_tips));
                badgeTitle.setText(Html.fromHtml(String.format(getString(R.string.badge_can_wear), familyMineInfo
                        .getWearable_emblem_count())));
                badgeLevelView.setVisibility(View.GONE);
            } else {
                // 没有佩戴勋章；没有可佩戴的勋章
                badgeTitle.setVisibility(View.VISIBLE);
                badgeTitle.setText(Html.fromHtml(getString(R.string.family_current_no)));
                badgeTitle.setTextColor(getResources().getColor(R.color.family_text_ori));
                badgeLevelView.setVisibility(View.GONE);
            }

        } else {
            // 当前佩戴的勋章
            badgeTitle.setVisibility(View.VISIBLE);          // 有勋章
            badgeTitle.setText(R.string.my_wearing_badge);
            badgeTitle.setTextColor(getResources().getColor(R.color.family_text_ori));
            badgeLevelView.setVisibility(View.VISIBLE);
            badgeLevelView.setBadge(wearingBadge.getFamily_name(), wearingBadge.getLevel());
            equipCheckBox.setChecked(false);
        }
    }

    /**
     * Applies a finished wear change to local state and the list without refetching anything.
     */
    public void onEventMainThread(BadgeWearEvent wearEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // unWearId comes from the new badge and wearId from the old one, each 0 when that badge is
        // null. unWearFamily is looked up by wearId and wearFamily by unWearId, so the old badge's
        // row is cleared and the new badge's row is marked worn.
        int unWearId = wearEvent.getNewBadge() == null ? 0 : wearEvent.getNewBadge().getFamily_id();
        int wearId = wearEvent.getOldBadge() == null ? 0 : wearEvent.getOldBadge().getFamily_id();

        FamilyJoined unWearFamily = joinedFamilyAdapter.findByFamilyId(wearId);
        FamilyJoined wearFamily = joinedFamilyAdapter.findByFamilyId(unWearId);

        if (unWearFamily != null) {
            unWearFamily.setIs_wore(0);
        }

        // If the new badge's family is in the joined list, it becomes the worn badge in
        // familyMineInfo. Otherwise the worn badge is reset to id 0, which shows as none. With no
        // worn badge before (null), an empty one is made for them to fill.
        if (familyMineInfo.getWore_emblem() == null) {
            familyMineInfo.setWore_emblem(new FamilyMineInfo.WearingBadge());
        }
        if (wearFamily != null) {       // 佩戴了新勋章
            wearFamily.setIs_wore(1);
            familyMineInfo.getWore_emblem().setFamily_id(wearFamily.getFamily_id());
            familyMineInfo.getWore_emblem().setFamily_name(wearFamily.getFamily_name());
            familyMineInfo.getWore_emblem().setLevel(wearFamily.getLevel());
            showWearingBadge(familyMineInfo);
        } else {
            familyMineInfo.getWore_emblem().setFamily_id(0);
            familyMineInfo.getWore_emblem().setFamily_name("");
            familyMineInfo.getWore_emblem().setLevel(0);
            showWearingBadge(familyMineInfo);
        }
        // Redraws every row so that both changed is_wore flags appear.
        joinedFamilyAdapter.notifyDataSetChanged();
    }
}
