// Stand-in for the Weibo SDK's text share content: not the vendor's code.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
