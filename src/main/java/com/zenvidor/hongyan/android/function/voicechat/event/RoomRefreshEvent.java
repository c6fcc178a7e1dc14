package com.zenvidor.hongyan.android.function.voicechat.event;

/**
 * Tells the open room that its screen is being refreshed, so the soft keyboard is put away.
 */
public class RoomRefreshEvent {
}
