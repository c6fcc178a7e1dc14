package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

/**
 * 提供对特权列表的(图片和说明文字的展示)
 */
public class PrivilegeAdapter extends BaseAdapter {
    private List<PrivilegeDescBean> privileges;
    private Context context;

    public PrivilegeAdapter(Context context, List<PrivilegeDescBean> privilegeDescBeans) {
        this.privileges = privilegeDescBeans;
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // A null list counts as zero items. getItem and getView index privileges directly, so they
        // rely on this zero count.
        if (privileges != null)
            return privileges.size();
        return 0;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return privileges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell items apart.
        return 0;
    }

    /**
     * Inflates a new item view for the privilege at the given position and fills in its icon and title.
     *
     * @param position    The position of the item within the adapter's data set.
     * @param convertView Not reused; a new view is always inflated.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the view's tag, but this adapter never reads it back.
        View root = LayoutInflater.from(context).inflate(R.layout.purchase_privilege_item, parent, false);
        PrivilegeViewHolder holder = new PrivilegeViewHolder(root);
        root.setTag(holder);
        // The icon string from the bean is handed to ImageLoader, which loads it into the row's
        // ImageView.
        ImageLoader.getInstance().displayImage(privileges.get(position).getIcon(), holder.icon);
        holder.title.setText(privileges.get(position).getTitle());
        return root;
    }

    /**
     * Holds the icon and title views, looked up once for each inflated row.
     */
    public class PrivilegeViewHolder {
        ImageView icon;
        TextView title;

        public PrivilegeViewHolder(View rootView) {
            this.icon = (ImageView) rootView.findViewById(R.id.ivPrivilege);
            this.title = (TextView) rootView.findViewById(R.id.tvPrivilege);
        }
    }
}
