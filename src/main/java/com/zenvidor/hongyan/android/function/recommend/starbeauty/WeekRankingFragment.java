/*
 * Hosts the week's gift ranking tabs, with one tab and one GiftRankingFragment page per gift.
 * onCreate reads the week type and creates the tab adapter, and onCreateView wires the indicator
 * and the ViewPager to that adapter. onViewCreated waits for the gift list, after which
 * loadRanking selects this or last week's activity and hands its gift ids to the adapter.
 * onRefresh and isValid both branch on whether those ids have resolved to gifts: until then they
 * reload or pass, and afterwards they forward to the child pages.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.common.Condition;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.shizhefei.view.indicator.FragmentListPageAdapter;
import com.shizhefei.view.indicator.RecyclerIndicatorView;

import java.util.List;

public class WeekRankingFragment extends BaseFragment implements Condition, RequestStateManager.Refreshable {
    private ViewPager viewPager;
    private com.shizhefei.view.indicator.b_2 indicatorHelper;
    private WeekTabAdapter pagerAdapter;
    private TextView emptyView;
    private LinearLayout contentLayout;
    private int weekType = 1;//1:本周榜单；其他：上周的榜单
    private StarBeautyInfoBean.WeekAct weekAct;
    private View rootView;

    /**
     * 加载礼物排行榜
     */
    private void loadRanking(){
        // Runs once StarBeautyManager is ready. The gift ids are set on the adapter before the
        // activity id check, so the tabs are rebuilt even for an empty week. An activity id of 0
        // hides the tab area and shows the week-specific empty text.
        StarBeautyManager.getInstance().whenReady(new StarBeautyManager.OnReadyCallback() {
            @Override
            public void onReady() {
                StarBeautyInfoBean infoBean = StarBeautyManager.getInstance().getInfo();
                if(infoBean != null){
                    if(weekType == 1){
                        weekAct = infoBean.getThis_week_star_gift();
                    }else{
                        weekAct = infoBean.getLast_week_star_gift();
                    }
                    pagerAdapter.setGiftIds(weekAct.getGift_ids());
                    if(weekAct.getActivity_id() == 0){
                        emptyView.setText(weekType == 1 ? R.string.str_starbeauty_act_nodata : R.string.str_starbeauty_act_nodata_lastweek);
                        contentLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here. A missing key reads as 0 and selects last week.
        weekType = getArguments().getInt("if_this_week");
        // Created here rather than in onCreateView, so the same adapter and its gifts are reused
        // when the view is recreated.
        pagerAdapter = new WeekTabAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. If it is still attached to an old
        // parent it is detached first, because a view can have only one parent.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_ranking, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        contentLayout = rootView.findViewById(R.id.ll_content);
        emptyView = rootView.findViewById(R.id.tv_nodata);
        viewPager = rootView.findViewById(R.id.viewPager);
        com.shizhefei.view.indicator.a_2 indicatorView = (RecyclerIndicatorView) rootView.findViewById(R.id.indicator);
        com.shizhefei.view.indicator.d.a_2 mColorBar = new com.shizhefei.view.indicator.d.a_2();
        mColorBar.a(0xAAFF4683, 0xAAF4ADC5);
        mColorBar.a(15.599999f, 12);
        indicatorView.setOnTransitionListener(mColorBar);

        // Keeps up to two pages on each side of the current one alive, so their fragments are
        // among those that onRefresh reaches.
        viewPager.setOffscreenPageLimit(2);
        indicatorHelper = new com.shizhefei.view.indicator.b_2(indicatorView, viewPager);
        indicatorHelper.a(2);
        indicatorHelper.a(pagerAdapter);
        indicatorHelper.a(0, false);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Until the ids resolve to gifts there are no pages, so the tabs are loaded again.
        // Otherwise each child fragment that is Refreshable reloads its own list.
        if(pagerAdapter.isGiftListMissing()){
            loadRanking();
        }else{
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if(fragmentList != null && fragmentList.size() > 0){
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof RequestStateManager.Refreshable) {
                        ((RequestStateManager.Refreshable) fragment).onRefresh();
                    }
                }
            }else{
                // With no child pages nothing would call finishRequest, so completion is reported
                // here directly with true.
                RequestStateManager.getInstance().finishRequest(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs are the week's gifts, so the ranking loads once the gift list has come.
        GiftManager.getInstance().requestGiftList(new GiftManager.GiftListener() {
            @Override
            public void onGiftsLoaded(List<GiftBean> gifts) {
                loadRanking();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected String getTitle() {
        return super.getTitle();
    }

    @Override
    public boolean isValid() {
        // Passes while gifts are unresolved, and fails for an empty activity or zero tabs.
        // Otherwise it defers to isValid of the fragment reached through b() and a(), when that
        // fragment is a Condition.
        if (viewPager != null && pagerAdapter != null) {
            if (pagerAdapter.isGiftListMissing()) {
                return true;
            }
            if ((weekAct != null && weekAct.getActivity_id() == 0) || pagerAdapter.c() == 0) {
                return false;
            }
            Fragment fragment = ((FragmentListPageAdapter) pagerAdapter.b()).a();
            if (fragment != null && fragment instanceof Condition) {
                return ((Condition) fragment).isValid();
            }
        }
        return true;
    }

    /**
     * 礼物排行榜的分类adapter
     */
    private class WeekTabAdapter extends com.shizhefei.view.indicator.b_2.c_2{
        private List<GiftBean> gifts;
        int[] giftIds;
        public WeekTabAdapter(){
            super(getChildFragmentManager());
        }

        @Override
        public View a(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled tab view is reused when one is given. The layout's root must be a
                // TextView, as the cast below requires.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, parent, false);
            }
            TextView mTextView = (TextView) convertView;
            mTextView.setText(gifts.get(position).getName());
            // The width is the text's measured extent scaled by 1.3, plus 8dp. For example, bounds
            // left 2 and width 100 give 102, which becomes 132 after 132.6 is truncated, and then
            // the 8dp in pixels is added.
            int width = (int) (measureTextWidth(mTextView) * 1.3f);
            mTextView.setWidth(width + DensityUtils.dp2px(8.0f));
            return convertView;
        }

        @Override
        public Fragment a(int i) {
            // Each page gets its tab index and the week type under the same keys that
            // GiftRankingFragment.onCreate reads, so page i ranks the i-th gift id.
            Fragment f = new GiftRankingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("intent_int_position",i);
            bundle.putInt("if_this_week",weekType);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int a(Object object) {
            return -1;
        }

        @Override
        public int c() {
            // A null or empty gift list means zero tabs.
            if (gifts != null && gifts.size() > 0) {
                return gifts.size();
            }
            return 0;
        }

        private int measureTextWidth(TextView tv) {
            if(tv == null) return 0;
            Rect bounds = new Rect();
            String text = tv.getText().toString();
            Paint paint = tv.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Left plus width equals the right edge of the drawn text, measured from the drawing
            // origin.
            return bounds.left + bounds.width();
        }

        public void setGiftIds(int[] giftIds) {
            this.giftIds = giftIds;
            // Gifts are looked up from GiftManager at the moment of this call. isGiftListMissing
            // reports the case where this lookup returned nothing for a non-empty id list.
            gifts = GiftManager.getInstance().getGiftsByIds(giftIds);
            d();
        }

        public boolean isGiftListMissing(){
            // True only when ids exist but none resolved. For example, ids {3, 5} with an empty
            // lookup give true, while a null or empty id array gives false.
            if(giftIds != null && giftIds.length > 0 && (gifts == null || gifts.size() <= 0)){
                return true;
            }
            return false;
        }
    }
}
