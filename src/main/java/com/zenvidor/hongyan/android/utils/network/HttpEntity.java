package com.zenvidor.hongyan.android.utils.network;

/**
 * The multipart body of {@link RequestEntity} under the name entity requests build.
 */
public class HttpEntity extends RequestEntity {
}
