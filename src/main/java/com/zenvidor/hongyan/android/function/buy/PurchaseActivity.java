/*
 * Hosts the purchase screen: a tab strip over a ViewPager with a VIP page and a coin charge page.
 * The type extra picks the opening tab, 0 for VIP and anything else for charge, and type 0 also
 * posts a BuyVipingEvent. The scene extra, 31 when absent, is passed on to both pages. Results
 * that come back with RESULT_OK close the screen, and request code 200 also passes RESULT_OK on to
 * whoever started it.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.voip.event.BuyVipingEvent;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class PurchaseActivity extends SystemBarTintActivity {
    private PagerSlidingTabStrip tabStrip;
    private int buyType;
    private int scene;
    private ViewPager viewPager = null;

    /**
     * Parallel to pageTypes by page position; its length sets the page count.
     */
    private int[] titleResIds = new int[] { R.string.title_vip_privilege, R.string.str_hongyanbi_charge };
    /**
     * Only entry 0 is used, as the type argument of the VIP page.
     */
    private int[] pageTypes = new int[] { 0, 1 };

    private PurchasePagerAdapter pagerAdapter = null;
    private Button serviceButton;
    /**
     * Keyed by page position and created in the adapter's constructor, so getItem hands back the
     * same fragment for a given position.
     */
    private SparseArray<Fragment> fragmentCache;

    /**
     * Only the service button is handled; it opens the service page through
     * ImageCropper.openService.
     */
    private View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_service:
                    ImageCropper.openService(PurchaseActivity.this);
                    break;
            }
        }
    };

    private void initView() {
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setBackgroundDrawable(null);
        actionBar.hideDivider();
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.purchase_tabs);
        viewPager = (ViewPager) findViewById(R.id.purchase_pager);

        serviceButton = (Button) findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(serviceClickListener);

        pagerAdapter = new PurchasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after the adapter is set so it can read the page count and titles.
        tabStrip.setViewPager(viewPager);

        if (buyType == 0) {
            viewPager.setCurrentItem(0);
        }
        else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VipFragment uses request code 200 when it starts BuyActivity through this activity, so a
        // finished VIP purchase ends here. Code 300 closes the screen without setting a result,
        // and non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 300:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        buyType = getIntent().getIntExtra("type", 0);
        scene = getIntent().getIntExtra("scene", 31);
        if (buyType == 0) {
            sfApplication.postEvent(new BuyVipingEvent());
        }
        initView();
    }

    private class PurchasePagerAdapter extends FragmentPagerAdapter {
        public PurchasePagerAdapter(FragmentManager fm) {
            super(fm);
            if (fragmentCache == null) {
                fragmentCache = new SparseArray<Fragment>(titleResIds.length);
            }
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // indexOfKey is negative for a position that is not cached yet.
            if (fragmentCache.indexOfKey(position) > -1) {
                return fragmentCache.get(position);
            }
            BaseFragment fragment = null;
            // Position 0 builds a VipFragment with pageTypes[0] and the scene; position 1 builds a
            // HongyanbiChargeFragment with the scene.
            if (position == 0) {
                fragment = VipFragment.newInstance(pageTypes[position], scene);
            }
            else if (position == 1) {
                fragment = HongyanbiChargeFragment.newInstance(scene);
            }
            fragmentCache.append(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }
    }

    public static void start(Context context, int type, int scene) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("scene", scene);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, PurchaseActivity.class);
        context.startActivity(intent);
    }
}
