/*
 * A TextView that shows a family badge. setBadge writes the family name, puts the level's icon
 * from FamilyManager on the left and makes the view visible.
 */
package com.zenvidor.hongyan.android.function.family.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvidor.hongyan.android.function.family.FamilyManager;

/**
 * A family badge: the family name next to the icon of the badge's level group.
 */
public class BadgeLevelView extends TextView {

    public BadgeLevelView(Context context) {
        super(context);
    }

    public BadgeLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBadge(String familyName, int level) {
        setText(familyName);
        Drawable icon = FamilyManager.getLevelDrawable(level, getContext());
        // Intrinsic bounds size the icon to the drawable's own size; a null icon leaves the left
        // side empty.
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // setBadge always ends visible, and nothing here hides the view again.
        setVisibility(VISIBLE);
    }
}
