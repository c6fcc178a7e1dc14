// Stand-in for the SwiftPass (swiftfintech) pay SDK's constants class (com.swiftfintech.pay.MainApplication).
package com.swiftfintech.pay;

public class MainApplication {
    /** trade type of a WeChat H5 payment */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
