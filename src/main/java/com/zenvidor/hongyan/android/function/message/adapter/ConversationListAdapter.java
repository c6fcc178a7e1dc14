package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * The conversation list's adapter: rows come from the conversation templates; in edit mode each row
 * shows its delete mark. Fetched user info also fills the IM user cache, so chat screens and
 * notifications show the same names.
 */
public class ConversationListAdapter extends io.rong.imkit.widget.adapter.ConversationListAdapter {
    private boolean editing;

    public ConversationListAdapter(Context context) {
        super(context);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    /**
     * Redraws only while the fetching is running; the cache is filled either way.
     */
    public void updateUserInfo(Map<String, HongyanImUserInfo> userInfoMap, boolean running) {
        cacheUserInfo(userInfoMap);
        if (running) {
            notifyDataSetChanged();
        }
    }

    /** Fills the IM user cache with fetched user info (the app's user info provider does too). */
    public static void cacheUserInfo(Map<String, HongyanImUserInfo> userInfoMap) {
        for (Map.Entry<String, HongyanImUserInfo> entry : userInfoMap.entrySet()) {
            HongyanImUserInfo info = entry.getValue();
            // Screens read the portrait's text without a null check: none is an empty uri.
            Uri portrait = Uri.parse(TextUtils.isEmpty(info.getHeader()) ? "" : info.getHeader());
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(entry.getKey(), info.getNickname(), portrait));
        }
    }

    @Override
    protected void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        View deleteMark = view.findViewById(R.id.iv_delete);
        if (deleteMark != null) {
            deleteMark.setVisibility(editing ? View.VISIBLE : View.GONE);
        }
    }
}
