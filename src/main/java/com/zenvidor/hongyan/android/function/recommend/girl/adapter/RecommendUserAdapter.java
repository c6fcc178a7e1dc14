/*
 * Lays out a TabUserBean as an optional banner row, one row per user and a trailing footer row, in
 * a staggered grid where the banner and footer span every column. Positions are derived from
 * bannerCount and userCount, so setData and clear redraw everything while setLoadState redraws
 * only the footer. Touches on the banner report lock and unlock through the swipe-lock listener. A
 * user row opens OtherUserActivity for that user's uid.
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
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabUserBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.view.CustomViewPager;

/**
 * 推荐用户的两列网格：可选的顶部广告、用户、加载更多。加载状态：0 可加载更多，1 加载中，2 失败，3 没有更多。
 */
public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_FOOTER = 2;

    private TabUserBean data;
    /**
     * Footer state: 1 shows the spinner and loading text, 2 the failed text, 3 the no-more text,
     * and any other value the load-more text.
     */
    private int loadState = 0;
    private CustomViewPager.OnSwipeLockListener swipeLockListener;

    public void setData(TabUserBean data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setLoadState(int state) {
        loadState = state;
        // The footer is always the last position, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setOnSwipeLockListener(CustomViewPager.OnSwipeLockListener listener) {
        swipeLockListener = listener;
    }

    public void clear() {
        data = null;
        notifyDataSetChanged();
    }

    private int bannerCount() {
        // 1 only when the data has a non-empty advert list, otherwise 0; this count offsets every
        // user position.
        return data != null && data.isHasBanner() ? 1 : 0;
    }

    private int userCount() {
        return data == null ? 0 : data.getItemCount();
    }

    @Override
    public int getItemCount() {
        // Example: a banner and 4 users give 6 rows, with the banner at 0, users at 1 to 4 and the
        // footer at 5; with no data the count is 1 and position 0 is the footer.
        return bannerCount() + userCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < bannerCount()) {
            return TYPE_BANNER;
        }
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if (viewType == TYPE_BANNER) {
            view = new CoverFlowBanner(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ACTION_DOWN locks and ACTION_UP or ACTION_CANCEL unlocks; returning false lets the
            // event go on to the banner's own handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
        } else if (viewType == TYPE_USER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_recommend_user, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_footer, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        View view = holder.itemView;
        // The banner and footer take the full width of a staggered grid; the instanceof check
        // makes this step do nothing under other layout managers.
        if (type != TYPE_USER && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        }
        if (type == TYPE_BANNER) {
            AdvertBean advert = data.getAdvert();
            // Width over height of the advert ratio, so 16 and 9 give about 1.78; a missing ratio
            // or a height of 0 gives 0 and avoids dividing by zero.
            float ratio = advert.getRatio() != null && advert.getRatio().getH() > 0
                    ? (float) advert.getRatio().getW() / advert.getRatio().getH() : 0;
            ((CoverFlowBanner) view).setData(advert.getAdvert(), true, ratio);
        } else if (type == TYPE_USER) {
            // Subtracts the banner offset, so with a banner present position 1 reads list index 0.
            final TabUserBean.User user = data.getList().get(position - bannerCount());
            final Context context = view.getContext();
            ImageLoader.loadImage(user.getHeader(), (ImageView) view.findViewById(R.id.iv_user_header));
            ((TextView) view.findViewById(R.id.tv_user_nickname)).setText(user.getNickname());
            ((TextView) view.findViewById(R.id.tv_user_age)).setText(context.getString(R.string.girl_age, String.valueOf(user.getAge())));
            ((TextView) view.findViewById(R.id.tv_user_city)).setText(user.getCity());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile for the user captured at bind time.
                    OtherUserActivity.start(context, user.getUid());
                }
            });
        } else {
            TextView text = (TextView) view.findViewById(R.id.tv_footer_text);
            view.findViewById(R.id.pb_footer).setVisibility(loadState == 1 ? View.VISIBLE : View.GONE);
            text.setText(loadState == 1 ? R.string.str_footer_loading : loadState == 2 ? R.string.str_footer_failed
                    : loadState == 3 ? R.string.str_footer_no_more : R.string.str_footer_more);
        }
    }
}
