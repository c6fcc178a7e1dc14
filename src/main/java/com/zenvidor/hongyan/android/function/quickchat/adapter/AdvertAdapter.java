/*
 * Shows a list of advert images in a RecyclerView, one SelectableRoundedImageView per item, each
 * loaded from that advert's source. The adapter keeps its own copy of the advert list taken at
 * construction, and the item count comes from that copy. Binding loads the image and sets a click
 * listener that opens the advert's URL in WebviewActivity, but only for adverts whose action is 2.
 */
package com.zenvidor.hongyan.android.function.quickchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.quickchat.bean.AdvertItem;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdvertAdapter extends RecyclerView.Adapter<AdvertAdapter.AdvertViewHolder> {

    private Context context;
    /**
     * Filled once from the constructor argument, so adding to or removing from the caller's list
     * afterwards does not change what this adapter shows.
     */
    private List<AdvertItem> ads = new ArrayList<>();

    public AdvertAdapter(Context context, List<AdvertItem> ads) {
        this.context = context;
        this.ads.addAll(ads);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public void onBindViewHolder(AdvertViewHolder holder, int position) {
        final AdvertItem advert = ads.get(position);
        holder.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other action value makes the tap do nothing.
                if (advert.getAction() == 2){
                    WebviewActivity.openUrl(context,advert.getExt().getUrl());
                }
            }
        });
        ImageLoader.getInstance().displayImage(advert.getSrc(), holder.adImage);
    }

    @Override
    public AdvertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.vp_item_beg_chat_ad, parent, false);
        return new AdvertViewHolder(view);
    }

    static class AdvertViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView adImage;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            adImage = (SelectableRoundedImageView) itemView.findViewById(R.id.srivAd);
        }
    }
}
