package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The chat banner part of the launch page cover response; the app reads none of its fields.
 */
public class ChatBanner implements IBean {
}
