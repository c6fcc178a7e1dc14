/*
 * Maps adapter positions onto a TabGirlBean: position 0 is the banner when the data has one, girls
 * follow by list index, and the last position is always the footer, so the count never drops below
 * 1 even with no data. setData, clear and onTimerFinish redraw everything, while setFooterState
 * and setForeground redraw only the footer or the banner row. Host code feeds state in through the
 * GirlListAdapter methods and learns of banner touches through the swipe-lock listener.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.SayHelloCache;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.view.CustomViewPager;

/**
 * The shared part of the girl list adapters: an optional banner first, the girls, and a load-more
 * footer last. Subclasses give the item layout and whether the distance is shown.
 */
public abstract class BaseGirlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GirlListAdapter {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_GIRL = 1;
    private static final int TYPE_FOOTER = 2;

    private TabGirlBean data;
    /**
     * 0 shows the load-more text, 1 loading with a progress bar, 2 failed and 3 no more; any other
     * value falls back to the load-more text.
     */
    private int footerState = 0;
    /**
     * Passed to the banner on each bind; setForeground redraws the banner only when this value
     * actually changes.
     */
    private boolean foreground = true;
    private CustomViewPager.OnSwipeLockListener swipeLockListener;

    protected abstract int getItemLayoutId();

    /**
     * True to show the girl's distance instead of her online text.
     */
    protected abstract boolean showDistance();

    @Override
    public void setData(TabGirlBean data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void setFooterState(int state) {
        footerState = state;
        // The footer is always the last position, so only that row is redrawn.
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getCount() {
        // Relies on the TabGirlBean's item count matching its list size, since binding reads the
        // list by index.
        return data == null ? 0 : data.getItemCount();
    }

    @Override
    public void setOnSwipeLockListener(CustomViewPager.OnSwipeLockListener listener) {
        swipeLockListener = listener;
    }

    @Override
    public void clear() {
        data = null;
        notifyDataSetChanged();
    }

    @Override
    public void setForeground(boolean foreground) {
        if (this.foreground != foreground) {
            this.foreground = foreground;
            if (hasBanner()) {
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public void onTimerFinish() {
        notifyDataSetChanged();
    }

    private boolean hasBanner() {
        return data != null && data.isHasBanner();
    }

    private int bannerCount() {
        return hasBanner() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, a banner and 3 girls give 5 rows: the banner at 0, girls at 1 to 3 and the
        // footer at 4; without a banner the footer sits at 3.
        return bannerCount() + getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < bannerCount()) {
            return TYPE_BANNER;
        }
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_GIRL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if (viewType == TYPE_BANNER) {
            view = new CoverFlowBanner(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Locks the outer pager's swipe while a finger is down on the banner and
                    // unlocks it on up or cancel; returning false leaves the event to the banner's
                    // own handling.
                    if (swipeLockListener != null) {
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_DOWN) {
                            swipeLockListener.onSwipeLockChanged(true);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            swipeLockListener.onSwipeLockChanged(false);
                        }
                    }
                    return false;
                }
            });
        } else if (viewType == TYPE_GIRL) {
            view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_footer, parent, false);
        }
        // An empty anonymous holder is enough because binding looks views up by id each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        View view = holder.itemView;
        // Banner and footer span every column of a staggered grid, while each girl keeps one
        // column.
        if (type != TYPE_GIRL && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        }
        if (type == TYPE_BANNER) {
            AdvertBean advert = data.getAdvert();
            // The ratio is width over height, so 750 by 300 gives 2.5; a missing ratio or a zero
            // height passes 0.
            float ratio = advert.getRatio() != null && advert.getRatio().getH() > 0
                    ? (float) advert.getRatio().getW() / advert.getRatio().getH() : 0;
            ((CoverFlowBanner) view).setData(advert.getAdvert(), foreground, ratio);
        } else if (type == TYPE_GIRL) {
            // Subtracting the banner count turns the position into a list index; with a banner,
            // position 1 is girl 0.
            bindGirl(view, data.getList().get(position - bannerCount()));
        } else {
            bindFooter(view);
        }
    }

    private void bindGirl(View view, final GirlBean girl) {
        final Context context = view.getContext();
        ImageLoader.loadImage(girl.getHeader(), (ImageView) view.findViewById(R.id.iv_girl_header));
        ((TextView) view.findViewById(R.id.tv_girl_nickname)).setText(girl.getNickname());
        ((TextView) view.findViewById(R.id.tv_girl_age)).setText(context.getString(R.string.girl_age, String.valueOf(girl.getAge())));
        ((TextView) view.findViewById(R.id.tv_girl_online)).setText(showDistance() ? girl.getDistance() : girl.getOnline_text());
        // The greeted tag reflects SayHelloCache at bind time and changes only when the row is
        // bound again.
        boolean greeted = SayHelloCache.getInstance(context).contains(girl.getBeauty_uid());
        view.findViewById(R.id.tv_girl_greeted).setVisibility(greeted ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page for the girl captured when the row was bound.
                GirlDetailActivity.start(context, girl.getBeauty_uid());
            }
        });
    }

    private void bindFooter(View view) {
        TextView text = (TextView) view.findViewById(R.id.tv_footer_text);
        view.findViewById(R.id.pb_footer).setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
        switch (footerState) {
            case 1:
                text.setText(R.string.str_footer_loading);
                break;
            case 2:
                text.setText(R.string.str_footer_failed);
                break;
            case 3:
                text.setText(R.string.str_footer_no_more);
                break;
            default:
                text.setText(R.string.str_footer_more);
                break;
        }
    }
}
