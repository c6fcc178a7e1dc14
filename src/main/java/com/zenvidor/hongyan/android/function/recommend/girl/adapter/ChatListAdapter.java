/*
 * Lists ChatListBean rows with a trailing footer row and reports taps through one
 * ChatListAdapterListener. A tap on a row gives its current position, and the video and voice
 * buttons give an action id with the bean bound to that row. setData replaces the whole list and
 * redraws all rows. setFooterState redraws only the last row, which is always the footer because
 * the count is the list size plus one.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.ChatListBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表：每行一位美女，带视频（action 1）和语音（action 0）两个按钮；最后一行是加载更多。
 * footer 状态：0 可加载更多，1 加载中，2 失败，3 没有更多。
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public interface ChatListAdapterListener {
        void onItemClick(View v, int position);

        /**
         * id is 1 for the video button and 0 for the voice button.
         */
        void onAction(int id, ChatListBean bean);
    }

    private final List<ChatListBean> items = new ArrayList<>();
    /**
     * Read by the footer branch of onBindViewHolder: 1 shows the spinner with loading text, 2 the
     * failed text, 3 the no-more text, and any other value the load-more text.
     */
    private int footerState = 0;
    private ChatListAdapterListener listener;

    public void setListener(ChatListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list; null gives an empty list, leaving only the
     * footer.
     */
    public void setData(List<ChatListBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        footerState = state;
        // Rebinds just the footer, whose index equals the list size; with 3 rows that is position
        // 3.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * The item at position, or null for the footer row.
     */
    public ChatListBean getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.item_chat_list : R.layout.item_list_footer;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The footer branch returns early, so the item code below only runs for positions inside
        // the list.
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView text = (TextView) view.findViewById(R.id.tv_footer_text);
            view.findViewById(R.id.pb_footer).setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
            text.setText(footerState == 1 ? R.string.str_footer_loading : footerState == 2 ? R.string.str_footer_failed
                    : footerState == 3 ? R.string.str_footer_no_more : R.string.str_footer_more);
            return;
        }
        // Final so the button listeners keep the bean bound here; they pass this bean, not the one
        // at the row's current position.
        final ChatListBean bean = items.get(position);
        ImageLoader.loadImage(bean.getHeader(), (ImageView) view.findViewById(R.id.iv_chat_header));
        ((TextView) view.findViewById(R.id.tv_chat_nickname)).setText(bean.getNickname());
        ((TextView) view.findViewById(R.id.tv_chat_intro)).setText(bean.getText_introduction());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position at click time rather than the bound position, in case rows
                    // have moved.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        view.findViewById(R.id.btn_chat_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(1, bean);
                }
            }
        });
        view.findViewById(R.id.btn_chat_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(0, bean);
                }
            }
        });
    }
}
