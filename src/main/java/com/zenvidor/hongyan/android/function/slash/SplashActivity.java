/*
 * Hosts the launch pager: two image pages followed by a login page, with three dot views marking
 * the current page. A stored flag decides the start page, so the first launch opens on page 0 and
 * marks the flag, while later launches jump straight to the login page. Because QQ login is
 * started from the login page's fragment, the QQ activity results reach this activity, which
 * forwards them to the Tencent SDK.
 */
package com.zenvidor.hongyan.android.function.slash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.thirdparty.qq.QQAccessLogin;
import com.tencent.tauth.Tencent;

public class SplashActivity extends IActivity {

    private ViewPager viewPager;
    private SplashPagerAdapter pagerAdapter;
    private View dotOne, dotTwo, dotThree;


    /**
     * Returns the stored first-launch flag; its default of false means the intro pages have not
     * been shown yet.
     */
    private boolean showLoadingDialog(){
        return PreferenceHelper.getInstance(this).getBoolean("chat_room_version_first_login", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / QQ callback request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Hands the QQ result to the listener held by QQAccessLogin, so the login callback
            // registered by the login page is invoked.
            Tencent.onActivityResultData(requestCode, resultCode, data, QQAccessLogin.getTencentInstance());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);

        viewPager = (ViewPager) findViewById(R.id.vp_slash);

        dotOne = findViewById(R.id.dot_one);
        dotTwo = findViewById(R.id.dot_two);
        dotThree = findViewById(R.id.dot_three);

        pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case paints exactly one dot with the selected color and the other two with
                // the normal color; with getCount at 3 only positions 0 to 2 occur.
                switch (position) {
                    case 0:
                        dotOne.setBackgroundColor(getResources().getColor(R.color.slash_dot_selected));
                        dotTwo.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        dotThree.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        break;
                    case 1:
                        dotOne.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        dotTwo.setBackgroundColor(getResources().getColor(R.color.slash_dot_selected));
                        dotThree.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        break;
                    case 2:
                        dotOne.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        dotTwo.setBackgroundColor(getResources().getColor(R.color.slash_dot));
                        dotThree.setBackgroundColor(getResources().getColor(R.color.slash_dot_selected));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Trace: on a fresh install the flag reads false, so the pager starts at page 0 and the
        // flag is saved as true with commit; on the next launch it reads true and the pager opens
        // at page 2, the login page.
        if (!showLoadingDialog()) {
            viewPager.setCurrentItem(0);
            PreferenceHelper.getInstance(this).edit().putBoolean("chat_room_version_first_login", true).commit();
        } else {
            viewPager.setCurrentItem(2);
        }
    }


    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * for pages not yet created there.
     */
    private class SplashPagerAdapter extends FragmentPagerAdapter{

        public SplashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages 0 and 1 are image fragments with different backgrounds; page 2 is the login
            // fragment.
            switch (position){
                case 0:
                    SlashFragment slashFragment = new SlashFragment();
                    slashFragment.setBackgroundRes(R.drawable.bg_slash_one);
                    return slashFragment;
                case 1:
                    SlashFragment slashFragment1 = new SlashFragment();
                    slashFragment1.setBackgroundRes(R.drawable.bg_slash_two);
                    return slashFragment1;
                case 2:
                    return new SplashFragmentLogin();
            }
            // Reached only for positions outside 0 to 2, which getCount rules out.
            return null;
        }

        @Override
        public int getCount() {
            // Has to match the cases in getItem and the three dots updated in onPageSelected.
            return 3;
        }
    }
}
