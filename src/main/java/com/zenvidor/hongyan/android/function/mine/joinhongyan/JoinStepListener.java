package com.zenvidor.hongyan.android.function.mine.joinhongyan;

/**
 * Implemented by the join host; the step fragments move the flow on through it.
 */
public interface JoinStepListener {

    /**
     * The guide step is done; show the information form.
     */
    void onFillInfoRequested();

    /**
     * The form was checked by the server; go on to the video step with its values.
     */
    void onAuthInfoSubmitted(String name, String phone, String verifyCode, String password, String inviteCode);
}
