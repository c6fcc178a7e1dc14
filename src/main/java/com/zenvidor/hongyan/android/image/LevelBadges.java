package com.zenvidor.hongyan.android.image;

import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.utils.LevelIconUtils;

public class LevelBadges {
	
	/**
	 * Null data leaves the view as it was, including its visibility.
	 */
	public static void setLevelBadge(ImageView img, QinmiData data){
		if(data != null){
			setLevelBadge(img, data.getLevel());
		}
	}
	
	/**
	 * Always makes the view visible, whatever level is passed.
	 */
	public static void setLevelBadge(ImageView img, int level){
		img.setVisibility(View.VISIBLE);
		int id = LevelIconUtils.getLevelIcon(level);
		img.setImageResource(id);
	}
}
