package com.zenvidor.hongyan.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.common.UpdateDialogHelper;
import com.zenvidor.hongyan.android.common.bean.TabSwitchEvent;
import com.zenvidor.hongyan.android.component.MyFragmentTabHost;
import com.zenvidor.hongyan.android.function.common.TabInfo;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.MessageFragment;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent2;
import com.zenvidor.hongyan.android.function.message.bean.VoiceChatEvent;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.mine.MineFragment;
import com.zenvidor.hongyan.android.function.quickchat.QuickChatFragment;
import com.zenvidor.hongyan.android.function.recommend.MainRecommendFragment;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomActivity;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatFragmentV2;
import com.zenvidor.hongyan.android.function.voip.PhoneReceiptActivity;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.function.youth.YouthManager;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * The main screen of a user: a bottom tab host with recommend, voice chat, quick chat, messages
 * and mine. Bus events switch tabs; a call or a notification that opened the app is carried in
 * the intent and opened from here.
 */
public class MainActivity extends SystemBarTintActivity {

    public static final int tabRecommend = 0;
    public static final int tabVoiceChat = 1;
    public static final int tabQiuliao = 2;
    public static final int tabMessage = 3;
    public static final int tabMine = 4;

    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_VOIP_BEAN = "voipBean";
    private static final String EXTRA_FAKE_CALL_BEAN = "fakeCallBean";

    protected MyFragmentTabHost tabHost;
    private List<TabInfo> tabs;
    /** The tag of the tab whose page was last told it is shown. */
    private String shownTag;

    public static void launch(Context context) {
        context.startActivity(newIntent(context, MainActivity.class));
    }

    /** Opens the main screen and from there the incoming call's answer screen. */
    public static void launchForVoip(Context context, VoipBean voipBean) {
        Intent intent = newIntent(context, MainActivity.class);
        intent.putExtra(EXTRA_VOIP_BEAN, voipBean);
        context.startActivity(intent);
    }

    /** Opens the main screen and from there the answer screen of a fake (help) call. */
    public static void launchForFakeCall(Context context, ExtentionValue.FakeCallValueBean fakeCallBean) {
        Intent intent = newIntent(context, MainActivity.class);
        intent.putExtra(EXTRA_FAKE_CALL_BEAN, fakeCallBean);
        context.startActivity(intent);
    }

    protected static Intent newIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // The context may be no activity; a running main screen is reused and gets onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The tabs of this screen; TabInfo's type is the tab index the tab is switched to by. */
    protected List<TabInfo> createTabs() {
        List<TabInfo> list = new ArrayList<>();
        list.add(new TabInfo(getString(R.string.tab_recommend), tabRecommend, MainRecommendFragment.class));
        list.add(new TabInfo(getString(R.string.title_voice_chat), tabVoiceChat, VoiceChatFragmentV2.class));
        list.add(new TabInfo(getString(R.string.tab_qiuliao), tabQiuliao, QuickChatFragment.class));
        list.add(new TabInfo(getString(R.string.title_message), tabMessage, MessageFragment.class));
        list.add(new TabInfo(getString(R.string.title_mine), tabMine, MineFragment.class));
        return list;
    }

