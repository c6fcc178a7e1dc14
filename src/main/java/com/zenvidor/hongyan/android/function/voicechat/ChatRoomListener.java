package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;

/**
 * The room screen's side of the voice callbacks, plus the seat actions its cards ask for. Seat
 * updates and states are only followed through heartbeats there, so they default to nothing.
 */
public interface ChatRoomListener extends VoiceChatCallback {
    void onDownMicro(int roomId, MicroPosBean bean);

    void onJoinMicro(int roomId, int microNum, int lockState);

    @Override
    default void onMicroUpdate(int position, MicroPosBean bean) {
    }

    @Override
    default void onMicroState(int position, int status, int type) {
    }
}
