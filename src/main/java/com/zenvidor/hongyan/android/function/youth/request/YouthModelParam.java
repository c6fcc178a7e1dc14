package com.zenvidor.hongyan.android.function.youth.request;

/**
 * Parameters of the youth-mode switch, sent as JSON by Gson: role, status (1 on, 0 off) and the
 * numeric password.
 */
public class YouthModelParam {
    private int role;
    private int status;
    private int password;

    public void setRole(int role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPassword(int password) {
        this.password = password;
    }
}
