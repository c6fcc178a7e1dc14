/*
 * Adds one seat action to an info card. On bind it decides from the micro_bean extra whether the
 * seat is empty and labels the button to match. On click it hands the room id and seat to the
 * ChatRoomListener stored in the listener extra.
 */
package com.zenvidor.hongyan.android.function.infocard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomListener;
import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;

/**
 * 麦位快捷操作：空麦位为"换到这个麦"，自己的麦位为"下麦"。由房间放进 extra "listener" 的
 * ChatRoomListener 执行。
 */
public class QuickActionModule extends CardModule {

    public QuickActionModule(BaseCardPopup popup) {
        super(popup);
    }

    @Override
    public int getViewType() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.module_card_quick_action, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Context context, int position) {
        // The bean is captured at bind time, so the click acts on the seat as it was when the card
        // was bound, not on later extras.
        final MicroPosBean bean = getMicroBean();
        // A seat counts as empty only when a bean exists and its uid is 0. With uid 0 the button
        // shows the switch label; with uid 35, or with no bean, it shows the leave-seat label.
        final boolean emptySeat = bean != null && bean.getUid() == 0;
        TextView action = (TextView) holder.itemView.findViewById(R.id.tv_card_quick_action);
        action.setText(emptySeat ? R.string.str_card_switch_micro : R.string.str_card_down_micro);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                ChatRoomListener listener = (ChatRoomListener) popup.getExtra("listener");
                // The popup has already closed, so a card without a listener or a seat simply
                // disappears and does nothing else.
                if (listener == null || bean == null) {
                    return;
                }
                int roomId = getIntExtra("room_id");
                if (emptySeat) {
                    // Joining passes the seat's number and status, while leaving passes the whole
                    // bean.
                    listener.onJoinMicro(roomId, bean.getNum(), bean.getStatus());
                } else {
                    listener.onDownMicro(roomId, bean);
                }
            }
        });
    }
}
