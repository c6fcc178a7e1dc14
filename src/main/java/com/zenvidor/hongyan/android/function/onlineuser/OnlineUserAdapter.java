/*
 * Binds a copied list of online users to rows showing avatar, nickname and an arrow whose
 * visibility follows the editable flag. setData and setEditable each redraw every row. A row click
 * forwards the clicked view, its user and the row's current adapter position to the single
 * registered OnUserSelectListener, if there is one.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线用户列表；点击一行回调选人监听。可编辑时每行显示选择箭头。
 */
public class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserAdapter.ViewHolder> implements OnlineUserPicker {

    private Context context;
    private List<OnlineUserBean.UserBean> users = new ArrayList<>();
    /**
     * Starts true, so the arrow shows until setEditable(false) is called.
     */
    private boolean editable = true;
    private OnUserSelectListener listener;

    public OnlineUserAdapter(Context context) {
        this.context = context;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until setData runs again; null just empties the list.
     */
    public void setData(List<OnlineUserBean.UserBean> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_online_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each bind installs a fresh click listener that captures this row's user, replacing the
        // one a recycled row had.
        final OnlineUserBean.UserBean user = users.get(position);
        ImageLoader.loadImage(user.getHeader(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        holder.arrow.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than at bind time, so it reflects
                    // moves since binding; RecyclerView gives NO_POSITION (-1) while the row is
                    // being removed.
                    listener.onUserSelected(v, user, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;
        View arrow;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_online_user_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_online_user_nickname);
            arrow = itemView.findViewById(R.id.iv_online_user_arrow);
        }
    }
}
