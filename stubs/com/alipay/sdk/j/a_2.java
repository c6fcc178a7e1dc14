// Stand-in for the Alipay SDK's H5 pay result model under its shortened name (com.alipay.sdk.j.a_2).
// Its callers read nothing from it.
package com.alipay.sdk.j;

public class a_2 {
}
