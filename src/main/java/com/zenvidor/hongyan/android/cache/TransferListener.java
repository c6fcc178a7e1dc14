/*
 * Callbacks a transfer uses to report start, progress, stop and completion.
 */
package com.zenvidor.hongyan.android.cache;

public interface TransferListener {
    void onStart();

    void onProgress(int progress);

    void onStop();

    void onComplete();



}
