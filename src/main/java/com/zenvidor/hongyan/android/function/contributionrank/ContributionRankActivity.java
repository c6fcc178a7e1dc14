/*
 * Hosts a two-page ranking screen for a room: a consumption ranking page and a family score page,
 * switched with a sliding tab strip. The room id and an optional flag travel in the launching
 * Intent, and the pages read the room id back from the activity's Intent themselves. onCreate
 * reads the flag before it builds the pager, because initViewPager uses the flag to open on the
 * family page.
 */
package com.zenvidor.hongyan.android.function.contributionrank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.contributionrank.family.FamilyScoreFragment;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class ContributionRankActivity extends SystemBarTintActivity {
    /**
     * Titles are in the same order as the pages returned by getItem, and getPageTitle indexes them
     * by position.
     */
    private int[] tabTitles = new int[]{
            R.string.consume_rank,
            R.string.family_score_rank
    };
    private SimpleActionBar titleBar;
    private ImageView backIcon;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ContributionPagerAdapter pagerAdapter;
    private boolean toFamily;

    public static void startContributionRank(Context context, String roomId) {
        Intent intent = new Intent(context, ContributionRankActivity.class);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    /**
     * Same as startContributionRank, but it also sets isToFamily, which makes the pager open on
     * its second page.
     */
    public static void startToFamily(Context context, String roomId) {
        Intent intent = new Intent(context, ContributionRankActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("isToFamily", true);
        context.startActivity(intent);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.recommend_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.recommend_tabs);
        pagerAdapter = new ContributionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        if (toFamily){
            // The page switch is posted rather than run directly, so it happens in a later pass of
            // the UI thread after the setup here has finished. setCurrentItem(1, true) then
            // scrolls to the family page with animation.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1,true);
                }
            });
        }
    }

    private void initTitleBar() {
        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setMenuItemPaddingLeft(0);
        titleBar.initMenuItem();
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setImageResource(R.drawable.back_black);
        // The title bar's menu item acts as the back button and simply finishes the activity.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent_all_percent));
        titleBar.setOnMenuItemClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String roomId = getIntent().getStringExtra("roomId");
        // The flag defaults to false, so startContributionRank opens on the first page.
        toFamily = getIntent().getBooleanExtra("isToFamily", false);

        setContentView(R.layout.activity_contribution_rank);
        initTitleBar();
        initViewPager();
    }

    private class ContributionPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataSource {


        public ContributionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 cover every page because getCount returns 2, and each call creates
            // a new fragment.
            switch (position) {
                case 0:
                    return new ContributionRankFragmentV2();
                case 1:
                    return new FamilyScoreFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        @Override
        public int getTabIcon(int position) {
            return -1;
        }
    }

}
