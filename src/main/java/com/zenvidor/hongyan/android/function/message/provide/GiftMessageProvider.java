/*
 * Renders gift messages as a chat bubble with an icon, title, content and reward text. newView
 * caches the child views in a GiftHolder on the view's tag, and bindView fills them from each
 * GiftMessage. The bubble is drawn on the left for received messages and on the right otherwise.
 * getContentSummary returns a fixed gift label.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = GiftMessage.class, showProgress = false)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    /**
     * Holds the views found in newView so bindView does not have to search the layout on each
     * bind.
     */
    class GiftHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView reward;
        View root;
    }

    @Override
    public void bindView(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {
        GiftHolder holder = (GiftHolder) view.getTag();
        // Only RECEIVE uses the left bubble; every other direction, including sent, uses the right
        // bubble.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.root.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        } else {
            holder.root.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        }
        // getIconID() is parsed with Integer.parseInt, which throws NumberFormatException for null
        // or non-numeric ids.
        ImageLoader.loadImage(giftMessage.getGiftUrl(), holder.icon, Integer.parseInt(giftMessage.getIconID()));
        // The content view is made visible again on every bind, since the view may be reused.
        holder.content.setVisibility(View.VISIBLE);
        holder.title.setText(giftMessage.getTitle());
        holder.content.setText(giftMessage.getContent());
        holder.reward.setText(giftMessage.getReward());
    }

    @Override
    public void onItemClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.im_gift_message_item_layout, null);
        GiftHolder holder = new GiftHolder();
        holder.icon = (ImageView) view.findViewById(R.id.gitf_icon_iv);
        holder.title = (TextView) view.findViewById(R.id.title_tv);
        holder.content = (TextView) view.findViewById(R.id.content_tv);
        holder.reward = (TextView) view.findViewById(R.id.reward_tv);
        holder.root = view.findViewById(R.id.root_view);
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(GiftMessage giftMessage) {
        // The summary is the same fixed string for every gift message and ignores its content.
        return new SpannableString(ResourceUtils.getString(R.string.str_gift_message));
    }
}
