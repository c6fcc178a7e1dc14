package com.zenvidor.hongyan.android.utils.image;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener for callers that only handle onLoadingComplete.
 */
public abstract class LoadingCompleteListener extends SimpleImageLoadingListener {
}
