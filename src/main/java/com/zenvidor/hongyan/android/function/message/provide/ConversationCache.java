package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ImageUtils;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Template for private conversations in the conversation list. It keeps the partners' names and
 * avatars fetched from the app's server (cacheUserInfo) and the ids of the pinned conversations it
 * has drawn.
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class ConversationCache implements IContainerItemProvider.ConversationProvider<UIConversation> {
    /**
     * Null until the first template is created.
     */
    private static List<String> topTargetIds;
    private final Map<String, HongyanImUserInfo> userInfoMap = new ConcurrentHashMap<>();

    public ConversationCache() {
        if (topTargetIds == null) {
            topTargetIds = new ArrayList<>();
        }
    }

    public static List<String> getTopTargetIds() {
        return topTargetIds;
    }

    public void cacheUserInfo(Map<String, HongyanImUserInfo> infoMap) {
        if (infoMap != null) {
            userInfoMap.putAll(infoMap);
        }
    }

    static class Holder {
        ImageView header;
        TextView name;
        TextView content;
        TextView time;
        TextView unread;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_conversation_item, viewGroup, false);
        Holder holder = new Holder();
        holder.header = (ImageView) view.findViewById(R.id.iv_header);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.content = (TextView) view.findViewById(R.id.tv_content);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.unread = (TextView) view.findViewById(R.id.tv_unread);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, UIConversation conversation) {
        Holder holder = (Holder) view.getTag();
        String targetId = conversation.getConversationTargetId();
        if (conversation.isTop() && !topTargetIds.contains(targetId)) {
            topTargetIds.add(targetId);
        }
        HongyanImUserInfo info = userInfoMap.get(targetId);
        holder.name.setText(info != null && !TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : conversation.getUIConversationTitle());
        String header = info != null ? info.getHeader() : conversation.getIconUrl() != null ? conversation.getIconUrl().toString() : null;
        if (TextUtils.isEmpty(header)) {
            holder.header.setImageResource(R.drawable.default_header);
        } else {
            ImageUtils.displayImage(header, holder.header);
        }
        holder.content.setText(conversation.getConversationContent());
        holder.time.setText(conversation.getUIConversationTime() > 0
                ? ImageCropper.formatDate(new Date(conversation.getUIConversationTime()), "MM-dd HH:mm") : "");
        int unread = conversation.getUnReadMessageCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        view.setBackgroundResource(conversation.isTop() ? R.color.conversation_top_background : android.R.color.transparent);
    }

    /**
     * The nickname from the server, or null to fall back to the IM user cache.
     */
    @Override
    public String getTitle(String targetId) {
        HongyanImUserInfo info = userInfoMap.get(targetId);
        return info == null ? null : info.getNickname();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        HongyanImUserInfo info = userInfoMap.get(targetId);
        return info == null || TextUtils.isEmpty(info.getHeader()) ? null : Uri.parse(info.getHeader());
    }
}
