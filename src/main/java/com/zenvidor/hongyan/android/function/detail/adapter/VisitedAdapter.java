/*
 * Lays out a visitor list as one header row, then the visitor rows, then one prompt row for
 * non-VIP accounts. Item count, view types and bind positions all come from visibleCount() and
 * hasFooter(), which read the current VIP status on every call. setViewerCount supplies the header
 * number and refreshes the whole list. Row taps reach the listener with an index into the list.
 */
package com.zenvidor.hongyan.android.function.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyVisitedBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.List;

/**
 * 看过我的人：第 0 项是人数标题，之后每格一位来访者。非 VIP 只显示前 9 位，后面跟一行开通 VIP 的提示。
 */
public class VisitedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Non-VIP accounts see at most this many visitor rows.
     */
    private static final int NON_VIP_MAX = 9;

    public interface OnVisitedClickListener {
        /**
         * position is the index in the visited list; for the VIP prompt row it is the list size.
         */
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<BeautyVisitedBean> list;
    private int viewerCount;
    private OnVisitedClickListener listener;

    public VisitedAdapter(Context context, List<BeautyVisitedBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnVisitedClickListener listener) {
        this.listener = listener;
    }

    public void setViewerCount(int viewerCount) {
        // Stored only for the header text, so it can differ from the number of rows shown. It is 0
        // until this method is called.
        this.viewerCount = viewerCount;
        notifyDataSetChanged();
    }

    private boolean isVip() {
        return AccountManager.getInstance().getAccountInfo().isVip();
    }

    private int visibleCount() {
        return isVip() ? list.size() : Math.min(list.size(), NON_VIP_MAX);
    }

    private boolean hasFooter() {
        return !isVip() && list.size() > 0;
    }

    @Override
    public int getItemCount() {
        // Example with 12 visitors: a non-VIP account gets 1 + 9 + 1 = 11 rows (header 0, visitors
        // 1 to 9, prompt 10), and a VIP account gets 1 + 12 = 13. An empty list gives only the
        // header, because the prompt needs at least one visitor.
        return 1 + visibleCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Positions 1 to visibleCount() are visitors; any position after that is the prompt row.
        return position <= visibleCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = viewType == TYPE_HEADER ? R.layout.item_visited_header
                : viewType == TYPE_ITEM ? R.layout.item_visited : R.layout.item_visited_footer;
        // An empty anonymous holder is enough, because binding looks up the child views on
        // itemView each time.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            ((TextView) view.findViewById(R.id.tv_visited_count)).setText(context.getString(R.string.str_visited_count, viewerCount));
            return;
        }
        // A visitor row maps position p to list index p - 1 (position 1 is index 0). The prompt
        // row reports list.size(), one past the last index, so the listener can tell it apart from
        // a visitor.
        final int index = type == TYPE_FOOTER ? list.size() : position - 1;
        if (type == TYPE_ITEM) {
            BeautyVisitedBean bean = list.get(index);
            ImageLoader.loadImage(bean.getHeader(), (ImageView) view.findViewById(R.id.iv_visited_avatar));
            ((TextView) view.findViewById(R.id.tv_visited_nickname)).setText(bean.getNickname());
            ((TextView) view.findViewById(R.id.tv_visited_time)).setText(bean.getTime());
        }
        // The listener is read at click time, so one set after binding still receives clicks.
        // Without a listener, taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, index);
                }
            }
        });
    }
}
