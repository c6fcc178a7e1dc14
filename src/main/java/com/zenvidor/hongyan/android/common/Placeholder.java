/*
 * Empty class with no fields or methods.
 */
package com.zenvidor.hongyan.android.common;

public class Placeholder {
}
