/*
 * Shows the family center for one family, loading FamilyMineInfo for the familyId and chatRoomId
 * from the launching intent. It draws a header with the user's worn badge, plus a panel that
 * depends on membership. Members see the family's badge, an equip button and the BadgeChangeHelper
 * panel; non-members see the family name and the FamilyInfoChangeHelper panel, and both helpers
 * share changeContainer. Each successful load replaces familyMineInfo and rebuilds both helpers.
 * Wear, join and info events hide the spinner and call loadFamilyInfo again, so those changes are
 * redrawn from a fresh response rather than patched locally.
 */
package com.zenvidor.hongyan.android.function.family;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.contributionrank.ContributionRankActivity;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyErrorEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyInfoEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyJoinEvent;
import com.zenvidor.hongyan.android.function.family.request.FamilyMineRequest;
import com.zenvidor.hongyan.android.function.family.view.BadgeChangeHelper;
import com.zenvidor.hongyan.android.function.family.view.BadgeLevelView;
import com.zenvidor.hongyan.android.function.family.view.FamilyInfoChangeHelper;
import com.zenvidor.hongyan.android.function.family.view.FamilyJoinedDialog;
import com.zenvidor.hongyan.android.function.family.view.FamilySuccessDialog;
import com.zenvidor.hongyan.android.function.voicechat.event.VoiceChatExitEvent;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * 家族中心页
 */
public class FamilyActivity extends IActivity implements View.OnClickListener {
    /**
     * The host view given to both change helpers; adjustContainerHeight sets its minimum height.
     */
    private FrameLayout changeContainer;
    private BadgeLevelView badgeLevelView;

    /**
     * Taken from the launching intent (0 if absent) and used only for the first load; later
     * reloads use the loaded info's family id.
     */
    private int familyId;
    private String chatRoomId;
    /**
     * The current info request, kept so that a newer load or onDestroy can cancel it.
     */
    private FamilyMineRequest familyMineRequest;
    /**
     * Both helpers stay null until the first load succeeds, and onSuccess recreates them for each
     * new model.
     */
    private BadgeChangeHelper badgeChangeHelper;
    private FamilyInfoChangeHelper infoChangeHelper;
    private FamilyMineInfo familyMineInfo;
    private FamilyJoinedDialog joinedDialog;
    private FamilySuccessDialog successDialog;

    private ProgressDialog progressDialog;

    private ImageView closeIcon;
    private ImageView questionIcon;
    private ImageView titleIcon;
    private TextView badgeTitle;
    private TextView manageBadgeView;
    /**
     * Shows the user's worn badge in the header, while badgeLevelView shows the viewed family's
     * own badge for members.
     */
    private BadgeLevelView badgeLevelTextView;

    // 家族详情
    private LinearLayout familyDetailLayout;
    private LinearLayout badgeLayout;
    private RelativeLayout titleLayout;
    private ImageView familyIcon;
    private ImageView memberBlackIcon;
    private TextView currentFamilyView;
    private TextView familyLevelView;
    private TextView memberCountView;
    private TextView equipBadgeView;

