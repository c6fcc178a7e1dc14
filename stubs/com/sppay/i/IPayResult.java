// Stand-in for the sppay ("six pay") SDK's result callback (com.sppay.i.IPayResult).
package com.sppay.i;

public interface IPayResult {
    void PayResult(boolean isPaySuccess);
}
