/*
 * Hosts two tabbed pages in a ViewPager and tracks which one is shown. The adapter creates each
 * page once and caches it in fragments by position. onPageHidden and onPageShown use that cache to
 * pause every visible page and resume the current one whenever the outer page or the selected tab
 * changes. A per-account hint about match records appears only the first time this view is built
 * for that account.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;

/**
 * 速配Fragment，包含求聊和抢聊两个标签页
 */
public class QuickChatFragment extends BaseFragment implements View.OnClickListener {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView skillView;
	private ChatPagerAdapter pagerAdapter = null;
	/**
	 * Tab order: position 0 is the beg-chat page and position 1 the rob-chat page; the array's
	 * length is the page count.
	 */
	private int[] titleResIds = new int[] { R.string.beg_chat, R.string.rob_chat };
	/**
	 * Filled by the adapter's getItem; a position has no entry until its page is first created.
	 */
	private SparseArray<BaseFragment> fragments = new SparseArray<>(2);
	/**
	 * Static, so a value set before the view exists is applied as the starting tab when bindViews
	 * runs.
	 */
	public static int initialTab = 0;
	private ImageView matchRecordIcon;
	private TextView matchRecordHint;

	private void showFirstTimeHint() {
		// The key ends with the account uid, so each account on the device sees the hint once.
		String key = "SP_FIRST_QUICK_CHAT" + AccountManager.getInstance().getAccountInfo().getUid();
		PreferenceHelper helper = PreferenceHelper.getInstance(getContext());
		if (helper.getBoolean(key, true)) {
			matchRecordHint.setVisibility(View.VISIBLE);
			// The flag is cleared and committed at once, so the hint is not shown again even if
			// the view goes away before the 8-second hide runs.
			helper.putBoolean(key, false);
			helper.commit();

			matchRecordHint.postDelayed(new Runnable() {
				@Override
				public void run() {
					matchRecordHint.setVisibility(View.GONE);
				}
			}, 8 * 1000L);
		}
	}

	@Override
	public void onPageHidden() {
		super.onPageHidden();
		for (int i = 0; i < fragments.size(); i++) {
			BaseFragment page = fragments.get(i);
			// Only pages currently marked visible are paused, so a page is not paused twice.
			if (page != null && page.getUserVisibleHint()) {
				page.setUserVisibleHint(false);
				page.onFragmentPaused();
			}
		}
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		// Resumes only the page at the pager's current position; nothing happens if that page has
		// not been created yet.
		BaseFragment page = fragments.get(viewPager.getCurrentItem());
		if (page != null) {
			page.setUserVisibleHint(true);
			page.onFragmentResumed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMatchRecord:
			QuickChatRecordActivity.start(getActivity());
			break;
		case R.id.tvQuickChatSkill:
			WebviewActivity.openUrl(getActivity(), ApiUrls.webUrl("quickChatSkills"));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_chat, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		viewPager = view.findViewById(R.id.vpQuickChat);
		tabStrip = view.findViewById(R.id.pstsQuickChat);
		skillView = view.findViewById(R.id.tvQuickChatSkill);
		matchRecordIcon = view.findViewById(R.id.ivMatchRecord);
		matchRecordHint = view.findViewById(R.id.tvMatchRecordHint);
		skillView.setOnClickListener(this);
		matchRecordIcon.setOnClickListener(this);
		pagerAdapter = new ChatPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(initialTab, false);
		// A page the user moves to is shown and the one left is paused, as on a tab switch.
		tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageHidden();
				onPageShown();
			}
		});
		showFirstTimeHint();
	}

	@Override
	public void selectTab(int tab) {
		// Before onCreateView has bound the pager, the call does nothing.
		if (viewPager != null) {
			onPageHidden();
			// The old page is paused before the switch and the new one resumed after it, so
			// onPageShown reads the new current item.
			viewPager.setCurrentItem(tab, false);
			onPageShown();
		}
	}

	private class ChatPagerAdapter extends FragmentPagerAdapter {
		public ChatPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titleResIds.length;
		}

		@Override
		public Fragment getItem(int position) { // 已创建的Fragment缓存后重用
			BaseFragment fragment = null;
			// FragmentPagerAdapter asks for a position only when it holds no fragment for it;
			// reusing the cached instance keeps the cache and the pager pointing at the same page.
			if (fragments.get(position) == null) {
				switch (position) {
				case 0:
					fragment = BegChatFragment.newInstance();
					fragments.put(0, fragment);
					break;
				case 1:
					fragment = RobChatFragment.newInstance();
					fragments.put(1, fragment);
					break;
				}
			} else {
				fragment = fragments.get(position);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titleResIds[position]);
		}
	}
}
