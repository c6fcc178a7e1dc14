/*
 * Declares an empty public class in this package that has no fields or methods.
 */
package com.zenvidor.hongyan.android.function.buy;

public class BuyPlaceholder {
}
