package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;

/**
 * One item of an info card. It reads what it shows from the popup's extras (user_icon,
 * user_name, user_id, micro_pos, micro_bean, room_id, listener) when bound.
 */
public abstract class CardModule {

    protected final BaseCardPopup popup;

    public CardModule(BaseCardPopup popup) {
        this.popup = popup;
    }

    /**
     * Distinct per module class; the adapter creates views by it.
     */
    public abstract int getViewType();

    public abstract View onCreateView(LayoutInflater inflater);

    public void onViewCreated(View view) {
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Context context, int position);

    protected int getIntExtra(String key) {
        Object value = popup.getExtra(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    protected String getStringExtra(String key) {
        Object value = popup.getExtra(key);
        return value != null ? value.toString() : null;
    }

    protected MicroPosBean getMicroBean() {
        return (MicroPosBean) popup.getExtra("micro_bean");
    }
}
