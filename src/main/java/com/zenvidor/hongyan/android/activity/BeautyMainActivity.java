/*
 * Keeps all of MainActivity's setup and changes only the tab list and one icon.
 * MainActivity.onCreate builds its tabs from createTabs and its icons from getTabIcon, so these
 * overrides reshape the host screen while tab switching, bus events and intent handling stay
 * inherited. Since getClass() is not MainActivity here, the youth mode binding in onCreate is
 * skipped.
 */
package com.zenvidor.hongyan.android.activity;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.TabInfo;
import com.zenvidor.hongyan.android.function.message.MessageFragment;
import com.zenvidor.hongyan.android.function.mine.MineFragment;
import com.zenvidor.hongyan.android.function.recommend.BeautyRecommendFragment;
import com.zenvidor.hongyan.android.function.recommend.StarBeautyFragment;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatFragmentV2;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen of a host: recommended users, the weekly star ranking, voice chat, messages and
 * mine. Everything else works as on MainActivity.
 */
public class BeautyMainActivity extends MainActivity {

    /**
     * This value follows MainActivity's 0 to 4 so the star tab has its own index; with no quick
     * chat tab in the list, switchTab(tabQiuliao) leaves this screen as it is.
     */
    public static final int tabStarBeauty = 5;

    public static void start(Context context) {
        context.startActivity(newIntent(context, BeautyMainActivity.class));
    }

    @Override
    protected List<TabInfo> createTabs() {
        // List order sets a tab's position, while the second argument is the index switchTab
        // matches, so the star tab sits second but is found by 5.
        List<TabInfo> list = new ArrayList<>();
        list.add(new TabInfo(getString(R.string.tab_recommend), tabRecommend, BeautyRecommendFragment.class));
        list.add(new TabInfo(getString(R.string.tab_recorvery), tabStarBeauty, StarBeautyFragment.class));
        list.add(new TabInfo(getString(R.string.title_voice_chat), tabVoiceChat, VoiceChatFragmentV2.class));
        list.add(new TabInfo(getString(R.string.title_message), tabMessage, MessageFragment.class));
        list.add(new TabInfo(getString(R.string.title_mine), tabMine, MineFragment.class));
        return list;
    }

    @Override
    protected int getTabIcon(int tab) {
        // Other indexes fall through to MainActivity's switch.
        return tab == tabStarBeauty ? R.drawable.ic_main_tab_star : super.getTabIcon(tab);
    }
}
