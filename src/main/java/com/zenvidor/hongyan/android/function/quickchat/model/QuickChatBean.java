/*
 * Declares an empty model class with no fields or methods.
 */
package com.zenvidor.hongyan.android.function.quickchat.model;

public class QuickChatBean {

}
