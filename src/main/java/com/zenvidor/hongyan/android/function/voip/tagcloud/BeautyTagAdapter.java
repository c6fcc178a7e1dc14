/*
 * Adapts a list of BeautyItemBean to the tag cloud library's d_2 base class. The overrides return
 * a count capped at 30 and inflate one view per position showing the avatar and nickname. They
 * also apply a given alpha to a view and return position modulo 5.
 */
package com.zenvidor.hongyan.android.function.voip.tagcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.moxun.tagcloudlib.view.d_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BeautyTagAdapter extends d_2 {

    private List<BeautyItemBean> beauties;

    public BeautyTagAdapter(List<BeautyItemBean> datas) {
        this.beauties = datas;
    }


    /**
     * Examples: 45 beauties give 30, 12 give 12, and a null list gives 0.
     */
    @Override
    public int a() {
        if (beauties != null) {
            if (beauties.size() > 30) {
                return 30;
            } else {
                return beauties.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public View a(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_beauty_tag_qiuliao, parent, false);

        CircleImageView header = (CircleImageView) view.findViewById(R.id.avatar);
        TextView nickname = (TextView) view.findViewById(R.id.tv_nickname);

        ImageLoader.load(beauties.get(position).getHeader_url(), header);
        nickname.setText(beauties.get(position).getNickname());
        return view;
    }


    @Override
    public void a(View view, int position, float alpha) {
        view.setAlpha(alpha);
    }


    /**
     * Returns a value from 0 to 4, for example 2 for position 7.
     */
    @Override
    public int a(int position) {
        return position % 5;
    }
}
