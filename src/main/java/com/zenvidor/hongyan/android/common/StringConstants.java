/*
 * Holds a message text looked up from resources once, when the class is first initialized. The
 * stored value does not change afterwards.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

public class StringConstants {

    public static final String insufficientFundsMessage =
            ResourceUtils.getString2(R.string.str_not_sufficient_funds);
}
