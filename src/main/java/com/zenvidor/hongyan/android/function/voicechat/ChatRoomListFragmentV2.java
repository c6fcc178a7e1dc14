/*
 * Lists the voice chat rooms for the tag id passed in the arguments, in a HuaHuoRecyclerView that
 * is the fragment's root view. Each refresh builds a new RoomListRequest for that tag. The result
 * goes to the DataView handed to the refresh listener: showEmpty for an empty list, showData
 * otherwise, and onError together with a toast on failure. The first refresh is started by
 * autoRefresh, posted from onViewCreated.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.function.voicechat.provider.ChatRoomItemProvider;
import com.zenvidor.hongyan.android.function.voicechat.request.RoomListRequest;
import com.zenvidor.hongyan.android.function.voicechat.view.CategoryDividerDecoration;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView;
import com.zenvidor.hongyan.android.view.CustomPtrHeader;
import com.renrerel.devkit.recyclerview.DataView;
import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.RefreshListener;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

import java.util.List;

public class ChatRoomListFragmentV2 extends BaseFragment {

    private HuaHuoRecyclerView<DevkitItem> recyclerView;
    private RoomListRequest roomRequest;
    private int tagId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view. VoiceChatFragmentV2 passes -1 here for its first tab.
        tagId = getArguments().getInt("tag_id");

        // The cast holds only while the root element of the inflated layout is this recycler view
        // type.
        recyclerView = (HuaHuoRecyclerView<DevkitItem>) view;
        recyclerView.setItemProviders(new ItemProvider[]{new ChatRoomItemProvider()});
        recyclerView.addItemDecoration(new CategoryDividerDecoration(getContext()));
        recyclerView.setHeaderHandler(new CustomPtrHeader(getContext()));
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(final DataView dataView) {
                // A fresh request is built on each refresh, replacing the one stored in
                // roomRequest before.
                roomRequest = new RoomListRequest(tagId, new SecureRequest.ResponseListener<List<VoiceChatRoomBean>>() {
                    @Override
                    public void onSuccess(List<VoiceChatRoomBean> response) {
                        // A list of size zero shows the empty state rather than an empty data set.
                        if(response.size() <= 0) {
                            dataView.showEmpty();
                        } else{
                            dataView.showData(response);
                            recyclerView.onEmpty();
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        ToastUtils.showToast(error.getMessage());
                        dataView.onError();
                    }
                });
                if(!roomRequest.isRequested()) {
                    roomRequest.post();
                }
            }
        });
        // Posting moves autoRefresh to a later pass of the main thread's message queue, after
        // onViewCreated has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.autoRefresh();
            }
        });
    }
}
