package com.zenvidor.hongyan.android.function.mine.bean;

/**
 * Bus event with the result of rating the app.
 */
public class AppScore {
    public boolean isSuccess;
}
