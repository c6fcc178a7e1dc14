/*
 * Adds a homepage link to an info card. The click closes the card and uses the seat's role to
 * choose which profile screen to open.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;

/**
 * 查看主页：普通用户（role 0）打开用户主页，其他打开美女详情
 */
public class FooterModule extends CardModule {

    public FooterModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_footer, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final Context context, int position) {
        holder.itemView.findViewById(R.id.tv_card_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The seat and uid are read on click, not on bind, so they reflect the popup's
                // extras at the moment of the tap.
                MicroPosBean bean = getMicroBean();
                int uid = getIntExtra("user_id");
                // Only a seat with role 0 opens OtherUserActivity with the numeric uid. Any other
                // role, or a card without a micro_bean extra, opens GirlDetailActivity with the
                // uid as text; for example, uid 1024 with no seat goes to the beauty detail.
                if (bean != null && bean.getRole() == 0) {
                    OtherUserActivity.start(context, uid);
                } else {
                    GirlDetailActivity.start(context, String.valueOf(uid));
                }
            }
        });
    }
}
