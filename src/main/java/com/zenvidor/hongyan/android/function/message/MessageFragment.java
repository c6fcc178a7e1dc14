/*
 * Runs the message tab: it hosts the IM conversation list as a child fragment and adds shortcut
 * buttons for edit mode, call history, honey friends, who-visited and customer service. The list
 * is created once and reused from the child fragment manager after recreation. Its updates are
 * paused when the tab is hidden, stopped, destroyed or kicked offline by another client, and
 * resumed when shown. The fragment registers on RongContext's event bus in onCreate and
 * unregisters in onDestroy. onCreateView wires the service button and the list; onViewCreated
 * wires the remaining buttons and the header view.
 */
package com.zenvidor.hongyan.android.function.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.WhoSeeMeBean;
import com.zenvidor.hongyan.android.function.message.view.QuickMatchHeaderView;
import com.zenvidor.hongyan.android.function.mine.HoneyFriendActivity;
import com.zenvidor.hongyan.android.utils.ImageCropper;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

public class MessageFragment extends BaseFragment {
    private TextView serviceView;
    private TextView editView;
    private LinearLayout wantKnowMeLayout;
    private LinearLayout honeyFriendLayout;
    private LinearLayout callHistoryLayout;
    private ImageView whoSeeMeTip;
    private View rootView;
    private boolean editing;

    private QuickMatchHeaderView whoSeeMeHeaderView;
    /**
     * Null until onCreateView runs, which is why most callers check it first.
     */
    ImConversationListFragment conversationFragment;

    private void initConversationList() {
        conversationFragment = new ImConversationListFragment();
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();
        conversationFragment.setUri(uri);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.rong_content, conversationFragment);
        // Allowing state loss keeps the add from throwing if the host's state was already saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public MessageFragment() {
        super();
    }

    private HashMap<String ,String> friendUnReadMessageInfo = new HashMap<>();

    /**
     * Needs editView from onViewCreated, so it must only be called once the view exists.
     */
    public void setEditing(boolean editing){
        this.editing = editing;
        editView.setText(getString(editing ? R.string.cancel : R.string.edit));
    }

    @Override
    public void onResumeList() {
        super.onResumeList();
    }

    @Override
    public void onPauseList() {
        super.onPauseList();
        // Lets the list react when the tab leaves the foreground.
        if(conversationFragment != null){
            conversationFragment.onParentPaused();
        }
    }



    public boolean isEditing(){
        return editing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the IM context if needed, so the event bus exists before registering.
        if(RongContext.getInstance() == null){
            RongContext.init(getContext());
        }
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        serviceView = (TextView) rootView.findViewById(R.id.btn_service);
        serviceView.setOnClickListener(clickListener);
        // After recreation the child fragment manager has already restored the list. Reusing it
        // avoids adding a second list into rong_content.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.rong_content);
        if (existing instanceof ImConversationListFragment) {
            conversationFragment = (ImConversationListFragment) existing;
        } else {
            initConversationList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The header view is released before the superclass teardown runs.
        if(whoSeeMeHeaderView != null){
            whoSeeMeHeaderView.release();
        }
        super.onDestroy();
        if(conversationFragment != null){
            conversationFragment.pauseConversationUpdates();
        }
        RongContext.getInstance().getEventBus().unregister(this);
    }


    /**
     * Called on the main thread by the event bus. Being kicked offline by another client stops
     * list updates.
     */
    public void onEventMainThread(final RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus){
        if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
            conversationFragment.pauseConversationUpdates();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only acts while the list is attached: hiding pauses its updates and showing resumes
        // them.
        if(conversationFragment != null  && conversationFragment.isAdded() && !conversationFragment.isDetached()){
            if(hidden){
                conversationFragment.pauseConversationUpdates();
            }else{
                conversationFragment.resumeConversationUpdates();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(conversationFragment != null){
            conversationFragment.pauseConversationUpdates();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editView = (TextView) view.findViewById(R.id.btn_edit);
        wantKnowMeLayout = (LinearLayout) view.findViewById(R.id.btn_want_know_me);
        honeyFriendLayout = (LinearLayout) view.findViewById(R.id.btn_honey_friend);
        callHistoryLayout = (LinearLayout) view.findViewById(R.id.btn_call_history);
        whoSeeMeTip = (ImageView) view.findViewById(R.id.iv_tip_who_see_me);
        editView.setOnClickListener(clickListener);
        callHistoryLayout.setOnClickListener(clickListener);
        honeyFriendLayout.setOnClickListener(clickListener);
        wantKnowMeLayout.setOnClickListener(clickListener);
        // Call history is hidden when isShenhePassed is true and shown otherwise.
        if(AccountManager.getInstance().isShenhePassed()){
            view.findViewById(R.id.btn_call_history).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.btn_call_history).setVisibility(View.VISIBLE);
        }

        // Binds the header view to the ic_header layout and starts loading its pictures.
        whoSeeMeHeaderView = new QuickMatchHeaderView(getContext(), view.findViewById(R.id.ic_header));
        whoSeeMeHeaderView.loadRoomPics();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_edit: {
                    // Does nothing before the list exists. Otherwise the list's edit mode is
                    // toggled, the flag is flipped, and the label reads "cancel" while editing.
                    if(conversationFragment != null){
                        conversationFragment.toggleEditMode();
                        editing = !isEditing();
                        editView.setText(getString(editing?R.string.cancel : R.string.edit));
                    }
                }
                break;
                case R.id.btn_call_history:{
                    CalledFriendActivity.start(getContext());
                }
                break;
                case R.id.btn_honey_friend:{
                    HoneyFriendActivity.start(getContext());
                }
                break;
                case R.id.btn_want_know_me:{
                    if(conversationFragment != null) {
                        // Marks the visited list as opened before launching it.
                        conversationFragment.visitedListOpened = true;
                    }
                    BeautyVisitedListActivity.start(getContext());
                }
                break;
                case R.id.btn_service:
                    ImageCropper.openService(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String getTitle() {
        return getString(R.string.title_message);
    }

    public void showWhoSeeMeTip(WhoSeeMeBean bean) {
        // The tip shows only for a non-null bean with a count above zero; a count of 0 or a null
        // bean hides it.
        if (bean != null && bean.getNum() > 0) {
            whoSeeMeTip.setVisibility(View.VISIBLE);
        } else {
            whoSeeMeTip.setVisibility(View.GONE);
        }
    }
}
