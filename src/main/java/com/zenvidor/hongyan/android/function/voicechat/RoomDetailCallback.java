/*
 * Callback interface through which a caller receives the ChatRoomDetailBean for one room.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;

public interface RoomDetailCallback {
    void onResult(ChatRoomDetailBean roomDetail);
}
