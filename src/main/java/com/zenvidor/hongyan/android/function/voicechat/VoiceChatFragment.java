/*
 * Shows a banner ad above tabbed pages of voice chat rooms, one page per tag. onViewCreated finds
 * the views, then starts the tag request and the advert request. The tag response is parsed with
 * Gson, and setupTabs puts a follow tab with id -1 in front. It then builds a TagPagerAdapter
 * whose pages are ChatRoomListFragment instances, cached by position in fragmentCache. The advert
 * response adds a CoverFlowBanner to the container only when no banner exists for the current
 * view.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.common.AdConstants;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatTagBean;
import com.zenvidor.hongyan.android.function.voicechat.request.ChatTagRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceChatFragment extends BaseFragment {

    private LinearLayout adContainer;
    private CoverFlowBanner banner;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TagPagerAdapter pagerAdapter = null;
    private ChatTagRequest tagRequest;
    /**
     * Holds page fragments by position. It is created by the first adapter and reused by any
     * adapter built later, so positions already cached keep their fragments.
     */
    private SparseArray<Fragment> fragmentCache;
    private AdConstants advertRequest;

    private void loadAdvert() {
        advertRequest = new AdConstants(AdConstants.POSITION_ID, new SafeResponseCallback<AdvertBean>(this) {
            @Override
            public void handleError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }

            @Override
            public void handleSuccess(AdvertBean response) {
                // The banner is created once per view. Later successful responses do not replace it.
                if (banner == null) {
                    banner = new CoverFlowBanner(getActivity());
                    //为 banner 配置数据
                    banner.setData(response.getAdvert(), true, response.getRatio().getW() / response.getRatio().getH());
                    adContainer.addView(banner);
                }
            }
        });
        if (!advertRequest.isRequested()) {
            advertRequest.post();
        }
    }

    private void loadTags() {
        tagRequest = new ChatTagRequest(new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    // The "tags" field is read as a JSON array string. A missing or empty value
                    // yields null, which is replaced by an empty list.
                    List<VoiceChatTagBean> data = new Gson().fromJson(response.optString("tags"),
                            new TypeToken<List<VoiceChatTagBean>>() {
                            }.getType());
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    // optInt gives 0 when default_tag_id is absent, so then only a tag with id 0
                    // is selected.
                    setupTabs(data, response.optInt("default_tag_id"));
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!tagRequest.isRequested()) {
            tagRequest.post();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_chat, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadTags();
        loadAdvert();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_voice_chat);
    }

    private void initViews(View view) {
        adContainer = (LinearLayout) view.findViewById(R.id.container_advert);
        // Cleared on each new view so that loadAdvert adds a banner to this view's container.
        banner = null;
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_voice_chat);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tag_tabs);
    }

    private void setupTabs(List<VoiceChatTagBean> tags, int defaultId) {
        // The follow tab takes position 0 and shifts every server tag up by one; server tags [5,
        // 8] become [-1, 5, 8].
        VoiceChatTagBean focusTag = new VoiceChatTagBean(-1, context.getString(R.string.title_attent));
        // The list received from loadTags is modified in place, and the adapter keeps this same
        // list.
        tags.add(0, focusTag);
        pagerAdapter = new TagPagerAdapter(getChildFragmentManager(), tags);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Selects the last page whose tag id equals defaultId; with [-1, 5, 8] and defaultId 8,
        // page 2 is shown. If nothing matches, the pager stays on page 0.
        for (int i = 0; i < tags.size(); i++) {
            VoiceChatTagBean tag = tags.get(i);
            if (tag.getId() == defaultId) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    private class TagPagerAdapter extends FragmentPagerAdapter {

        private List<VoiceChatTagBean> tags;

        public TagPagerAdapter(FragmentManager fm, List<VoiceChatTagBean> tags) {
            super(fm);
            this.tags = tags;
            // The cache is created only once, with its initial capacity taken from the first tag
            // list.
            if (fragmentCache == null) {
                fragmentCache = new SparseArray<>(tags.size());
            }
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // indexOfKey returns a negative value for an absent key, so a result above -1 means
            // this position is cached.
            if (fragmentCache.indexOfKey(position) > -1) {
                fragment = fragmentCache.get(position);
            } else {
                // Each page lists rooms for its tag id, so the follow page at position 0 requests
                // tag -1.
                fragment = ChatRoomListFragment.newInstance(tags.get(position).getId());
                fragmentCache.append(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the tag names, so the first tab shows the string given to the follow
            // tag in setupTabs.
            return tags.get(position).getName();
        }
    }
}
