/*
 * Shows the voice chat rooms for one tag in a two-column grid with pull-to-refresh. newInstance
 * stores the tag id in the arguments, and onViewCreated reads it back, builds the grid in
 * initViews and then calls loadRooms. loadRooms creates one RoomListRequest, keeps it in
 * roomRequest and posts it. Success passes the rooms to showRooms and on to the adapter, and both
 * success and error end the refresh animation through setRefreshing. A pull refresh reposts that
 * same stored request rather than building a new one, so it has no effect until loadRooms has
 * assigned roomRequest.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.voicechat.adapter.RoomListAdapter;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.function.voicechat.request.RoomListRequest;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ChatRoomListFragment extends BaseFragment {

    private CustomPtrFrameLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private RoomListAdapter adapter;
    /**
     * Created once in loadRooms and reposted by each later pull refresh; null until onViewCreated
     * has run.
     */
    private RoomListRequest roomRequest;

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
        return inflater.inflate(R.layout.fragment_chat_room_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Needs the "tag_id" argument set by newInstance. initViews must run first because the
        // response callbacks use adapter and refreshLayout.
        loadRooms(getArguments().getInt("tag_id"));
    }

    private void loadRooms(final int tagId) {
        // The listener captures tagId so that an empty result can be turned into a placeholder for
        // this same tag.
        roomRequest = new RoomListRequest(tagId, new SecureRequest.ResponseListener<List<VoiceChatRoomBean>>() {
            @Override
            public void onSuccess(List<VoiceChatRoomBean> response) {
                showRooms(response, tagId);
                setRefreshing(true);
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
                setRefreshing(false);
            }
        });
        // Skips posting while the request object reports that it has already been requested.
        if (!roomRequest.isRequested()) {
            roomRequest.post();
        }
    }

    /**
     * Stores tagId under "tag_id", the key onViewCreated reads; for example, newInstance(3) gives
     * a fragment that loads the rooms of tag 3.
     */
    public static ChatRoomListFragment newInstance(int tagId) {
        ChatRoomListFragment fragment = new ChatRoomListFragment();
        Bundle args = new Bundle();
        args.putInt("tag_id", tagId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_room);
        adapter = new RoomListAdapter(getActivity());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Items of view type 0 take one of the two spans, so two of them sit side by side. Any
        // other view type takes both spans and fills a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.enableLoadMore();
        //下拉刷新
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Enabled here, but a pull does nothing until initPullRefresh installs the handler on the
        // next steps.
        refreshLayout.setEnabled(true);
        initPullRefresh();
    }

    private void initPullRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Returns when loadRooms has not yet created the request or the request reports it
                // is already requested, so one pull cannot post a second time.
                if(roomRequest == null || roomRequest.isRequested()) {
                    return;
                }
                roomRequest.post();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when the content can be pulled down, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Passes the outcome to the layout (true after success, false after error), then calls
     * refreshComplete 300 ms later, so the header stays briefly before it closes.
     */
    private void setRefreshing(boolean status) {
        refreshLayout.setRefreshStatu(status);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    /**
     * An empty list gets one placeholder bean carrying the tag id, so the adapter has an item to
     * show instead of nothing. The bean is added to the list that was passed in.
     */
    private void showRooms(List<VoiceChatRoomBean> data, int tagId) {
        if (data.size() == 0) {
            VoiceChatRoomBean bean = new VoiceChatRoomBean();
            bean.setPlaceholder(true);
            bean.setTag_id(tagId);
            data.add(bean);
        }
        adapter.setData(data);
    }

    @Override
    protected String getTitle() {
        return super.getTitle();
    }

    /**
     * Adds gaps around items by view id and paints a divider strip in the gap above certain rows.
     * It is an inner class that reads the fragment's resources, so it is created while the
     * fragment is attached.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int dividerColor;
        private Paint dividerPaint;
        {
            // One dimension serves as both the item gap and the height of the divider strip.
            spacing = getResources().getDimensionPixelSize(R.dimen.recommend_beautygirl_item_right_v2);
            dividerColor = ResourceUtils.getColor2(R.color.new_index_divider);
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Offsets depend on the child's view id, so item layouts must keep these ids for their
            // spacing to apply.
            switch (view.getId()) {
                case R.id.ll_ver:
                case R.id.ll_vgt:
                case R.id.ll_week_root:
                    outRect.top = spacing;
                    break;
                case R.id.rl_content:
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Even layout positions get a left gap as well as the right gap every
                    // rl_content cell gets. With spacing 10, position 4 gets left 10 and right 10,
                    // and position 5 gets right 10 only.
                    if (lp.getViewLayoutPosition() % 2 == 0) {
                        outRect.left = spacing;
                    }
                    outRect.right = spacing;
                    break;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int childCount = parent.getChildCount();
            final int l = parent.getPaddingLeft();
            final int r = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                switch (child.getId()) {
                    case R.id.ll_ver:
                    case R.id.ll_vgt:
                    case R.id.ll_week_root:
                        // Fills the gap that getItemOffsets left above the row, from the child's
                        // top minus spacing down to its top, across the width inside the padding.
                        c.drawRect(l, child.getTop() - spacing, r, child.getTop(), dividerPaint);
                        break;
                }

            }
        }
    }
}
