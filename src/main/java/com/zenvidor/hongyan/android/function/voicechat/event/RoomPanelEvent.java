package com.zenvidor.hongyan.android.function.voicechat.event;

/**
 * Asks the open room to show the gift panel.
 */
public class RoomPanelEvent {
}
