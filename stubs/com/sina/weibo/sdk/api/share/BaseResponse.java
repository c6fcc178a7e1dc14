// Stand-in for the Weibo SDK's share response: not the vendor's code. errCode 0 shared,
// 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
