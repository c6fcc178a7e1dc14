/*
 * Plain mutable holder for one message entry, with public fields and no behavior.
 */
package com.zenvidor.hongyan.android.function.message.model;

public class MessageRecord {
    public int type;
    public String content;
    public String peerId;
    public int index;
    public int count;
}
