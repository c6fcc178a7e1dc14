package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Asks the main screen to open the voice chat rooms.
 */
public class VoiceChatEvent {
}
