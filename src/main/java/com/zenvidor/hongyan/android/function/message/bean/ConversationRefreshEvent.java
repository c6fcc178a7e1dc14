package com.zenvidor.hongyan.android.function.message.bean;

/**
 * A message was sent from the conversation screen, so lists showing conversations should reload.
 */
public class ConversationRefreshEvent {
}
