/*
 * Shows the coin wallet: the current balance and a three-column grid of top-up packages. Each
 * onResume reloads both from the server. Tapping a grid item stores its position. The buy button
 * passes that position, the server's default pay way and the scene from the arguments to
 * BuyActivity.start as a buyType 0 purchase. Clicks are ignored until the first package list has
 * loaded. The charge tip text gets a tappable agreement link pointing at the URL sent with the
 * list.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.function.mine.request.BalanceRequest;
import com.zenvidor.hongyan.android.function.mine.request.PayChargeRequest;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HongyanbiChargeFragment extends BaseFragment {

    private TextView buyButton;
    private TextView detailButton;
    private TextView chargeTipText;
    private RadioGroup chargeSelector;
    private TextView balanceText;
    private ProgressBar progressBar;
    private View rootView;
    private RecyclerView chargeGoldList;
    private Activity activity;
    private Context hostContext;
    private GoldPriceAdapter adapter;
    private GridSpacingItemDecoration spacingDecoration;
    /**
     * Index into chargeList of the chosen package; -1 until the first list loads, which then sets
     * it to 1.
     */
    private int selectedPosition = -1;
    private List<PayChargeBean> chargeList = new ArrayList<>();
    private PayChargeBeanV2 payChargeBean;
    /**
     * Replaced by the server's default pay way in initData once the package list arrives.
     */
    private int payWay = 0;
    private int balance;
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.btnBuy) {
                // Before the package list loads there is nothing to buy, so the tap is ignored.
                if (payChargeBean == null) {
                    return;
                }
                MobclickAgent.onEvent(hostContext, "my_wallet_chongzhi");
                BuyActivity.start(getActivity(), 0, payWay, selectedPosition, getArguments().getInt("purchase_scene"), payChargeBean);
            } else if (v.getId() == R.id.btn_detail) {
                MyWalletDetailActivity.start(hostContext);
            }
        }
    };

    private void initData() {
        if (payChargeBean != null) {
            payWay = payChargeBean.getDefault_selected_pay_way();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because initViews hands it to the adapter and grid layout manager.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from any previous
        // parent before being returned, because a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_wallet, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onEventMainThread(com.zenvidor.hongyan.android.function.mine.event.WalletChargeEvent chargeEvent) {
        // Only events with the refresh flag set trigger a new balance request.
        if (chargeEvent.refresh) {
            loadBalance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBalance();
        loadChargeList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindListeners();
    }

    private void bindListeners() {
        buyButton.setOnClickListener(clickListener);
        detailButton.setOnClickListener(clickListener);
    }

    public void loadChargeList() {
        // Results go through SafeResponseCallback bound to this fragment.
        new PayChargeRequest(ApiUrls.apiUrl("paycharge"), new SafeResponseCallback<PayChargeBeanV2>(this) {
            @Override
            public void handleError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }

            @Override
            public void handleSuccess(PayChargeBeanV2 response) {
                payChargeBean = response;
                List<PayChargeBean> data = response.getPaycharge();
                // The list is cleared and refilled in place because the adapter holds this same
                // list instance.
                chargeList.clear();
                chargeList.addAll(data);
                // First load preselects the second package; later loads keep the user's choice,
                // which assumes the list still has that index.
                if (selectedPosition == -1) {
                    adapter.setSelectedPosition(1);
                    selectedPosition = 1;
                } else {
                    adapter.setSelectedPosition(selectedPosition);
                }
                // Must follow the payChargeBean assignment above, since initData reads the default
                // pay way from it.
                initData();
                setChargeTip(response.getChargeServiceAgreementSrc());
            }
        }).post();

    }

    public void loadBalance() {
        new BalanceRequest(new SecureRequest.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                balance = response;
                balanceText.setText("" + balance);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        }).put();
    }

    public static HongyanbiChargeFragment newInstance(int scene) {
        HongyanbiChargeFragment fragment = new HongyanbiChargeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("purchase_scene", scene);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initViews(View rootView) {
        buyButton = (TextView) rootView.findViewById(R.id.btnBuy);
        chargeSelector = (RadioGroup) rootView.findViewById(R.id.rg_charge_selector);
        balanceText = (TextView) rootView.findViewById(R.id.tv_hongyanbiBanlance);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        detailButton = (TextView) rootView.findViewById(R.id.btn_detail);
        chargeTipText = (TextView) rootView.findViewById(R.id.tv_charge_tip);
        chargeGoldList = (RecyclerView) rootView.findViewById(R.id.rvChargeGoldCoin);
        adapter = new GoldPriceAdapter(activity, chargeList);
        adapter.setOnItemClickListener(new GoldPriceAdapter.GoldPriceItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
            }
        });
        chargeGoldList.setAdapter(adapter);
        chargeGoldList.setLayoutManager(new GridLayoutManager(activity, 3));
        // The decoration is created once and removed before adding, so repeated initViews calls
        // never stack spacing.
        if (spacingDecoration == null) {
            spacingDecoration = new GridSpacingItemDecoration(15, 3);
        }
        chargeGoldList.removeItemDecoration(spacingDecoration);
        chargeGoldList.addItemDecoration(spacingDecoration);
    }

    @Override
    protected String getPageName() {
        return super.getPageName();
    }

    /**
     * Makes the text between 《 and 》 tappable, brackets included, so the charge_tip string must
     * contain both in that order. For 《 at index 5 and 》 at 12, the span covers 5 to 13.
     * updateDrawState only sets the colour and does not call super, so the link is drawn without
     * an underline. LinkMovementMethod is needed for the span to receive taps.
     */
    private void setChargeTip(final String chargeServiceAgreementSrc) {
        String charge_tip = getString(R.string.charge_tip);
        int leftIndex, rightIndex;
        leftIndex = charge_tip.indexOf('《');
        rightIndex = charge_tip.indexOf('》') + 1;
        SpannableString spannableString = new SpannableString(charge_tip);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebviewActivity.openUrl(getContext(), chargeServiceAgreementSrc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.app_button_color));
            }
        };
        spannableString.setSpan(clickableSpan, leftIndex, rightIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        chargeTipText.setText(spannableString);
        chargeTipText.setMovementMethod(new LinkMovementMethod());
    }
}
