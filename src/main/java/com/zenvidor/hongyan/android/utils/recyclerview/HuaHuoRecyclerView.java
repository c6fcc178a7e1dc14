/*
 * Extends DevkitRecyclerView with empty and network-error views, a holder factory that setCreator
 * can swap, and an edge-drag detector. onInterceptTouchEvent records the point where a touch went
 * down. On each move it checks whether the drag went more than 18 px toward an edge the list can
 * no longer scroll past. If so it reports that edge once per gesture to the ScrollEdgeListener.
 * setItemProviders hands a LoadMoreEmptyView to the adapter after the providers are set.
 */
package com.zenvidor.hongyan.android.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.LoadMoreEmptyView;
import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.DevkitRecyclerView;
import com.renrerel.devkit.recyclerview.HolderCreator;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class HuaHuoRecyclerView<T extends DevkitItem> extends DevkitRecyclerView<T, HuaHuoViewHolder> {

    /**
     * Called from the touch-intercept path, at most once per gesture.
     */
    public interface ScrollEdgeListener {
        void onScrolledToStart();
        void onScrolledToEnd();
    }
    private ScrollEdgeListener scrollEndListener;
    private float downX2;
    private float downY2;
    private HolderCreator creator;
    /**
     * Cleared when an edge fires and reset on each ACTION_DOWN. This way one drag reports at most
     * one edge, even though many MOVE events follow.
     */
    private boolean edgeTriggerReady = true;

    public HuaHuoRecyclerView(Context context) {
        // Chains through the two-argument constructor to defStyleAttr 0, so every constructor
        // inflates the empty and error views.
        this(context, null);
    }

    public HuaHuoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEmpty(LayoutInflater.from(context).inflate(R.layout.view_layout_empty, null));
        setRefreshError(LayoutInflater.from(context).inflate(R.layout.view_layout_network_error, null));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        RecyclerView recyclerView = getRecyclerView();
        // With no listener the detector is skipped entirely and the parent class handles the
        // touch.
        if(scrollEndListener == null){
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                edgeTriggerReady = true;
                downX2 = ev.getX();
                downY2 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (edgeTriggerReady){
                    // The layout manager is cast to LinearLayoutManager, so this path needs that
                    // manager type or the cast throws.
                    if(((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation()==LinearLayoutManager.HORIZONTAL){
                        // A drag of more than 18 raw pixels toward the start while at the start
                        // fires onScrolledToStart. A drag of more than 18 raw pixels toward the end
                        // fires onScrolledToEnd when at the end. Example: 25 px at start gives start;
                        // 5 px gives nothing.
                        float xDown = ev.getX() - downX2;
                        if (xDown > 18 && !recyclerView.canScrollHorizontally(-1)) {
                            scrollEndListener.onScrolledToStart();
                            edgeTriggerReady = false;
                        } else if (xDown < -18 && !recyclerView.canScrollHorizontally(1)) {
                            scrollEndListener.onScrolledToEnd();
                            edgeTriggerReady = false;
                        }
                    }

                    // The same rule on the vertical axis. A list that fits on screen cannot scroll
                    // either way, so only a drag of more than 18 px reports an edge.
                    if(((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation()== LinearLayoutManager.VERTICAL){
                        if((ev.getY()- downY2)>18 && !recyclerView.canScrollVertically(-1)){
                            scrollEndListener.onScrolledToStart();
                            edgeTriggerReady = false;
                        }else if ((ev.getY()- downY2) < -18 && !recyclerView.canScrollVertically(1)){
                            scrollEndListener.onScrolledToEnd();
                            edgeTriggerReady = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Detection never consumes the event: interception is still decided by the parent class,
        // so the list keeps scrolling normally.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public HuaHuoViewHolder createHolder(View itemView) {
        if(creator != null){
            return (HuaHuoViewHolder) creator.createHolder(itemView);
        }else {
            return new HuaHuoViewHolder(itemView);
        }
    }

    public void setCreator(HolderCreator creator) {
        this.creator = creator;
    }

    public void setLoadMoreView(com.chad.library.a.a.g.a_2 footerView){
        this.adapter.a(footerView);
    }

    public void setOnScrollEndListener(ScrollEdgeListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    public HuaHuoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setItemProviders(ItemProvider... providers) {
        super.setItemProviders(providers);
        this.adapter.a(new LoadMoreEmptyView());
    }
}
