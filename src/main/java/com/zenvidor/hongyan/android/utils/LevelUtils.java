package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.image.LevelBadges;

/**
 * The level icons of {@link LevelBadges} under the name some screens use.
 */
public class LevelUtils extends LevelBadges {
}
