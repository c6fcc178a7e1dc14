/*
 * Binds a list of NewUserRecommendGirlBean to rows of one type showing header image, nickname and
 * age. The list reference passed to the constructor or to setData is held as is rather than
 * copied, so the caller's list is what gets read. A null list yields zero rows.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.List;

/**
 * 新用户引导页的小姐姐格子
 */
public class RecommendGirlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NewUserRecommendGirlBean> girls;

    public RecommendGirlAdapter(Context context, List<NewUserRecommendGirlBean> girls) {
        this.context = context;
        this.girls = girls;
    }

    /**
     * Replaces the held list and redraws every row; passing null empties the view.
     */
    public void setData(List<NewUserRecommendGirlBean> girls) {
        this.girls = girls;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, which is also used to format the age
        // text.
        View view = LayoutInflater.from(context).inflate(R.layout.item_newuser_recommend_girl, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only reached when getItemCount is above zero, which requires a non-null list.
        NewUserRecommendGirlBean girl = girls.get(position);
        View view = holder.itemView;
        // The age is turned into a string and filled into the girl_age resource text below.
        ImageLoader.loadImage(girl.getHeader(), (ImageView) view.findViewById(R.id.iv_girl_header));
        ((TextView) view.findViewById(R.id.tv_girl_nickname)).setText(girl.getNickname());
        ((TextView) view.findViewById(R.id.tv_girl_age)).setText(context.getString(R.string.girl_age, String.valueOf(girl.getAge())));
    }

    @Override
    public int getItemCount() {
        return girls == null ? 0 : girls.size();
    }
}
