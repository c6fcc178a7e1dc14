/*
 * Fills the call friends list with one item_call_friend row per host, showing her avatar and
 * nickname. The constructor hands the list to BaseCellAdapter.setData. BaseCellAdapter's getView
 * calls createView only when there is no recycled row, then calls bindView every time.
 */
package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.bean.CallFriendBean;
import com.zenvidor.hongyan.android.utils.ImageUtils;

import java.util.List;

/**
 * Rows of the call friends list: avatar and nickname.
 */
public class CallFriendAdapter extends BaseCellAdapter<CallFriendBean.BeautiesBean> {

    public CallFriendAdapter(Context context, List<CallFriendBean.BeautiesBean> beauties) {
        super(context);
        setData(beauties);
    }

    @Override
    protected View createView(Context context, int type, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_call_friend, parent, false);
    }

    @Override
    protected void bindView(View view, int position, CallFriendBean.BeautiesBean beauty) {
        // A recycled row still holds the previous host's values, so both the image and the text
        // are set on every bind.
        ImageUtils.displayImage(beauty.getHeader(), (ImageView) view.findViewById(R.id.iv_header));
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(beauty.getNickname());
    }
}
