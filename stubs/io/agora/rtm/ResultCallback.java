// Stand-in for the Agora RTM SDK's io.agora.rtm.ResultCallback: the outcome of an asynchronous
// RTM call, delivered on the stand-in's callback thread (see RtmStandInHub).
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
