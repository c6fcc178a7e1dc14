/*
 * Renders one gift's ranking list, where each row pairs a receiving user with the user who sent
 * gifts to them. Data arrives through setData as a list of rows. Each row is itself a list read by
 * index: entry 0 fills the left-hand beauty views and entry 1 fills the sender views, so every row
 * must hold at least two beans. onCreateViewHolder inflates the row layout and the nested holder
 * caches its views once. onBindViewHolder then writes rank, VIP state, avatar, level icon,
 * nickname and gift total into both halves.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyActUserBean;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.view.WearHeaderView;

import java.util.List;

/**
 * 单个礼物排行榜adapter
 */
public class GiftRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and to resolve drawables, colours and strings while binding.
     */
    private Context context;
    /**
     * Stays null until setData runs, and until then the list shows no rows.
     */
    private List<List<StarBeautyActUserBean>> items;

    public GiftRankingAdapter(Context context){
        this.context = context;
    }

    /**
     * Replaces the whole row list with the given reference and redraws every visible row.
     */
    public void setData(List<List<StarBeautyActUserBean>> data,int if_this_week){
        items = data;
        notifyDataSetChanged();
    }

    // 点击暂不处理
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_giftranking_list_item, parent, false);
        return new GiftRankingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null data counts as zero rows, so onBindViewHolder is never reached before setData.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }
        StarBeautyActUserBean beautyUser = items.get(position).get(0);//美女信息
        StarBeautyActUserBean user = items.get(position).get(1);//送礼用户信息
        GiftRankingViewHolder viewHolder = (GiftRankingViewHolder)holder;
        // The beauty header is bound with 1 and the sender header with 0, each together with the
        // same row index.
        viewHolder.beautyHeader.bindPosition(1,position);
        viewHolder.userHeader.bindPosition(0,position);

        // Only the first three rows get a badge drawable and a text colour from LevelBadges,
        // looked up by index. For example, position 0 shows the text 1 with badge 0, while
        // position 5 shows 6 in black with no badge.
        if(position < 3 && position >= 0){
            Drawable drawable = context.getResources().getDrawable(LevelBadges.getRankBadge(position));
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so the
            // bounds are set first from its intrinsic width and minimum height.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            viewHolder.rankingText.setCompoundDrawables(null, drawable, null, null);
            viewHolder.rankingText.setText(position+1+"");
            viewHolder.rankingText.setTextColor(context.getResources().getColor(LevelBadges.getRankColor(position)));
        }else{
            // Rows are recycled, so a holder that last showed a top-three row must have its badge
            // cleared and its colour reset here, or it would keep them.
            viewHolder.rankingText.setCompoundDrawables(null, null, null, null);
            viewHolder.rankingText.setText((position+1)+"");
            viewHolder.rankingText.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Only an svip value of exactly 1 counts as VIP. Each branch sets the flag explicitly so a
        // recycled header never keeps the previous row's state.
        if(beautyUser.getSvip() == 1){
            viewHolder.beautyHeader.setIsVip(true);
        }else{
            viewHolder.beautyHeader.setIsVip(false);
        }
        if(user.getSvip() == 1){
            viewHolder.userHeader.setIsVip(true);
        }else{
            viewHolder.userHeader.setIsVip(false);
        }
        //设置头像
        viewHolder.beautyHeader.setHeaderUrl(beautyUser.getHeader());
        viewHolder.beautyHeader.setWearGiftInfo(beautyUser.getWear_gift_info(), true);
        viewHolder.userHeader.setHeaderUrl(user.getHeader());
        viewHolder.userHeader.setWearGiftInfo(user.getWear_gift_info(), true);
        viewHolder.beautyHeader.setBeautyId(beautyUser.getUid());
        viewHolder.userHeader.setBeautyId(user.getUid());
        //设置等级
        if(beautyUser.getRole() == 0){
            viewHolder.beautyLevelIcon.setImageResource(LevelBadges.getNormalLevelIcon(beautyUser.getLevel()));
        }else{
            viewHolder.beautyLevelIcon.setImageResource(LevelBadges.getRoleLevelIcon(beautyUser.getLevel()));
        }
        if(user.getRole() == 0){
            viewHolder.userLevelIcon.setImageResource(LevelBadges.getNormalLevelIcon(user.getLevel()));
        }else{
            viewHolder.userLevelIcon.setImageResource(LevelBadges.getRoleLevelIcon(user.getLevel()));
        }
        //昵称
        viewHolder.beautyNickname.setText(beautyUser.getNickname());
        viewHolder.userNickname.setText(user.getNickname());
        //礼物数量
        viewHolder.beautyGiftNum.setText(Html.fromHtml(String.format(context.getString(R.string.str_gift_receive),String.valueOf(beautyUser.getGift_sum()))));
        viewHolder.userGiftNum.setText(Html.fromHtml(String.format(context.getString(R.string.str_gift_send),String.valueOf(user.getGift_sum()))));

        //设置item的点击事件
        viewHolder.beautyContent.setOnClickListener(clickListener);
        viewHolder.beautyContent.setTag(position);
        viewHolder.userContent.setOnClickListener(clickListener);
        viewHolder.userContent.setTag(position);
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding needs no further
     * findViewById calls.
     */
    public class GiftRankingViewHolder extends RecyclerView.ViewHolder{
        WearHeaderView beautyHeader;
        WearHeaderView userHeader;
        ImageView userLevelIcon;
        ImageView beautyLevelIcon;
        TextView beautyNickname;
        TextView userNickname;
        TextView beautyGiftNum;
        TextView userGiftNum;
        TextView rankingText;
        LinearLayout beautyContent;
        LinearLayout userContent;

        public GiftRankingViewHolder(View itemView) {
            super(itemView);
            beautyHeader = itemView.findViewById(R.id.hv_beauty);
            userHeader = itemView.findViewById(R.id.hv_user);
            beautyLevelIcon = itemView.findViewById(R.id.iv_beauty_level);
            userLevelIcon = itemView.findViewById(R.id.iv_user_level);
            beautyNickname = itemView.findViewById(R.id.tv_beauty_nickname);
            userNickname = itemView.findViewById(R.id.tv_user_nickname);
            beautyGiftNum = itemView.findViewById(R.id.tv_beauty_giftnum);
            userGiftNum = itemView.findViewById(R.id.tv_user_giftnum);
            rankingText = itemView.findViewById(R.id.tv_ranking);
            beautyContent = itemView.findViewById(R.id.ll_beauty_content);
            userContent = itemView.findViewById(R.id.ll_user_content);
        }
    }
}
