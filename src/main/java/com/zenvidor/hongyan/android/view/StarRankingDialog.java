/*
 * Shows a star's gift ranking: a header with the star's name, avatar and avatar border, and a list
 * of gifts with each gift's rank and count. onCreate sets the layout, binds the views, and
 * attaches GiftRankAdapter plus two close handlers. setRankData() then stores the bean, swaps in
 * its gift list, refreshes the adapter and sizes the list. The adapter reads giftList, which
 * starts empty, so no rows appear before data arrives.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.message.bean.BeautyStarGiftRankBean;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class StarRankingDialog extends BaseDialog{

    private BeautyStarGiftRankBean rankBean;
    private Context context;
    private GiftRankAdapter adapter;
    /**
     * Read by the adapter; starts as an empty list and is replaced by setRankData().
     */
    private List<BeautyStarGiftRankBean.StarGiftInfo> giftList;
    private LinearLayout closeLayout;
    private HeaderView headerView;
    private ImageView levelIcon;
    private TextView nameView;
    private RecyclerView rankingList;
    private ImageView closeImage;

    public StarRankingDialog(Context context) {
        super(context);
        this.context = context;
        giftList = new ArrayList<>();
    }

    /**
     * Called from onCreate right after setContentView, whose layout these lookups depend on.
     */
    private void bindViews() {
        closeLayout = (LinearLayout) findViewById(R.id.close_ll);
        headerView = (HeaderView) findViewById(R.id.header_civ);
        levelIcon = (ImageView) findViewById(R.id.beauty_levl_iv);
        nameView = (TextView) findViewById(R.id.beauty_name_tv);
        rankingList = (RecyclerView) findViewById(R.id.star_ranking_rv);
        closeImage = (ImageView) findViewById(R.id.close_ib);
    }

    private void updateHeader() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankingList.getLayoutParams();
        // With up to five gifts the list wraps its content; from six on its height is fixed at
        // 250dp. For example, seven gifts give a 250dp list.
        if (rankBean.getStar_gift_info().size() <= 5) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = DensityUtils.dp2px(250.0f);
        }

        rankingList.setLayoutParams(params);

        BeautyStarGiftRankBean.Beauty beauty = rankBean.getBeauty();
        nameView.setText(beauty.getNickname());
        headerView.setHeaderUrl(beauty.getHeader());
        headerView.setBorder(1, rankBean.getBeauty().getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
        headerView.setIsVip(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_ranking_dialog);
        bindViews();
        setupList();
    }

    private void setupList() {
        rankingList.setLayoutManager(new LinearLayoutManager(context));
        rankingList.setAdapter(adapter = new GiftRankAdapter());
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarRankingDialog.this.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarRankingDialog.this.dismiss();
            }
        });
    }

    /**
     * Uses the adapter and list created in onCreate, so call it only after the dialog has been
     * shown. The rows are refreshed first, and then the header and list height are updated.
     */
    public void setRankData(BeautyStarGiftRankBean rankBean) {
        this.rankBean = rankBean;
        giftList = rankBean.getStar_gift_info();
        adapter.notifyDataSetChanged();
        updateHeader();
    }

    private class GiftRankAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_star_ranking_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, final int position) {
            // A null entry leaves that row's views untouched.
            BeautyStarGiftRankBean.StarGiftInfo itemBean = giftList.get(position);
            if (itemBean != null) {
                // The gift image is loaded only when GiftManager knows this gift id; otherwise the
                // image view keeps what it had.
                GiftBean giftBean = GiftManager.getInstance().getGift(itemBean.getGift_id());
                if (giftBean != null) {
                    ImageLoader.loadGiftImage(giftBean.getLargeGiftImage(), holder.giftImage, giftBean.getId());
                }

                // Any other rank is formatted into str_on_the_list on the normal background; for
                // example, rank 3 fills 3 into that string.
                if (itemBean.getRank() == -1) {     // 没有排名
                    holder.notOnListView.setText(R.string.str_not_on_the_list);
                    holder.notOnListView.setBackgroundResource(R.drawable.live_starrank_bg_gray);
                } else {
                    holder.notOnListView.setText(String.format(ResourceUtils.getString(R.string.str_on_the_list), itemBean.getRank()));
                    holder.notOnListView.setBackgroundResource(R.drawable.live_starrank_bg);
                }

                // The count is shown with an x prefix, so a gift_sum of 12 shows as x12.
                holder.giftNumView.setText("x" + itemBean.getGift_sum());
            }
        }

        @Override
        public int getItemCount() {
            // A null gift list reports zero rows.
            return giftList == null ? 0 : giftList.size();
        }
    }

    /**
     * Holds the gift image, count view and rank view of one layout_star_ranking_item row.
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView giftImage;
        private TextView giftNumView, notOnListView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            this.giftImage = (ImageView) itemView.findViewById(R.id.gift_iv);
            this.giftNumView = (TextView) itemView.findViewById(R.id.gift_num_tv);
            this.notOnListView = (TextView) itemView.findViewById(R.id.not_on_the_list_tv);
        }
    }
}
