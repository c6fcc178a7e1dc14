/*
 * Gives the Rong SDK stable proxy objects for five callback types while the app changes the real
 * callbacks freely. Each getter builds its proxy on the first call and returns that same instance
 * afterwards. The proxy reads its static delegate on every invocation, so a setter takes effect
 * for later SDK calls without registering anything again. With no delegate set, each proxy falls
 * back to a default: it ignores the call, returns null, passes the message through or returns
 * false.
 */
package com.zenvidor.hongyan.android.application;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongListenerHolder {
    /**
     * Delegates supplied by the app through the setters; any of them may be null.
     */
    private static RongIMClient.ConnectCallback connectCallback;
    private static RongIM.OnReceiveUnreadCountChangedListener unreadCountListener;
    private static RongIMClient.ResultCallback<Boolean> resultCallback;
    private static RongIM.UserInfoProvider userInfoProvider;
    private static RongIM.OnSendMessageListener sendMessageListener;

    /**
     * Proxies created once by the getters and never cleared, so the SDK keeps one object per
     * callback type.
     */
    private static RongIMClient.ConnectCallback connectCallbackProxy;
    private static RongIM.OnReceiveUnreadCountChangedListener unreadCountListenerProxy;
    private static RongIM.UserInfoProvider userInfoProviderProxy;
    private static RongIMClient.ResultCallback<Boolean> resultCallbackProxy;
    private static RongIM.OnSendMessageListener sendMessageListenerProxy;

    public static RongIMClient.ConnectCallback getConnectCallback() {
       if(connectCallbackProxy == null){
           connectCallbackProxy = new RongIMClient.ConnectCallback() {
               @Override
               public void onError(RongIMClient.ErrorCode errorCode) {
                   // A callback that arrives while no delegate is set is dropped, not stored for a
                   // later delegate.
                   if(connectCallback != null){
                       connectCallback.onError(errorCode);
                   }
               }

               @Override
               public void onTokenIncorrect() {
                   if(connectCallback != null){
                       connectCallback.onTokenIncorrect();
                   }
               }

               @Override
               public void onSuccess(String s) {
                   if(connectCallback != null){
                       connectCallback.onSuccess(s);
                   }
               }
           };
       }
        return connectCallbackProxy;
    }

    public static RongIM.OnReceiveUnreadCountChangedListener getUnreadCountListener() {
        if(unreadCountListenerProxy == null){
            unreadCountListenerProxy = new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int i) {
                    // Unread-count changes that arrive with no listener set are lost; the count is
                    // not replayed when a listener is set later.
                    if(unreadCountListener != null){
                        unreadCountListener.onMessageIncreased(i);
                    }
                }
            };
        }
        return unreadCountListenerProxy;
    }

    public static RongIMClient.ResultCallback<Boolean> getResultCallback() {
        if(resultCallbackProxy == null){
            resultCallbackProxy = new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Results that arrive with no delegate set are ignored.
                    if(resultCallback != null){
                        resultCallback.onError(errorCode);
                    }
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    if(resultCallback != null){
                        resultCallback.onSuccess(aBoolean);
                    }
                }
            };
        }
        return resultCallbackProxy;
    }

    public static RongIM.UserInfoProvider getUserInfoProvider() {
        if(userInfoProviderProxy == null ){
            userInfoProviderProxy = new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    // With no provider set, every user id resolves to null.
                    if(userInfoProvider != null){
                        return userInfoProvider.getUserInfo(s);
                    }
                    return null;
                }
            };
        }
        return userInfoProviderProxy;
    }

    /**
     * Returns the proxy, unlike getSendMessageListener below, which returns the raw delegate and
     * may give null.
     */
    public static RongIM.OnSendMessageListener getSendMessageListenerProxy() {
        if(sendMessageListenerProxy == null){
            sendMessageListenerProxy = new RongIM.OnSendMessageListener() {
                @Override
                public Message onSend(Message message) {
                    // With no delegate, onSend passes the same message object back unchanged.
                    if(sendMessageListener != null){
                        return sendMessageListener.onSend(message);
                    }
                    return message;
                }

                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    if(sendMessageListener != null){
                        return sendMessageListener.onSent(message, sentMessageErrorCode);
                    }
                    // With no delegate, onSent reports false.
                    return false;
                }
            };
        }
        return sendMessageListenerProxy;
    }

    public static RongIM.OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    /**
     * Each setter replaces the previous delegate outright; passing null returns that proxy to its
     * default behaviour.
     */
    public static void setResultCallback(RongIMClient.ResultCallback<Boolean> resultCallback) {
        RongListenerHolder.resultCallback = resultCallback;
    }

    public static void setConnectCallback(RongIMClient.ConnectCallback connectCallback) {
        RongListenerHolder.connectCallback = connectCallback;
    }

    public static void setUnreadCountListener(RongIM.OnReceiveUnreadCountChangedListener unreadCountListener) {
        RongListenerHolder.unreadCountListener = unreadCountListener;
    }

    public static void setUserInfoProvider(RongIM.UserInfoProvider userInfoProvider) {
        RongListenerHolder.userInfoProvider = userInfoProvider;
    }

    public static void setSendMessageListener(RongIM.OnSendMessageListener sendMessageListener) {
        RongListenerHolder.sendMessageListener = sendMessageListener;
    }
}
