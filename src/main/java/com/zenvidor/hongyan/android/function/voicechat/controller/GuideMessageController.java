package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.voicechat.ChatRoomDetailFragment;

/**
 * Offers a newcomer ready-made greetings for the room. Tapping one sends it through the listener,
 * and the guide is then not offered again in this room.
 */
public class GuideMessageController implements View.OnClickListener {

    public interface GuideMessageListener {
        void onSendMessage(String content);
    }

    private final ChatRoomDetailFragment fragment;
    private final View guideLayout;
    private GuideMessageListener listener;

    public GuideMessageController(ChatRoomDetailFragment fragment, View rootView) {
        this.fragment = fragment;
        guideLayout = rootView.findViewById(R.id.ll_guide_message);
        guideLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_guide_message1).setOnClickListener(this);
        rootView.findViewById(R.id.tv_guide_message2).setOnClickListener(this);
        rootView.findViewById(R.id.tv_guide_message3).setOnClickListener(this);
    }

    public void setGuideMessageListener(GuideMessageListener listener) {
        this.listener = listener;
    }

    public void hide() {
        guideLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSendMessage(((TextView) v).getText().toString());
        }
        // The same key the room fragment reads before offering the guide.
        sfApplication.getInstance().preferences.putBoolean("chat_room_guide_msg_has_send" + fragment.getRoomDetail().getRoom_id(), true);
        sfApplication.getInstance().preferences.commit();
        hide();
    }
}
