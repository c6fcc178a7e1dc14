/*
 * Shows a voice room's online users in a read-only list. Once the view is built, refresh() creates
 * one OnlineUserLoader for the current roomId and posts it; on success either the list or the
 * ll_no_data view is shown. The loader is kept and reused across refreshes, so a room change
 * through onResult must drop it first for the new id to be sent. onDestroy releases whatever
 * loader remains.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.voicechat.RoomDetailCallback;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * 语音房间的在线用户页
 */
public class OnlineUserFragment extends BaseFragment implements RoomDetailCallback {

    private static final String ARG_ROOM_ID = "room_id";

    private int roomId;
    private OnlineUserAdapter adapter;
    private OnlineUserLoader loader;
    private View emptyView;
    private RecyclerView recyclerView;

    public static OnlineUserFragment newInstance(int roomId) {
        OnlineUserFragment fragment = new OnlineUserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments come only from newInstance; without them roomId stays 0.
            roomId = getArguments().getInt(ARG_ROOM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_online_user, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_online_user);
        emptyView = root.findViewById(R.id.ll_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OnlineUserAdapter(getActivity());
        // Rows here show no selection arrow.
        adapter.setEditable(false);
        recyclerView.setAdapter(adapter);
        refresh();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
        }
    }

    /**
     * Reloads the list; a load already in flight is not repeated.
     */
    public void refresh() {
        // Before onCreateView there is no adapter or view to fill, so nothing loads; onCreateView
        // calls refresh itself once the views exist.
        if (adapter == null) {
            return;
        }
        // The loader is built once and bound to the roomId of that moment; later refreshes reuse
        // it with the same id.
        if (loader == null) {
            loader = new OnlineUserLoader(new SecureRequest.ResponseListener<OnlineUserBean>() {
                @Override
                public void onSuccess(OnlineUserBean data) {
                    // A response may arrive after the fragment is detached; the result is then
                    // dropped rather than applied to the views.
                    if (getActivity() == null) {
                        return;
                    }
                    boolean empty = data.getData() == null || data.getData().isEmpty();
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    adapter.setData(data.getData());
                }

                @Override
                public void onError(ErrorCollector error) {
                    ToastUtils.showToast(error.getMessage());
                }
            }, String.valueOf(roomId));
        }
        loader.request();
    }

    @Override
    public void onResult(ChatRoomDetailBean roomDetail) {
        // Only a different room id matters. The loader is released and cleared so that refresh
        // builds one for the new id; for example, a move from room 12 to room 15 makes the next
        // request send room_id 15.
        if (roomDetail != null && roomDetail.getRoom_id() != roomId) {
            roomId = roomDetail.getRoom_id();
            if (loader != null) {
                loader.release();
                loader = null;
            }
            refresh();
        }
    }
}
