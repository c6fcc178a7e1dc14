package com.zenvidor.hongyan.android.common;

/**
 * Marks a plain data class that gson fills from a server response; it declares no members.
 */
public interface IBean {
}
