/*
 * A RecyclerView that shows category tags in a five-column grid, each cell with an icon chosen by
 * its position and the tag's name. setTags calls clear() on the adapter's e() result when the
 * adapter has items, then passes at most five beans to adapter.a, with a generated bean of id -1
 * titled from title_more in the fifth slot. Each bind sets a click handler that forwards the bean,
 * view and position to the listener set through setOnItemListener.
 */
package com.zenvidor.hongyan.android.function.voicechat.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatTagBean;
import com.zenvidor.hongyan.android.utils.recyclerview.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatCategoryHeader extends RecyclerView {

    /**
     * Indexed by adapter position, so only positions 0 to 4 have an icon.
     */
    private static final int[] categoryIcons = {
            R.drawable.ic_category_one,
            R.drawable.ic_category_two,
            R.drawable.ic_category_three,
            R.drawable.ic_category_four,
            R.drawable.ic_category_five
    };

    public interface OnCategoryItemListener {
        void onCategoryItemClick(VoiceChatTagBean bean, View view, int position);
    }

    private OnCategoryItemListener itemListener;
    private CategoryTagAdapter adapter;

    public ChatCategoryHeader(Context context) {
        this(context, null);
    }

    public void setOnItemListener(OnCategoryItemListener listener) {
        itemListener = listener;
    }

    public ChatCategoryHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCategoryHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Five spans match the five icons and the five-bean cap in setTags.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        this.setLayoutManager(layoutManager);
        adapter = new CategoryTagAdapter(new ArrayList<VoiceChatTagBean>());
        this.setAdapter(adapter);
    }

    public void setTags(List<VoiceChatTagBean> tags) {
        // The clear and refresh run only when items exist, so a first fill skips them.
        if (adapter.getItemCount() > 0) {
            adapter.e().clear();
            adapter.notifyDataSetChanged();
        }
        // at most five slots; the fifth one is always the "more" entry
        for (int i = 0; i < tags.size() && i < 5; i++) {
            // With 3 tags the loop passes 3 beans and no more entry; with 7 tags it passes tags 0
            // to 3 and then the -1 bean, so tags 4 and later are never passed.
            if (i == 4) {
                VoiceChatTagBean voiceChatTagBean = new VoiceChatTagBean(-1, getResources().getString(R.string.title_more));
                adapter.a(voiceChatTagBean);
            } else {
                VoiceChatTagBean bean = tags.get(i);
                adapter.a(bean);
            }
        }
    }

    /**
     * The overridden a(helper, item) has an empty body, so all per-item work happens in
     * onBindViewHolder.
     */
    private class CategoryTagAdapter extends com.chad.library.a.a.b_2<VoiceChatTagBean, ItemViewHolder> {

        public CategoryTagAdapter(List<VoiceChatTagBean> data) {
            super(R.layout.item_room_tag, data);
        }

        @Override
        protected void a(ItemViewHolder helper, VoiceChatTagBean item) {

        }

        @Override
        public void onBindViewHolder(ItemViewHolder helper, final int position) {
            super.onBindViewHolder(helper, position);
            // bean may be null, in which case the tag text is empty and the listener receives
            // null.
            final VoiceChatTagBean bean = h(position);
            helper.b(R.id.iv_category, categoryIcons[position]);
            helper.a(R.id.tv_tag, bean != null ? bean.getName() : "");
            // The handler captures this bind's position and bean; each rebind installs a new one.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onCategoryItemClick(bean, v, position);
                    }
                }
            });
        }
    }
}
