package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.detail.request.GoldBalanceRequest;

/**
 * The account's gold balance: the same request as GoldBalanceRequest, under the name the wallet
 * and quick-chat pages use.
 */
public class BalanceRequest extends GoldBalanceRequest {

    public BalanceRequest(ResponseListener<Integer> listener) {
        super(listener);
    }
}
