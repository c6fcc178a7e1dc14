/*
 * Profile ("mine") tab that shows the user's counts, avatar, nickname, level, VIP state, profile
 * details and coin balance, and opens the related screens. onViewCreated finds the views and wires
 * a shared debounced click listener. onResume, and onVisible after a stop, call loadUserInfo. When
 * the device is offline and account info exists, it binds a cached user; otherwise it fetches from
 * the server. Both paths end in bindUser, which stores the profile in userBean for the click
 * handlers. An unread new-fans count kept in app preferences under "new_fans_num" drives the fans
 * badge, updated through FansCountEvent on the application event bus.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.LoadingFrame;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.ImageDetailActivity;
import com.zenvidor.hongyan.android.function.mine.attent.AttentListActivity;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.cache.UserCache;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditinfoActivity;
import com.zenvidor.hongyan.android.function.mine.message.FansCountEvent;
import com.zenvidor.hongyan.android.function.mine.setting.SettingActivity;
import com.zenvidor.hongyan.android.function.youth.YouthGuideActivity;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends BaseFragment {

    /**
     * Last profile bound by bindUser. Click handlers read it, and a load error shows the
     * no-network view only while it is still null.
     */
    public UserBean userBean = null;
    private ImageView vipIcon;
    private TextView hongyanbiStatus;
    private RelativeLayout attentionLayout;
    private RelativeLayout heroismLayout;
    private RelativeLayout fansLayout;
    private RelativeLayout detailLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout fansBadgeLayout;
    private RelativeLayout youthModeLayout;
    private RelativeLayout vipLayout;
    private RelativeLayout hongyanbiLayout;

    private CircleImageView avatarView;
    private ImageView levelIcon;
    private ImageView openNowIcon;

    private TextView attentionCount;
    private TextView heroismCount;
    private TextView fansCount;
    private TextView nicknameView;
    private TextView detailView;
    private TextView uidView;
    private TextView vipStatusView;
    private TextView editProfileView;
    private LinearLayout nicknameLayout;

    private BadgeView fansBadge;
    /**
     * Set in onStop and cleared in onResume. onVisible reloads only while it is set.
     */
    private boolean stopped = false;

    private LoadingFrame loadingFrame;
    private ScrollView scrollView;

    /**
     * One debounced listener serves all profile rows and dispatches on the clicked view's id.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_edit_talk_tag:
                case R.id.ll_edit_talk_tag2:
                    TalkTagSelectActivity.start(getActivity(), userBean.getLike_label(), userBean.getTalk_label());
                    break;
                case R.id.rlSettings:
                    MobclickAgent.onEvent(context, "my_setting");
                    Intent intent = new Intent(getActivity(),
                            SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_mine_attention:
                    MobclickAgent.onEvent(context, "my_guanzhu");
                    intent = new Intent(getActivity(),
                            AttentListActivity.class);
                    intent.putExtra("attent_num", userBean.getAttent_num());
                    intent.putExtra("uid", userBean.getUid());
                    startActivity(intent);
                    break;
                case R.id.rl_mine_heroism:
                    MobclickAgent.onEvent(context, "my_haoqizhi");
                    intent = new Intent(getActivity(),
                            HeroismActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_mine_fans:
                    MobclickAgent.onEvent(context, "my_fensi");
                    // Opening fans clears the unread count: hides the badge, zeros and commits the
                    // stored count, then posts a type 2 event so registered listeners, this
                    // fragment included, hide their badges.
                    if (fansBadge != null) {
                        fansBadge.hide();
                        sfApplication.getInstance().preferences.putInt("new_fans_num", 0);
                        sfApplication.getInstance().preferences.commit();
                        FansCountEvent event = new FansCountEvent();
                        event.type = 2;
                        sfApplication.postEvent(event);
                    }
                    intent = new Intent(getActivity(), FansActivity.class);
                    intent.putExtra("uid", userBean.getUid());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    break;
                case R.id.rl_mine_vip:
                    MobclickAgent.onEvent(context, "my_goldvip");
                    // Same purchase call and arguments as the VIP icon tap in initViews.
                    PurchaseActivity.start(getActivity(), 0, 33);
                    break;
                case R.id.rl_youth_mode:
                    intent = new Intent(getActivity(), YouthGuideActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvViewEditProfile:
                case R.id.rl_mine_detail:
                    EditinfoActivity.start(getActivity(), userBean, false, false);
                    break;
                case R.id.rl_mine_hongyanbi:
                    PurchaseActivity.start(getActivity(), 1, 0);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and its userBean, across configuration changes, while the
        // view and initViews run again.
        setRetainInstance(true);
        // Subscribes onEventMainThread to bus events; paired with unregisterBus in onDestroy.
        sfApplication.registerBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fansBadge = null;
        sfApplication.unregisterBus(this);
    }

    /**
     * A type 2 event hides the badge at once. Any other type rereads the stored count. When it is
     * positive, the fans total becomes fans_num plus the new count (10 fans with 5 new shows
     * "15"), and the badge reads "5", or "99+" above 99.
     */
    public void onEventMainThread(FansCountEvent event) {
        if (event.type == 2) {
            fansBadge.hide();
            return;
        }
        int newFansNum = sfApplication.getInstance().preferences.getInt("new_fans_num", 0);
        if (fansBadge != null) {
            if (newFansNum > 0) {
                if (userBean != null) {
                    fansCount.setText("" + (userBean.getFans_num() + newFansNum));
                }
                if (newFansNum > 99) {
                    fansBadge.setText("99+");
                } else {
                    fansBadge.setText("" + newFansNum);
                }
                fansBadge.show();
            } else {
                fansBadge.hide();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        // Reloads the profile on every resume, so edits made in screens opened from here appear on
        // return.
        loadUserInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        vipIcon = view.findViewById(R.id.ivVip);
        attentionLayout = view
                .findViewById(R.id.rl_mine_attention);
        attentionCount = view.findViewById(R.id.tv_mine_attention);
        avatarView = view
                .findViewById(R.id.civAvatar);
        nicknameLayout = view
                .findViewById(R.id.llNickname);
        levelIcon = view
                .findViewById(R.id.iv_userlevel);
        nicknameView = view.findViewById(R.id.tv_nickname);
        attentionLayout.setOnClickListener(clickListener);

        scrollView = view.findViewById(R.id.scrollView_mine);

        loadingFrame = view.findViewById(R.id.loading_frame);
        // The loading view stays until a bind or a no-network result. Retry reruns loadUserInfo.
        loadingFrame.showLoading();
        loadingFrame.setOnRetryListener(new LoadingFrame.OnRetryListener() {
            @Override
            public void onRetry() {
                loadUserInfo();
            }
        });

        uidView = view.findViewById(R.id.tv_mine_uid);
        vipStatusView = view.findViewById(R.id.tv_vip_status);
        openNowIcon = view.findViewById(R.id.ivOpenNow);

        vipLayout = view.findViewById(R.id.rl_mine_vip);
        vipLayout.setOnClickListener(clickListener);

        heroismCount = view.findViewById(R.id.tv_mine_heroism);
        fansCount = view.findViewById(R.id.tv_mine_fans);
        heroismLayout = view
                .findViewById(R.id.rl_mine_heroism);
        heroismLayout.setOnClickListener(clickListener);
        fansLayout = view.findViewById(R.id.rl_mine_fans);
        fansLayout.setOnClickListener(clickListener);
        youthModeLayout = view.findViewById(R.id.rl_youth_mode);
        youthModeLayout.setOnClickListener(clickListener);

        editProfileView = view.findViewById(R.id.tvViewEditProfile);
        editProfileView.setOnClickListener(clickListener);
        detailView = view.findViewById(R.id.tv_detail);
        detailLayout = view
                .findViewById(R.id.rl_mine_detail);
        detailLayout.setOnClickListener(clickListener);

        hongyanbiStatus = view.findViewById(R.id.tv_hongyanbi_status);
        hongyanbiLayout = view
                .findViewById(R.id.rl_mine_hongyanbi);
        hongyanbiLayout.setOnClickListener(clickListener);

        // Unread new-fans badge on the fans entry
        fansBadgeLayout = view
                .findViewById(R.id.rl_fans);
        // The badge is attached to the rl_fans layout with 10-size centred text; the position
        // argument is passed as is.
        fansBadge = new BadgeView(getActivity(), fansBadgeLayout);
        fansBadge.setTextSize(10);
        fansBadge.setGravity(Gravity.CENTER);
        fansBadge.setBackgroundResource(R.drawable.rc_unread_count_bg);
        fansBadge.setBadgePosition(2);
        // Initial badge from the stored count, with the same rules as the event handler: 0 or less
        // hides it, 1 to 99 shows the number, 100 or more shows "99+".
        int newFansNum = sfApplication.getInstance().preferences.getInt("new_fans_num", 0);
        Logger.debug("fansnum:" + newFansNum);
        if (fansBadge != null) {
            if (newFansNum > 0) {
                if (newFansNum > 99) {
                    fansBadge.setText("99+");
                } else {
                    fansBadge.setText("" + newFansNum);
                }
                fansBadge.show();
            } else {
                fansBadge.hide();
            }
        }

        view.findViewById(R.id.ll_charge).setVisibility(View.VISIBLE);
        settingsLayout = view
                .findViewById(R.id.rlSettings);
        settingsLayout.setOnClickListener(clickListener);

        // The VIP icon uses a plain listener, not the debounced one, for the same purchase call as
        // the VIP row.
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "my_goldvip");
                PurchaseActivity.start(getActivity(), 0, 33);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_mine);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads only if the fragment was stopped and onResume has not cleared the flag since,
        // which avoids a second request right after onResume has loaded.
        if (stopped) {
            stopped = false;
            loadUserInfo();
        }
    }

    public void loadUserInfo() {
        // The cached path runs only when the network is unavailable and account info exists.
        // Without account info the request below is sent even when offline.
        if (!NetworkUtils2.isNetworkAvailable(getActivity()) && AccountManager.getInstance().getAccountInfo() != null) {
            ToastUtils.showToast(R.string.network_unknow_error);

            String userBeanStr = UserCache.getInstance().getCachedUser();
            userBean = new Gson().fromJson(StringUtils.toStringOrEmpty(userBeanStr), new TypeToken<UserBean>() {
            }.getType());
            // If the cache yields no user, the no-network view with retry replaces the loading
            // view and nothing is bound.
            if (userBean == null) {
                loadingFrame.showNoNetwork();
                loadingFrame.hideLoading();
                return;
            }
            bindUser(userBean);
            scrollView.setVisibility(View.VISIBLE);
            loadingFrame.hideLoading();
            return;
        }

        UserInfoRequest request = new UserInfoRequest(ApiUrls.apiUrl("usercenterbaseV3"), null,
                new SecureRequest.ResponseListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean object) {
                        // Skips binding when the response arrives after the fragment has been
                        // detached.
                        if (!isDetached()) {
                            bindUser(object);
                            loadingFrame.hideLoading();
                            scrollView.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        if (!isDetached()) {
                            ToastUtils.showToast(error.getMessage());
                            // Before any profile is bound, the no-network view offers a retry.
                            if (userBean == null) {
                                loadingFrame.showNoNetwork();
                            }
                        }
                    }
                });
        request.execute();
    }

    public void bindUser(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        // getString and the avatar intent need an attached activity, so binding stops without one.
        if (getActivity() == null) {
            return;
        }

        this.userBean = userBean;
        attentionCount.setText("" + userBean.getAttent_num());
        heroismCount.setText("" + userBean.getExp());
        fansCount.setText("" + userBean.getFans_num());

        ImageLoader.loadImage(userBean.getHeader(),
                avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "my_header");
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                // Reads the field at click time rather than the parameter, so a later bind changes
                // which image opens.
                intent.putExtra("url", MineFragment.this.userBean.getHeader());
                startActivity(intent);
            }
        });

        String nickname = userBean.getNickname();
        // The nickname width is the measured text width, capped at screen width minus the value
        // dpToPx gives for 190. With screen 1080 and that value 570, space is 510: a name
        // measuring 600 gets width 510, one measuring 300 keeps 300.
        float textWidth = nicknameView.getPaint()
                .measureText(nickname);
        float space = ImageCropper.getScreenSize()[0]
                - DisplayUtils.dpToPx(190);
        nicknameView.getLayoutParams().width = (int) Math.min(textWidth, space);
        nicknameView.setText(userBean.getNickname());

        // The level badge is set only for levels above 0; level 0 keeps the layout's background.
        if (this.userBean.getLevel() > 0)
            levelIcon
                    .setBackgroundResource(LevelBadges.getLevelIcon(userBean
                            .getLevel()));
        // The width was changed through LayoutParams directly, so a new layout pass is requested.
        nicknameLayout.requestLayout();

        uidView.setText("ID:" + this.userBean.getUid());

        // The VIP icon follows the account info's VIP flag, not the bound profile.
        vipIcon.setImageResource(AccountManager.getInstance().getAccountInfo() != null && AccountManager.getInstance().getAccountInfo().isVip() ? R.drawable.ic_vip_opened : R.drawable.ic_vip_unopened);
        // A non-empty expire time is shown in place of the open-now icon; when it is empty, the
        // open-now icon shows and the status text is hidden.
        if (!TextUtils.isEmpty(userBean.getExpire_time())) {
            openNowIcon.setVisibility(View.GONE);
            vipStatusView.setVisibility(View.VISIBLE);
            vipStatusView.setText(userBean.getExpire_time());
        } else {
            openNowIcon.setVisibility(View.VISIBLE);
            vipStatusView.setVisibility(View.GONE);
            vipStatusView.setText(R.string.str_vip_tag);
        }

        // Parts are appended in a fixed order: age, job, height, star sign, city, income. Age and
        // height equal to "0" count as unset; the other fields count as unset when empty. Job,
        // height, city and income use the "detail" format when text already precedes them and a
        // plain form when first. Example: only age and city set gives the age text followed by the
        // detail city text.
        String detailStr = "";
        if (!userBean.getAge().equals("0")) {
            detailStr += getString(R.string.str_user_detail_age, userBean.getAge());

        }

        if (!userBean.getJob().equals("") && !detailStr.equals("")) {
            detailStr += getString(R.string.str_user_detail_job, userBean.getJob());
        } else if (!userBean.getJob().equals("")) {
            detailStr += userBean.getJob();
        }

        if (!userBean.getHeight().equals("0") && !detailStr.equals("")) {
            detailStr += getString(R.string.str_user_detail_height, userBean.getHeight());
        } else if (!userBean.getHeight().equals("0")) {
            detailStr += getString(R.string.str_height, userBean.getHeight());
        }

        if (!userBean.getStar().equals("")) {
            detailStr += getString(R.string.str_user_detail_star, userBean.getStar());
        }

        if (!userBean.getCity().equals("") && !detailStr.equals("")) {
            detailStr += getString(R.string.str_user_detail_city, userBean.getCity());
        } else if (!userBean.getCity().equals("")) {
            detailStr += getString(R.string.str_user_city, userBean.getCity());
        }

        if (!userBean.getIncome().equals("") && !detailStr.equals("")) {
            detailStr += getString(R.string.str_user_detail_income, userBean.getIncome());
        } else if (!userBean.getIncome().equals("")) {
            detailStr += getString(R.string.str_user_income, userBean.getIncome());
        }

        // When no part was appended, detailStr is still the initial empty literal and the not-set
        // text is shown.
        if (detailStr == "") {
            detailStr = getString(R.string.str_nosetting);
        }

        detailView.setText(detailStr);

        // A positive gold balance is shown through the gold-name format; zero or less shows the
        // charge prompt.
        if (this.userBean.getGold() > 0) {
            hongyanbiStatus.setText(getString(R.string.str_gold_name,  this.userBean.getGold()));
        } else {
            hongyanbiStatus.setText(getString(R.string.str_hongyanbi_charge));
        }
    }

}
