/*
 * Marker item without fields that EmptyItemProvider recognises by exact class.
 */
package com.zenvidor.hongyan.android.function.recommend.provider;

import com.zenvidor.hongyan.android.common.IBean;
import com.renrerel.devkit.recyclerview.DevkitItem;

public class Empty implements IBean, DevkitItem {

}
