/*
 * Shows the user's call-friend list, reloaded from the server each time the fragment resumes.
 * onViewCreated wires the list, the empty view and the adapter. loadCallFriends fills them,
 * switching between the list and the empty view depending on the result. Tapping a row opens a
 * private conversation with that entry's uid and nickname.
 */
package com.zenvidor.hongyan.android.function.message;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuListView;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.adapter.CallFriendAdapter;
import com.zenvidor.hongyan.android.function.message.bean.CallFriendBean;
import com.zenvidor.hongyan.android.function.message.request.CallFriendRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SafeResponseCallback;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class CallFriendFragment extends BaseFragment {
    private View rootView;
    private SwipeMenuListView listView;
    private View emptyView;
    private CallFriendAdapter adapter;
    /**
     * The last loaded entries, which the click handler uses to map row positions. They are null
     * before the first load or after a null response.
     */
    private List<CallFriendBean.BeautiesBean> beauties;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_friend, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        Log.i("dev", "callFriend onResume...");
        super.onResume();
        // Reloads on every resume, so the list reflects changes made on other screens.
        loadCallFriends();
    }

    private void loadCallFriends() {
        CallFriendRequest callFriend = new CallFriendRequest(new SafeResponseCallback<CallFriendBean>(this) {
            @Override
            public void handleError(ErrorCollector error) {
                // Error path: only the visibility changes, and the empty view keeps whatever text
                // and icon it already had.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void handleSuccess(CallFriendBean callFriendBean) {
                // Reassigned on every success, so a null or empty response clears the entries that
                // clicks resolve against.
                beauties = callFriendBean == null ? null : callFriendBean.getBeauties();
                if (callFriendBean == null
                        || beauties == null
                        || beauties.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    ((TextView) emptyView.findViewById(R.id.tv_nodata_tag)).setText(getString(R.string.title_no_call_friend));
                    ((ImageView) emptyView.findViewById(R.id.iv_nodata_icon)).setImageResource(R.drawable.icon_nodata_new);
                } else {
                    adapter.setData(beauties);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        callFriend.execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter are set here, before onResume triggers the first load, because the
        // load callbacks use them.
        listView = ((SwipeMenuListView) rootView.findViewById(R.id.swipeListView));
        emptyView = rootView.findViewById(R.id.layout_nodata);
        adapter = new CallFriendAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored unless the position falls within the currently loaded
                // entries.
                if (beauties != null && beauties.size() > 0 && position >= 0 && position <= beauties.size() - 1) {
                    // The uid is turned into a String because startConversation takes a string
                    // target id.
                    sfApplication.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, beauties.get(position).getBeauty_uid() + "", beauties.get(position).getNickname());
                }
            }
        });
    }
}
