/*
 * Binds follow-list entries to rows showing avatar, nickname and a role-dependent avatar border.
 * The list handed in through onItems is stored by reference, so the activity's dataList and the
 * unfollow removal act on the same object; release drops that list and the context when the
 * activity is destroyed.
 */
package com.zenvidor.hongyan.android.function.mine.attent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.pagination.ItemsCallback;
import com.zenvidor.hongyan.android.function.common.UserGirlBean;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.List;

public class AttentListAdapter extends BaseAdapter implements ItemsCallback<UserGirlBean> {

    private Context context;
    private List<UserGirlBean> dataList = null;

    public AttentListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onItems(List<UserGirlBean> items) {
        this.dataList = items;
        notifyDataSetChanged();
    }

    public List<UserGirlBean> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        // A null list, before the first page or after release, counts as zero rows.
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated rows keep their ViewHolder in the tag, so recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_follow_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.avatarView.setHeaderUrl(dataList.get(position).getHeader());
        holder.nicknameView.setText(dataList.get(position).getNickname());
        holder.nicknameView.setText(dataList.get(position).getNickname());
        // Role 0 gets the vip badge when svip is 1 and border style 0 from the user border field;
        // every other role gets no badge and style 1 from the beauty border field. Both paths read
        // getU_ext().getBiankuang(), so each entry needs those objects.
        if (dataList.get(position).getRole() == 0) { //用户加载用户星级
            if (dataList.get(position).getSvip() == 1) { //用户vip
                holder.avatarView.setIsVip(true);
            } else {
                holder.avatarView.setIsVip(false);
            }
            holder.avatarView.setBorder(0, dataList.get(position).getU_ext().getBiankuang().getUser_star_beauty_biankuang());
        } else {//女神
            holder.avatarView.setIsVip(false);
            holder.avatarView.setBorder(1, dataList.get(position).getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
        }
        return convertView;
    }

    /**
     * Used only to hold the two row views; this BaseAdapter uses none of the RecyclerView
     * behaviour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        HeaderView avatarView;
        TextView nicknameView;

        public ViewHolder(View convertView) {
            super(convertView);
            avatarView = (HeaderView) convertView.findViewById(R.id.civ_header);
            nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
        }
    }


    public void release() {
        context = null;
        dataList = null;
    }
}
