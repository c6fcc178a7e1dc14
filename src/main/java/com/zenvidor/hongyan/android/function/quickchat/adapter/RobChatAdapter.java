/*
 * Shows quick-chat users as cards with avatar, nickname and price, and reports taps on the avatar
 * or the rob button to one OnItemClickListener along with the bound position. Each bind also runs
 * two animations: an endless pulse on the rob button and a short rotation shake of the whole card.
 * The pulse animator is kept in the button's tag, so a rebind can cancel it before starting a new
 * one. The adapter reads the caller's list directly rather than a copy.
 */
package com.zenvidor.hongyan.android.function.quickchat.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.mqtt.QuickChatUser;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.joooonho.SelectableRoundedImageView;

import java.util.List;

public class RobChatAdapter extends RecyclerView.Adapter<RobChatAdapter.RobChatViewHolder> {

    private Context context;
    private List<QuickChatUser> users;

    public RobChatAdapter(Context context, List<QuickChatUser> users) {
        this.context = context;
        this.users = users;
    }

    private void bindUser(RobChatViewHolder holder, final int position) {
        // A position past the current list end leaves the card showing what it had before,
        // although the shake still runs afterwards.
        if (position >= users.size()) return;
        final QuickChatUser user = users.get(position);
        ImageLoader.displayImage(user.getAvatar(), holder.avatar);
        // Concatenating with an empty string makes a null nickname show as the text null instead
        // of passing null to setText.
        holder.nicknameView.setText(user.getNickname() + "");
        holder.robButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still takes effect,
                // and taps are ignored while it is unset.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        startPulseAnimation(holder.robButton);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, position);
            }
        });

        holder.priceView.setText(user.getPrice()+"");
    }

    @Override
    public void onBindViewHolder(RobChatViewHolder holder, int position) {
        bindUser(holder,position);
        startShakeAnimation(holder,position);
    }

    @Override
    public RobChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recyclerview_item_rob_chat, parent, false);
        return new RobChatViewHolder(view);
    }

    /**
     * 动画--按钮放大缩小
     */
    private void startPulseAnimation(final View button) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 1.05f, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 1.05f, 1);
        // A recycled button may still carry an infinite animator from an earlier bind, and
        // cancelling it stops animators from piling up on the same view.
        Object previous = button.getTag();
        if (previous instanceof ObjectAnimator) {
            ((ObjectAnimator) previous).cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(button, pvhX, pvhY);
        animator.setDuration(2000);
        // Each cycle scales from 1 to 1.05 and back over 2000 ms, so the button grows 5% at its
        // peak every two seconds until the animator is cancelled.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        button.setTag(animator);
        animator.start();
    }

    /**
     * 动画--卡片震动
     *
     */
    private void startShakeAnimation(RobChatViewHolder holder,int position) {

        holder.itemView.setCameraDistance(holder.itemView.getResources().getDisplayMetrics().density * 20000);
        // Rotates the card from 0 to -2, then to 2, and back to 0 degrees over 600 ms, ending at
        // its original angle.
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "rotation", 0f, -2f, 2f, 0f);
        animator.setDuration(600);
        animator.start();
        animator.start();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class RobChatViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView avatar;
        private TextView nicknameView;
        private TextView priceView;
        private TextView robButton;

        public RobChatViewHolder(View itemView) {
            super(itemView);
            avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.srivAvatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tvNickname);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            robButton = (TextView) itemView.findViewById(R.id.tvRob);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * One listener is shared by every row's avatar and button taps, and it stays null until
     * setOnItemClickListener is called.
     */
    private OnItemClickListener listener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
