/*
 * Binds a BeautyItemBean recommendation row: nickname, avatar URL and, depending on a flag read
 * once from AccountManager's isShenhePassed, a status label whose text and background follow the
 * bean's busy_status. Tapping a row opens GirlDetailActivity with the bean id. The layout resource
 * id also serves as the view type.
 */
package com.zenvidor.hongyan.android.function.recommend.provider;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class BeautyItemProvider extends ItemProvider<BeautyItemBean, HuaHuoViewHolder> {

    /**
     * Read once in the constructor, so a later change of the AccountManager result is not seen by
     * a provider that already exists.
     */
    private boolean isMale;

    public BeautyItemProvider() {

        isMale = AccountManager.getInstance().isShenhePassed();
    }
    @Override
    public int getItemLayoutId() {
        return R.layout.recommend_beauty_item;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Accepts every item at every position, whatever its type.
        return true;
    }

    @Override
    public void convert(Context context, HuaHuoViewHolder holder, BeautyItemBean beautyItemBean, int position) throws Exception {

        holder.setText2(R.id.beauty_item_nickname, beautyItemBean.getNickname());
        holder.setImageUrl(R.id.beauty_item_icon, beautyItemBean.getHeader_url());

        // 状态标签仅在该标志为 false 时显示
        if (!isMale) {
            // Set to visible explicitly because a recycled row may have been hidden by the else
            // branch while it showed an earlier item.
            holder.setVisible(R.id.tv_status, true);
            int busy_status = beautyItemBean.getBusy_status();
            // Code 1 gets the chat-room text and its own background. Codes 2 and 3 pick the video
            // or voice text on the shared status background. Any other value, such as 0 or 5,
            // falls through to the idle text.
            switch (busy_status) {
                case 1:
                    holder.setTextRes(R.id.tv_status, R.string.play_chat_room);
                    holder.setBackground2(R.id.tv_status,
                            context.getResources().getDrawable(R.drawable.bg_beauty_chat_room_status));
                    break;
                case 2:
                    holder.setTextRes(R.id.tv_status, R.string.play_video);
                    holder.setBackground2(R.id.tv_status,
                            context.getResources().getDrawable(R.drawable.bg_beauty_status));
                    break;
                case 3:
                    holder.setTextRes(R.id.tv_status, R.string.play_voice);
                    holder.setBackground2(R.id.tv_status,
                            context.getResources().getDrawable(R.drawable.bg_beauty_status));
                    break;
                default:
                    holder.setTextRes(R.id.tv_status, R.string.idle);
                    holder.setBackground2(R.id.tv_status,
                            context.getResources().getDrawable(R.drawable.bg_beauty_status));
                    break;
            }
        } else {
            holder.setVisible(R.id.tv_status, false);
        }
    }

    @Override
    public void onClick(Context context, HuaHuoViewHolder holder, BeautyItemBean beautyItemBean, int position) {
        super.onClick(context, holder, beautyItemBean, position);
        // The numeric id is turned into text with String.valueOf (for example 1024 becomes "1024")
        // because start takes a string id.
        GirlDetailActivity.start(context, String.valueOf(beautyItemBean.getId()));
    }

    @Override
    public int getItemViewType() {
        // Returns the same id as getItemLayoutId, so the layout resource doubles as the view-type
        // key.
        return R.layout.recommend_beauty_item;
    }
}
