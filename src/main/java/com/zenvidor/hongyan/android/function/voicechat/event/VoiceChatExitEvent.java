package com.zenvidor.hongyan.android.function.voicechat.event;

/**
 * Posted when the user has left the voice chat room.
 */
public class VoiceChatExitEvent {
}
