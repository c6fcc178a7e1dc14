/*
 * Lists voice chat rooms with one swipeable tab per room tag fetched from the server. onCreate
 * sets up an empty pager and tab strip first, then loadTags requests the tags. On success the
 * parsed list is appended to the adapter, and both the pager and the tab strip are told to
 * refresh. Each tab page is a ChatRoomListFragmentV2 that receives its tag's id, and built pages
 * are cached by position in the activity's fragment array.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatTagBean;
import com.zenvidor.hongyan.android.function.voicechat.request.ChatTagRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//更多语音房间界面，按标签分页显示房间列表
public class VoiceChatMoreActivity extends SystemBarTintActivity {

    private ImageView backButton;
    private PagerSlidingTabStrip tabStrip;
    private ChatTagRequest tagRequest;
    private ViewPager pager;
    private TagPagerAdapter adapter;
    /**
     * Page fragments keyed by tab position; filled by TagPagerAdapter.getItem and never cleared.
     */
    private SparseArray<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_more);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.recommend_tabs);
        pager = (ViewPager) findViewById(R.id.recommend_pager);
        backButton = (ImageView) findViewById(R.id.iv_back);

        adapter = new TagPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadTags();
    }

    private void loadTags() {
        tagRequest = new ChatTagRequest(new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The tags arrive as a JSON array string inside the tags field and are parsed with
                // Gson; a null response or a null parse result leaves the tabs unchanged, and an
                // error only shows a toast.
                if (response != null) {
                    JSONObject json = response;
                    String tagsString = json.optString("tags");
                    Gson gson = new Gson();
                    List<VoiceChatTagBean> tags = gson.fromJson(tagsString, new TypeToken<List<VoiceChatTagBean>>() {}.getType());
                    if (tags != null) {
                        adapter.addTags(tags);
                    }
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                ToastUtils.showToast(errorCollector.getMessage());
            }
        });
        // The request is posted only if it has not been sent yet.
        if (!tagRequest.isRequested()) {
            tagRequest.post();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VoiceChatMoreActivity.class);
        context.startActivity(intent);
    }

    private class TagPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabDataSource {

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
            // The fragment cache lives on the activity and is created here, before any getItem
            // call reads it.
            if (fragments == null) {
                fragments = new SparseArray<>();
            }
        }

        List<VoiceChatTagBean> tags = new ArrayList<VoiceChatTagBean>();

        /**
         * Appends rather than replaces, so a later call adds tabs after the existing ones; the
         * pager adapter and the tab strip are each notified.
         */
        public void addTags(List<VoiceChatTagBean> pageTags) {
            tags.addAll(pageTags);
            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            // A page already built for this position comes from the cache; otherwise a new
            // fragment gets the tag's id under "tag_id" and is stored, so position 2 holding a tag
            // with id 7 yields a fragment whose arguments carry 7.
            if (fragments.indexOfKey(position) > -1) {
                fragment = fragments.get(position);
            } else {
                fragment = new ChatRoomListFragmentV2();
                Bundle bundle = new Bundle();
                bundle.putInt("tag_id", tags.get(position).getId());
                fragment.setArguments(bundle);
                fragments.append(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return tags.get(i).getName();
        }

        /**
         * Returns -1 for every tab index.
         */
        @Override
        public int getFixedPosition(int i) {
            return -1;
        }
    }
}
