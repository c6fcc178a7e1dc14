package com.zenvidor.hongyan.android.function.Invite.bean;

/**
 * WeChat bind status from "user/has_mp": whether a withdrawal may be applied for, else the message
 * and the code the user copies to bind.
 */
public class BindWeChatBean {
    private String code;
    private boolean is_apply;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isIs_apply() {
        return is_apply;
    }

    public void setIs_apply(boolean is_apply) {
        this.is_apply = is_apply;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
