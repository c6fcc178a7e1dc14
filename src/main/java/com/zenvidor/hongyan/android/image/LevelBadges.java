/*
 * Maps level and rank numbers to drawable or color resource ids, and sets level icons on image
 * views. User levels index a ten-entry table starting at level 1, girl levels a ten-entry table
 * starting at level 0, and ranks a three-entry table starting at position 0. The setLevelBadge
 * overloads and getBadgeRes take their icon from LevelIconUtils, not from these tables.
 */
package com.zenvidor.hongyan.android.image;

import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.utils.LevelIconUtils;

public class LevelBadges {
	
	/**
	 * Null data leaves the view unchanged, neither shown nor hidden.
	 */
	public static void setLevelBadge(ImageView img, QinmiData data){
		if(data != null){
			setLevelBadge(img, data.getLevel());
		}
	}
	
	public static void setLevelBadge(ImageView img, int level){
		// The view is made visible before the icon is looked up, whatever id LevelIconUtils
		// returns.
		img.setVisibility(View.VISIBLE);
		int id = LevelIconUtils.getLevelIcon(level);
		img.setImageResource(id);
	}

	private static final int[] userLevelIcons = {
			R.drawable.ic_user_level_1, R.drawable.ic_user_level_2, R.drawable.ic_user_level_3,
			R.drawable.ic_user_level_4, R.drawable.ic_user_level_5, R.drawable.ic_user_level_6,
			R.drawable.ic_user_level_7, R.drawable.ic_user_level_8, R.drawable.ic_user_level_9,
			R.drawable.ic_user_level_10};

	private static final int[] girlLevelIcons = {
			R.drawable.ic_girl_level_0, R.drawable.ic_girl_level_1, R.drawable.ic_girl_level_2,
			R.drawable.ic_girl_level_3, R.drawable.ic_girl_level_4, R.drawable.ic_girl_level_5,
			R.drawable.ic_girl_level_6, R.drawable.ic_girl_level_7, R.drawable.ic_girl_level_8,
			R.drawable.ic_girl_level_9};

	private static final int[] rankBadges = {
			R.drawable.ic_rank_one, R.drawable.ic_rank_two, R.drawable.ic_rank_three};

	private static final int[] rankColors = {
			R.color.rank_first, R.color.rank_second, R.color.rank_third};

	/**
	 * User levels 1 to 10 have an icon; 0 means none.
	 */
	public static int getUserLevelBadge(int level) {
		// Example: level 1 gives index 0, level 10 gives index 9, and level 11 is out of range and
		// gives 0.
		return level >= 1 && level <= userLevelIcons.length ? userLevelIcons[level - 1] : 0;
	}

	/**
	 * Girl levels 0 to 9 have an icon; 0 means none.
	 */
	public static int getGirlLevelBadge(int level) {
		// Example: level 9 gives the last icon, and 10 or -1 give 0. Unlike user levels, level 0
		// has an icon here.
		return level >= 0 && level < girlLevelIcons.length ? girlLevelIcons[level] : 0;
	}

	/**
	 * Gives the same result as getUserLevelBadge; setLevelBadge does not use it.
	 */
	public static int getLevelIcon(int level) {
		return getUserLevelBadge(level);
	}

	public static int getNormalLevelIcon(int level) {
		return getUserLevelBadge(level);
	}

	public static int getRoleLevelIcon(int level) {
		return getGirlLevelBadge(level);
	}

	/** The intimacy level icon. */
	public static int getBadgeRes(int level) {
		return LevelIconUtils.getLevelIcon(level);
	}

	/** Badge of the top three, by zero-based position. */
	public static int getRankBadge(int position) {
		// Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException, so callers must check the
		// range.
		return rankBadges[position];
	}

	/**
	 * Returns a color resource id, not a color value. The range is 0 to 2, as for getRankBadge.
	 */
	public static int getRankColor(int position) {
		return rankColors[position];
	}
}