    /**
     * Binds views and listeners and creates both dialogs. It must run after setContentView and
     * before loadFamilyInfo, whose callback writes into these views.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this, R.style.common_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(100);
        progressDialog.setCancelable(false);

        questionIcon = (ImageView) findViewById(R.id.iv_question);
        questionIcon.setOnClickListener(this);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        titleIcon = (ImageView) findViewById(R.id.iv_title);
        titleIcon.setOnClickListener(this);
        badgeTitle = (TextView) findViewById(R.id.tv_badge_title);
        badgeTitle.setOnClickListener(this);
        badgeLevelTextView = (BadgeLevelView) findViewById(R.id.tv_badge_level);
        badgeLevelTextView.setOnClickListener(this);
        manageBadgeView = (TextView) findViewById(R.id.tv_manage_badge);
        manageBadgeView.setOnClickListener(this);

        familyDetailLayout = (LinearLayout) findViewById(R.id.ll_family_detail);
        familyDetailLayout.setOnClickListener(this);
        familyIcon = (ImageView) findViewById(R.id.iv_family_icon);
        familyIcon.setOnClickListener(this);
        memberBlackIcon = (ImageView) findViewById(R.id.iv_member_black);
        memberBlackIcon.setOnClickListener(this);
        currentFamilyView = (TextView) findViewById(R.id.tv_current_family);
        currentFamilyView.setOnClickListener(this);
        familyLevelView = (TextView) findViewById(R.id.tv_family_level);
        familyLevelView.setOnClickListener(this);
        memberCountView = (TextView) findViewById(R.id.tv_family_member_count);
        memberCountView.setOnClickListener(this);
        equipBadgeView = (TextView) findViewById(R.id.tv_equip_badge);
        equipBadgeView.setOnClickListener(this);

        changeContainer = (FrameLayout) findViewById(R.id.fl_change_container);


        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        badgeLevelView = (BadgeLevelView) findViewById(R.id.badge);

        joinedDialog = new FamilyJoinedDialog(this);
        successDialog = new FamilySuccessDialog(this);

        badgeLayout = (LinearLayout) findViewById(R.id.ll_badge);

        adjustContainerHeight();
    }

    /**
     * Posted so measured heights are read after layout, because getHeight returns 0 before then.
     * The container gets what the fixed window height leaves after the title, badge row, margin
     * and family detail row, e.g. 400 - 48 - 60 - 10 - 80 = 202.
     */
    private void adjustContainerHeight() {
        changeContainer.post(new Runnable() {
            @Override
            public void run() {
                int iconHeight = getResources().getDimensionPixelOffset(R.dimen.family_window_height);
                int titleHeight = titleLayout.getHeight();
                int margin = getResources().getDimensionPixelOffset(R.dimen.margin_10);
                int badgeHeight = badgeLayout.getHeight();
                int familyHeight = familyDetailLayout.getHeight();
                int minHeight = iconHeight - titleHeight - badgeHeight - margin - familyHeight;
                changeContainer.setMinimumHeight(minHeight);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result data goes to both helpers only on RESULT_OK, and the helpers exist only after a
        // successful load.
        if (resultCode == RESULT_OK) {
            badgeChangeHelper.handleResult(data);
            infoChangeHelper.handleResult(data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:         // 关闭
                finish();
                break;
            case R.id.iv_question:       // 帮助
                WebviewActivity.openUrl(FamilyActivity.this, ApiUrls.webUrl("wfsm"));
                break;
            case R.id.tv_manage_badge:       // 管理勋章
                // Taps are ignored until the first load has filled familyMineInfo, which is then
                // handed to the badge manager.
                if (familyMineInfo != null) {
                    BadgeManagerActivity.start(FamilyActivity.this, familyMineInfo);
                }
                break;
            case R.id.tv_equip_badge:                   // 佩戴当前勋章
                // Requests wearing the viewed family's badge (its id and name) in place of the one
                // currently worn. This needs familyMineInfo to be loaded, and updateEquipButton
                // disables the button once this badge is worn.
                FamilyMineInfo.WearingBadge wearingBadge = new FamilyMineInfo
                        .WearingBadge();
                wearingBadge.setFamily_id(familyMineInfo.getFamily_id());
                wearingBadge.setFamily_name(familyMineInfo.getFamily_name());
                FamilyManager.getInstance().wearBadge(wearingBadge, familyMineInfo.getWore_emblem());
                showLoadingDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // Missing extras give familyId 0 and a null chatRoomId, and both are passed to the request
        // as they are.
        familyId = getIntent().getIntExtra("familyId", 0);
        chatRoomId = getIntent().getStringExtra("chatRoomId");
        initViews();
        loadFamilyInfo(familyId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before any load began; both dialogs always exist after
        // initViews.
        if (familyMineRequest != null) {
            familyMineRequest.cancelAndRelease();
        }
        joinedDialog.dismiss();
        successDialog.dismiss();
    }

    /**
     * Errors with a non-zero type show their message. For type 0, only error code 2 opens the
     * success dialog, so type 0 with code 2 shows FamilySuccessDialog and no toast, and any other
     * code is silent.
     */
    public void onEventMainThread(FamilyErrorEvent familyErrorEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (familyErrorEvent.type != 0) {
            ToastUtils.showToast(familyErrorEvent.error.getMessage());
        } else if (familyErrorEvent.error.getCode() == 2) {
            successDialog.show();
        }
    }

    /**
     * Returns true only when this call opened the spinner.
     */
    public boolean showLoadingDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Cancels an in-flight request so that only the newest response fills the screen.
     */
    private void loadFamilyInfo(int familyId) {
        if (familyMineRequest != null) {
            familyMineRequest.cancelAndRelease();
        }
        familyMineRequest = new FamilyMineRequest(new SecureRequest.ResponseListener<FamilyMineInfo>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(FamilyMineInfo model) {
                // The new model replaces the old info, and both helpers are rebuilt around it on
                // the same container, so helpers from an earlier load keep the earlier model.
                familyMineInfo = model;
                badgeChangeHelper = new BadgeChangeHelper(FamilyActivity.this, model, changeContainer);
                infoChangeHelper = new FamilyInfoChangeHelper(FamilyActivity.this, model, changeContainer);

                FamilyMineInfo.WearingBadge wearingBadge = model.getWore_emblem();

                ImageLoader.getInstance().displayImage(model.getFamily_avatar(), familyIcon);
                // Concatenating with "" passes a String, because TextView.setText(int) would treat
                // the count as a resource id.
                memberCountView.setText("" + model.getFamily_member_count());
                // A worn badge with a non-zero id shows its name and level along with the manage
                // button. With no worn badge, a positive wearable count is shown instead, and
                // otherwise the no-family text appears with the manage button hidden.
                if (wearingBadge != null &&
                        wearingBadge.getFamily_id() != 0) {
                    //  当前有勋章
                    badgeTitle.setVisibility(View.VISIBLE);
                    badgeTitle.setText(R.string.my_wearing_badge);
                    badgeTitle.setTextColor(getResources().getColor(R.color.family_text_ori));
                    badgeLevelTextView.setVisibility(View.VISIBLE);
                    badgeLevelTextView.setBadge(wearingBadge.getFamily_name(), wearingBadge.getLevel());
                    manageBadgeView.setVisibility(View.VISIBLE);
                } else if (model.getWearable_emblem_count() > 0) {
                    // 没有佩戴勋章；有可佩戴的勋章
                    badgeTitle.setVisibility(View.VISIBLE);
                    badgeTitle.setTextColor(getResources().getColor(R.color.no_family_tips));
                    badgeTitle.setText(Html.fromHtml(String.format(getString(R.string.badge_can_wear), model
                            .getWearable_emblem_count())));
                    badgeLevelTextView.setVisibility(View.GONE);
                    manageBadgeView.setVisibility(View.VISIBLE);
                } else {
                    // 没有佩戴勋章；没有可佩戴的勋章
                    badgeTitle.setVisibility(View.VISIBLE);
                    badgeTitle.setText(Html.fromHtml(getString(R.string.family_current_no)));
                    badgeTitle.setTextColor(getResources().getColor(R.color.family_text_ori));
                    badgeLevelTextView.setVisibility(View.GONE);
                    manageBadgeView.setVisibility(View.GONE);
                }
                // Members see the family's badge, the equip button set from is_wore and the badge
                // change panel. Any other is_member value shows the name on a plain background and
                // the info change panel, with no equip button.
                if (model.getIs_member() == 1) {        // 已加入家族
                    equipBadgeView.setVisibility(View.VISIBLE);
                    if (model.getIs_wore() == 1) {          // 已加入家族 已佩戴勋章
                        updateEquipButton(true, equipBadgeView);
                    } else {
                        updateEquipButton(false, equipBadgeView);
                    }
                    badgeChangeHelper.show();
                    badgeLevelView.setBadge(familyMineInfo.getFamily_name(), familyMineInfo.getFamily_level());
                    badgeLevelView.setVisibility(View.VISIBLE);
                    familyLevelView.setVisibility(View.GONE);
                } else {    // 未加入家族
                    badgeLevelView.setVisibility(View.GONE);
                    familyLevelView.setText(model.getFamily_name());
                    familyLevelView.setBackgroundResource(R.drawable.bg_family);
                    familyLevelView.setVisibility(View.VISIBLE);
                    equipBadgeView.setVisibility(View.GONE);
                    infoChangeHelper.show();
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // On error only a toast is shown, and the previous screen and familyMineInfo stay
                // as they were.
                ToastUtils.showToast(errorCollector.getMessage());
            }
        });
        // Sends the given family id with the chatRoomId kept from the launching intent.
        familyMineRequest.setParams(familyId, chatRoomId);
        familyMineRequest.put();
    }

    /**
     * Puts the two extras that onCreate reads back.
     */
    public static void start(Context context, int familyId, String chatRoomId) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("familyId", familyId);
        intent.putExtra("chatRoomId", chatRoomId);
        context.startActivity(intent);
    }

    /**
     * Opens the contribution rank for the loaded family's chat room and closes this page;
     * familyMineInfo must already be loaded.
     */
    public void onEventMainThread(VoiceChatExitEvent voiceChatExitEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ContributionRankActivity.startToFamily(this, familyMineInfo.getChat_room_id());
        finish();
    }

    /**
     * 更新佩戴按钮
     */
    private void updateEquipButton(boolean isEquip, TextView equipBadgeBtn) {
        // When equipped, shows the equipped text and disables the button so the same badge cannot
        // be requested again; otherwise shows the equip text and re-enables it.
        if (isEquip) {
            equipBadgeBtn.setTextColor(getResources().getColor(R.color.family_badge_equipped));
            equipBadgeBtn.setText(getString(R.string.badge_equipped));
            equipBadgeBtn.setEnabled(false);
        } else {
            equipBadgeBtn.setTextColor(getResources().getColor(R.color.family_badge_equip));
            equipBadgeBtn.setText(getString(R.string.badge_equip));
            equipBadgeBtn.setEnabled(true);
        }
    }

    /**
     * Reloads using the family id from the last loaded info, not the id from the intent.
     */
    public void onEventMainThread(FamilyInfoEvent familyInfoEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loadFamilyInfo(familyMineInfo.getFamily_id());
    }

    /**
     * After a join, toasts the family price and shows the badge change panel at once. It then
     * fills the joined dialog with the new family's avatar, name and greeting, a badge built from
     * its id and name, and the currently worn badge, and reloads.
     */
    public void onEventMainThread(FamilyJoinEvent event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast(String.format(getString(R.string.family_join_coin), familyMineInfo.getFamily_price()));
        badgeChangeHelper.show();

        FamilyMineInfo.WearingBadge wearingBadge = new FamilyMineInfo.WearingBadge();
        wearingBadge.setFamily_id(event.getFamily().getFamily_id());
        wearingBadge.setFamily_name(event.getFamily().getFamily_name());
        joinedDialog.setData(event.getFamily().getFamily_avatar(), event.getFamily().getFamily_name(),
                event.getFamily().getGreet_msg(), wearingBadge, familyMineInfo.getWore_emblem());
        joinedDialog.show();
        loadFamilyInfo(familyMineInfo.getFamily_id());
    }

    /**
     * Closes both dialogs and reloads, so the header and equip button reflect the newly worn
     * badge.
     */
    public void onEventMainThread(BadgeWearEvent wearEvent) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (joinedDialog.isShowing()) {
            joinedDialog.dismiss();
        }
        loadFamilyInfo(familyMineInfo.getFamily_id());
    }
}
