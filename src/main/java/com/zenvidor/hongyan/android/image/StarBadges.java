/*
 * Shows one of three star drawables on a view, or hides the view when the star value has no
 * drawable.
 */
package com.zenvidor.hongyan.android.image;

import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;

/**
 * 星级
 */
public class StarBadges {
	
	private static final int starIcons[] = {
		R.drawable.beauty_star_1, R.drawable.beauty_star_2, R.drawable.beauty_star_3};
	
	public static void setStarBadge(int star, ImageView img) {
		// Example: star 0 shows beauty_star_1, star 2 shows beauty_star_3, and star 3 or -1 sets
		// the view to GONE.
		if (star >= 0 && star < starIcons.length) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(starIcons[star]);
		} else {
			img.setVisibility(View.GONE);
		}
	}
}
