/*
 * Shows VIP plans for purchase. The first onCreateView inflates the layout, wires the grids and
 * buy button, and fires two independent requests: user info for the remaining-membership data, and
 * the VIP config for plans and privileges. The config reply fills the plan grid, picks a default
 * plan and reveals the content. Plan taps update selectedConfig and store the tapped index in
 * CacheManager through setVideoType, which onDetach resets to -1. Buying needs both replies and a
 * selected plan, and starts BuyActivity through the host activity with request code 200.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.UserInfoRequest;
import com.zenvidor.hongyan.android.function.mine.bean.SvipRemain;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.zenvidor.hongyan.android.view.CustomAdaptiveHGridView;
import com.zenvidor.hongyan.android.view.LockableHorizontalScrollView;

public class VipFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach; initViews passes it to VipMonthAdapter, which
     * relies on onAttach having run first.
     */
    private Activity activity;
    /**
     * Kept across view recreation so the layout is inflated and the requests sent only once per
     * fragment instance.
     */
    private View rootView;
    private GridView privilegeGrid;
    private TextView privilegeTitle;
    private CustomAdaptiveHGridView monthlyGrid;
    private VIPConfigKlBean vipConfig;
    private VipMonthAdapter vipMonthAdapter;
    private Button buyButton;
    VIPConfigKlBean.SvipConfigBean selectedConfig;
    private LinearLayout contentLayout;
    private ProgressBar loadingBar;
    private VipConfigRequest vipConfigRequest;
    private TextView guideText;
    /**
     * Stays null until the user info request succeeds, and a tap on buy does nothing until then.
     */
    private SvipRemain svipRemain; // 会员和超级会员剩余天数
    private LockableHorizontalScrollView msgLayout;

    public static VipFragment newInstance(int type, int scene) {
        VipFragment fragment = new VipFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vip, null);
            initViews();
            loadVipConfig();
        }
        // A reused root may still be attached to the container from an earlier view, and a View
        // can have only one parent, so it is removed before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        if (vipConfigRequest != null) {
            // Cancelling keeps a late config reply from touching the views after the fragment has
            // left its activity.
            vipConfigRequest.cancelAndRelease();
        }
        super.onDetach();
        CacheManager.getInstance(context).setVideoType(-1);
        activity = null;
    }

    private void loadVipConfig() {
        // The two requests run in parallel, and their replies may arrive in either order.
        loadUserInfo();
        vipConfigRequest = new VipConfigRequest(new ResponseListener<VIPConfigKlBean>() {
            @Override
            public void onSuccess(VIPConfigKlBean result) {
                bindVipConfig(result);
                contentLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ErrorCollector error) {
                // On failure the loading bar hides, but the content layout's visibility is left
                // unchanged.
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(error.getMessage());
            }
        });
        vipConfigRequest.post();
    }

    private void loadUserInfo() {
        UserInfoRequest userInfoRequest = new UserInfoRequest(ApiUrls.apiUrl("usercenterbaseV3"), null, new ResponseListener<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                svipRemain = result.getSvip_remain();
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        userInfoRequest.post();
    }

    private void initViews() {
        privilegeTitle = (TextView) rootView.findViewById(R.id.tvVipPrivilege);
        privilegeGrid = (GridView) rootView.findViewById(R.id.vip_privilege_container);
        monthlyGrid = (CustomAdaptiveHGridView) rootView.findViewById(R.id.vip_monthly_container);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);

        vipMonthAdapter = new VipMonthAdapter(activity);
        monthlyGrid.setAdapter(vipMonthAdapter);
        monthlyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid items exist only after bindVipConfig has set vipConfig, so the tapped index
                // i maps straight to its plan in the list.
                selectedConfig = vipConfig.getSvip_config().get(i);
                CacheManager.getInstance(view.getContext()).setVideoType(i);
                // Redraws the grid items after the selection changes.
                vipMonthAdapter.notifyDataSetChanged();
            }
        });

        buyButton = (Button) rootView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(buyClickListener);
        guideText = (TextView) rootView.findViewById(R.id.tv_vip_guide);

        msgLayout = (LockableHorizontalScrollView) rootView.findViewById(R.id.msg_layout);
    }

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnBuy: {
                    // Requires the selected plan, the remaining-membership data and the config; a
                    // tap before both requests have answered is ignored silently.
                    if (selectedConfig == null || svipRemain == null || vipConfig == null) {
                        return;
                    }
                    // A forever VIP gets a toast instead of a purchase.
                    if(svipRemain.isForeverVip()){
                        ToastUtils.showToast(R.string.msg_is_vip_forever);
                        return;
                    }
                    // Started from the host activity rather than the fragment, so the result with
                    // code 200 arrives in the activity's onActivityResult.
                    activity.startActivityForResult(BuyActivity.createIntent(activity, 1, selectedConfig.getIndex(),
                            selectedConfig.getMonth(), selectedConfig.getMoney(), selectedConfig.getGold(),
                            selectedConfig.getSonghuafei(), getArguments().getInt("scene"), vipConfig.getDefault_selected_pay_way(), vipConfig.getZhekou(),
                            vipConfig.getAnswer_phone(), vipConfig.getAnswer_tips(), selectedConfig.getForever_vip()),
                            200);
                }
                break;
            }
        }
    };

    private void bindVipConfig(VIPConfigKlBean config) {
        if (config == null) {
            return;
        }
        vipConfig = config;

        // With several plans, the config's default index picks one; for example, index 1 of three
        // plans selects the second. A single plan is taken at index 0.
        if (vipConfig.getSvip_config().size() > 1) {
            selectedConfig = vipConfig.getSvip_config().get(vipConfig.getDefault_selected_index());
        }
        else {
            selectedConfig = vipConfig.getSvip_config().get(0);
        }
        // The adapter gets the config after selectedConfig has its default.
        vipMonthAdapter.setData(vipConfig);

        // The privilege title and grid are shown only when the instruction list is non-null and
        // non-empty.
        if (vipConfig.getSvip_instruction() != null && !vipConfig.getSvip_instruction().isEmpty()) {
            privilegeTitle.setVisibility(View.VISIBLE);
            privilegeGrid.setVisibility(View.VISIBLE);
            PrivilegeAdapter privilegeAdapter = new PrivilegeAdapter(activity, vipConfig.getSvip_instruction());
            privilegeGrid.setAdapter(privilegeAdapter);
        }
        else {
            privilegeTitle.setVisibility(View.GONE);
            privilegeGrid.setVisibility(View.GONE);
        }
    }
}
