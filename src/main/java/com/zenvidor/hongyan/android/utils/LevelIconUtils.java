/*
 * Maps a level number to its drawable id through a fixed table.
 */
package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.R;

/**
 * Icons of the intimacy (qinmi) levels 1 to 10; 0 for any other level.
 */
public class LevelIconUtils {

    private static final int[] icons = {
            R.drawable.ic_qinmi_level_1, R.drawable.ic_qinmi_level_2, R.drawable.ic_qinmi_level_3,
            R.drawable.ic_qinmi_level_4, R.drawable.ic_qinmi_level_5, R.drawable.ic_qinmi_level_6,
            R.drawable.ic_qinmi_level_7, R.drawable.ic_qinmi_level_8, R.drawable.ic_qinmi_level_9,
            R.drawable.ic_qinmi_level_10};

    public static int getLevelIcon(int level) {
        // Level 1 maps to icons[0] and 10 to icons[9]; 0, negatives and 11 or more give 0, which
        // is no valid resource id.
        return level >= 1 && level <= icons.length ? icons[level - 1] : 0;
    }
}
