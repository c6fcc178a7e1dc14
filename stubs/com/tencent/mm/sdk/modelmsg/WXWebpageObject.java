// Stand-in for the WeChat SDK's web page share content: not the vendor's code.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
