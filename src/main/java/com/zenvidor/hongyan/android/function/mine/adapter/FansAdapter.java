/*
 * Lists fans in a RecyclerView using the follow-list row layout. Each row shows the avatar with a
 * VIP mark and a border picked by role, plus the nickname, and a tap opens a user's or a beauty's
 * page. Data arrives from the pager through onItems or directly through setData, and clear goes
 * through setData(null). listType is fixed when the adapter is built, while userId is set
 * afterwards through setUserId.
 */
package com.zenvidor.hongyan.android.function.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.pagination.ItemsCallback;
import com.zenvidor.hongyan.android.function.common.UserGirlBean;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans of the user userId, drawn like the follow list; a tap opens the fan's page (a user's
 * profile for role 0, a beauty's for role 1). The list shown is the one last handed over.
 */
public class FansAdapter extends RecyclerView.Adapter<FansAdapter.Holder> implements ItemsCallback<UserGirlBean> {
    private final int listType;
    private String userId;
    private List<UserGirlBean> items = new ArrayList<>();

    public FansAdapter(int listType) {
        this.listType = listType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onItems(List<UserGirlBean> newItems) {
        setData(newItems);
    }

    public void setData(List<UserGirlBean> newItems) {
        // Null is replaced by an empty list, so getItemCount always has a list to read. A non-null
        // list is kept as given, not copied.
        items = newItems != null ? newItems : new ArrayList<UserGirlBean>();
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_follow_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserGirlBean bean = items.get(position);
        holder.avatarView.setHeaderUrl(bean.getHeader());
        holder.nicknameView.setText(bean.getNickname());
        // Role 0 shows the VIP mark only when svip is 1, with the user-star border. Any other role
        // gets no VIP mark and the beauty-star border. Both paths read getU_ext().getBiankuang(),
        // so these objects must be present.
        if (bean.getRole() == 0) {
            holder.avatarView.setIsVip(bean.getSvip() == 1);
            holder.avatarView.setBorder(0, bean.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
        } else {
            holder.avatarView.setIsVip(false);
            holder.avatarView.setBorder(1, bean.getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start methods take a string uid, so the numeric id is converted first, for
                // example 1024 becomes "1024".
                String uid = String.valueOf(bean.getU_id());
                if (bean.getRole() == 0) {
                    OtherUserActivity.start(v.getContext(), uid);
                } else if (bean.getRole() == 1) {
                    GirlDetailActivity.start(v.getContext(), uid);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final HeaderView avatarView;
        final TextView nicknameView;

        Holder(View itemView) {
            super(itemView);
            avatarView = (HeaderView) itemView.findViewById(R.id.civ_header);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }
}
