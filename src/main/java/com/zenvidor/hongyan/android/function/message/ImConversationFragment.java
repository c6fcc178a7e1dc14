/*
 * Adapts the library conversation screen: each sent message posts a refresh event, the has-more
 * flag goes to the message list, the input extension is exposed to callers, and the list is reset
 * on pause.
 */
package com.zenvidor.hongyan.android.function.message;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ConversationRefreshEvent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.MessageContent;

public class ImConversationFragment extends ConversationFragment {

  @Override
  protected void onMessageSent(MessageContent msgContent){
    sfApplication.postEvent(new ConversationRefreshEvent());
  }

  @Override
  protected void setHasMoreMessages(boolean has){
    messageListView.setHasMoreLocalMessage(has);
  }

  public RongExtension getExtension(){
    return rongExtension;
  }

  @Override
  public void onPause() {
    super.onPause();
    if(messageListView != null){
      messageListView.reset();
    }
  }
}
