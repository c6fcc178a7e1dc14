package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.function.voicechat.bean.MicroPosBean;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Seat and voice events of the current room, handed on by VoiceChatHelper to the open room.
 */
public interface VoiceChatCallback {
    void onMicroUpdate(int position, MicroPosBean bean);

    void onMicroState(int position, int status, int type);

    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] audio, int totalVolume);
}
