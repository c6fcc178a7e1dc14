/*
 * Lets a list report which online user was picked, with the clicked view and row position.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

import android.view.View;

/**
 * 从在线用户列表中选人
 */
public interface OnlineUserPicker {

    interface OnUserSelectListener {
        void onUserSelected(View v, OnlineUserBean.UserBean userBean, int position);
    }

    void setOnUserSelectListener(OnUserSelectListener listener);
}
