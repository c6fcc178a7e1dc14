package com.zenvidor.hongyan.android.function.youth.request;

/**
 * Reply of the youth-mode switch (Gson): {"success":bool,"msg":text}.
 */
public class YouthModelBean {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