    /** The icon of a tab, by its index. */
    protected int getTabIcon(int tab) {
        switch (tab) {
            case tabVoiceChat:
                return R.drawable.ic_main_tab_voice_chat;
            case tabQiuliao:
                return R.drawable.ic_main_tab_quick_chat;
            case tabMessage:
                return R.drawable.ic_main_tab_message;
            case tabMine:
                return R.drawable.ic_main_tab_mine;
            default:
                return R.drawable.ic_main_tab_recommend;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = createTabs();
        tabHost = (MyFragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            TabHost.TabSpec spec = tabHost.newTabSpec(tab.getTag()).setIndicator(createIndicator(tab));
            tabHost.addTab(spec, tab.getClazz(), tab.getArgs());
        }
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < tabs.size(); i++) {
            bindTabClick(i);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                notifyTabChange(tabId);
            }
        });
        // The first tab's page exists once the tab host has run its first transaction.
        tabHost.post(new Runnable() {
            @Override
            public void run() {
                notifyTabChange(tabHost.getCurrentTabTag());
            }
        });
        handleIntent(getIntent());
        if (getClass() == MainActivity.class) {
            // Youth mode is the user role's; the host screen extends this one.
            YouthManager.getInstance().bindActivity(this);
        }
        new UpdateDialogHelper(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private View createIndicator(TabInfo tab) {
        TextView view = new TextView(this);
        view.setText(tab.getTag());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        view.setCompoundDrawablesWithIntrinsicBounds(0, getTabIcon(tab.getType()), 0, 0);
        int padding = (int) (getResources().getDisplayMetrics().density * 4);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    /** A tap on the tab already shown asks its page to reload. */
    private void bindTabClick(final int index) {
        tabHost.getTabWidget().getChildAt(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabHost.getCurrentTab() == index) {
                    BaseFragment fragment = getTabFragment(index);
                    if (fragment != null) {
                        fragment.onFragmentReselected();
                    }
                } else {
                    tabHost.setCurrentTab(index);
                }
            }
        });
    }

    /**
     * Tells the page left and the page shown, through each of the names the pages listen to
     * (each is called once per change).
     */
    private void notifyTabChange(String tabId) {
        getSupportFragmentManager().executePendingTransactions();
        BaseFragment previous = shownTag == null || shownTag.equals(tabId) ? null : findByTag(shownTag);
        if (previous != null) {
            previous.onFragmentHidden();
            previous.onFragmentPause();
            previous.onPageHidden();
        }
        BaseFragment current = findByTag(tabId);
        if (current != null && !tabId.equals(shownTag)) {
            current.onFragmentShown();
            current.onFragmentShow();
            current.onPageShown();
            shownTag = tabId;
        }
    }

    private BaseFragment findByTag(String tag) {
        Object fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    private BaseFragment getTabFragment(int index) {
        return findByTag(tabs.get(index).getTag());
    }

    /** Shows the tab of the given index (tab*); a screen without that tab stays as it is. */
    public void switchTab(int tab) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getType() == tab) {
                tabHost.setCurrentTab(i);
                return;
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_TAB)) {
            switchTab(intent.getIntExtra(EXTRA_TAB, tabRecommend));
        }
        VoipBean voipBean = (VoipBean) intent.getSerializableExtra(EXTRA_VOIP_BEAN);
        if (voipBean != null) {
            intent.removeExtra(EXTRA_VOIP_BEAN);
            PhoneReceiptActivity.launch(this, voipBean);
            return;
        }
        ExtentionValue.FakeCallValueBean fakeCallBean =
                (ExtentionValue.FakeCallValueBean) intent.getSerializableExtra(EXTRA_FAKE_CALL_BEAN);
        if (fakeCallBean != null && !intent.getBooleanExtra("isNotify", false)) {
            intent.removeExtra(EXTRA_FAKE_CALL_BEAN);
            PhoneReceiptActivity.launchFakeCall(this, fakeCallBean);
            return;
        }
        if (intent.getBooleanExtra("isNotify", false)) {
            // A notification opened the app through the launch page, which passed its extras on.
            intent.removeExtra("isNotify");
            openNotification(intent);
        }
    }

    /** Opens what a tapped notification points at, as NotifyReceiver does once IM is connected. */
    private void openNotification(Intent intent) {
        if (intent.getBooleanExtra("isExtentionMessage", false)) {
            ExtentionMessage message = intent.getParcelableExtra("extentionMessage");
            int type = message != null ? message.getType() : intent.getIntExtra("extentionMessageType", 0);
            if (type == 3) {
                BeautyVisitedListActivity.start(this);
            } else if (type == 4) {
                ExtentionValue.FakeCallValueBean bean =
                        (ExtentionValue.FakeCallValueBean) intent.getSerializableExtra(EXTRA_FAKE_CALL_BEAN);
                if (bean == null && message != null) {
                    bean = ExtentionValue.parseValue(message.getMsgInfo(), ExtentionValue.FakeCallValueBean.class);
                }
                if (bean != null) {
                    PhoneReceiptActivity.launchFakeCall(this, bean);
                }
            } else if (type == 9 && message != null) {
                ExtentionValue.WakeUpOrOnlineValueBean bean =
                        ExtentionValue.parseValue(message.getMsgInfo(), ExtentionValue.WakeUpOrOnlineValueBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.getBeautyId())) {
                    sfApplication.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                            bean.getBeautyId(), bean.getNickName());
                }
            }
        } else {
            String targetId = intent.getStringExtra("targetId");
            if (!TextUtils.isEmpty(targetId)) {
                sfApplication.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                        targetId, intent.getStringExtra("title"));
            }
        }
    }

    public void onEventMainThread(TabSwitchEvent event) {
        switchTab(event.getTab());
    }

    /** "Voice chat" on the messages page. */
    public void onEventMainThread(VoiceChatEvent event) {
        switchTab(tabVoiceChat);
    }

    /** Quick chat entries: the quick chat tab, on its inner tab of the event. */
    public void onEventMainThread(MessageEvent2 event) {
        switchTab(tabQiuliao);
        BaseFragment fragment = findTabFragment(tabQiuliao);
        if (fragment != null) {
            fragment.selectTab(event.getTab());
        } else {
            QuickChatFragment.initialTab = event.getTab();
        }
    }

    /** The message tip in a chat room: back on the main screen, the messages tab. */
    public void onEventMainThread(MessageEvent event) {
        switchTab(tabMessage);
    }

    /** An incoming call; in a chat room the room shows it itself. */
    /** An incoming fake call (an IM extension message) opens its answer screen. */
    public void onEventMainThread(ExtentionValue.FakeCallValueBean bean) {
        PhoneReceiptActivity.launchFakeCall(this, bean);
    }

    public void onEventMainThread(VoipBean bean) {
        if (!ActivityStack.getInstance().hasActivity(ChatRoomActivity.class.getName())) {
            PhoneReceiptActivity.launch(this, bean);
        }
    }

    /** Tells every page, the tab pages and the pages inside them, whether there is a network. */
    public void onEventMainThread(ConnectChangeReceiver.NetworkChangeEvent event) {
        dispatchNetworkStatus(getSupportFragmentManager().getFragments(), event.getCurrentType() != 0);
    }

    private void dispatchNetworkStatus(List<Fragment> fragments, boolean connected) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onNetworkStatusChanged(connected);
            }
            if (fragment != null && fragment.isAdded()) {
                dispatchNetworkStatus(fragment.getChildFragmentManager().getFragments(), connected);
            }
        }
    }

    private BaseFragment findTabFragment(int tab) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getType() == tab) {
                return getTabFragment(i);
            }
        }
        return null;
    }
}
