// Stand-in for the SwiftPass (swiftfintech) pay SDK's entry (com.swiftfintech.pay.activity.PayPlugin).
// Billing is not rebuilt: no pay page opens and nothing is paid; the caller waits for no result.
package com.swiftfintech.pay.activity;

import android.app.Activity;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
    }
}
