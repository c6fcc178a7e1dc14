package com.zenvidor.hongyan.android.function.youth.request;

/**
 * The WeChat tip shown when turning youth mode off (Gson): {"tips":text}.
 */
public class YouthModelWXTipBean {
    private String tips;

    public String getTips() {
        return tips;
    }
}
