/*
 * Shows one row per share of a red envelope in a RecyclerView, using the share list that setData
 * swaps in whole before redrawing. Each row is a plain holder over item_red_envelope, and every
 * bind looks up the avatar, name and money views by id again instead of caching them in the
 * holder.
 */
package com.zenvidor.hongyan.android.function.voicechat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.bean.GetRedEnvelopeDetailBean;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Everyone who got a share of a red envelope, with the amount.
 */
public class RedEnvelopeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GetRedEnvelopeDetailBean.RedEnvelope> shares = new ArrayList<>();

    /**
     * Keeps the given list itself, not a copy, and redraws every row. data must not be null,
     * because getItemCount calls size() on it. The detail list of GetRedEnvelopeDetailBean fits
     * here unchanged.
     */
    public void setData(List<GetRedEnvelopeDetailBean.RedEnvelope> data) {
        shares = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_envelope, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetRedEnvelopeDetailBean.RedEnvelope share = shares.get(position);
        View item = holder.itemView;
        // The money is shown as its raw integer, so a share of 150 reads "150" with no unit or
        // decimal point added.
        ImageHelper.getInstance().displayImage(share.getAvatar(), (ImageView) item.findViewById(R.id.iv_avatar));
        ((TextView) item.findViewById(R.id.tv_name)).setText(share.getNickname());
        ((TextView) item.findViewById(R.id.tv_money)).setText(String.valueOf(share.getMoney()));
    }
}
