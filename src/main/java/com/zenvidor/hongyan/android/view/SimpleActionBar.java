package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * The screens' title bar: a back button on the left, a centred title, menu items (texts or icons)
 * on the right and a thin divider at the bottom. Menu items keep the ids they are added with, so
 * the menu click listener tells them apart by View.getId().
 */
public class SimpleActionBar extends RelativeLayout {

    private static final float DEFAULT_TITLE_SIZE = 18;
    private static final int DEFAULT_TITLE_COLOR = Color.parseColor("#333333");

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout menuLayout;
    private View divider;
    private View.OnClickListener menuItemClickListener;
    private int menuItemPaddingLeft;

    public SimpleActionBar(Context context) {
        this(context, null);
    }

    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = dp(12);
        menuItemPaddingLeft = padding;
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        backButton = new ImageView(context);
        backButton.setId(R.id.back_icon);
        backButton.setPadding(padding, 0, padding, 0);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, backParams);
        // Without a listener of its own, the back button closes the screen it sits in.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setId(R.id.title_text);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, menuParams);

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);

        resetStyle();
    }

    /** A bar not given an exact height is title_bar_height tall (its children fill its height). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.title_bar_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** Title size in sp. */
    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public void setBackIcon(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    /** Back to the default title look and back icon; the background is left as it is. */
    public void resetStyle() {
        titleView.setTextColor(DEFAULT_TITLE_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TITLE_SIZE);
        backButton.setImageResource(R.drawable.ic_black_back_arrow);
        backButton.setVisibility(View.VISIBLE);
    }

    public void applyDefaultStyle() {
        resetStyle();
    }

    public void setupDefaultStyle() {
        resetStyle();
    }

    /** Empties the menu so that items can be added anew. */
    public void resetMenu() {
        menuLayout.removeAllViews();
    }

    public void initMenuItem() {
        resetMenu();
    }

    public void setupMenuItem() {
        resetMenu();
    }

    /** Left padding of the menu items added from now on, in px. */
    public void setMenuItemPaddingLeft(int paddingLeft) {
        menuItemPaddingLeft = paddingLeft;
    }

    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        menuItemClickListener = listener;
    }

    public void addMenuItem(int iconResId, int id) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(iconResId);
        item.setScaleType(ImageView.ScaleType.CENTER);
        addItem(item, id);
    }

    public void addMenuItem(String text, int id) {
        addMenuItem(text, id, R.color.primary_text_color);
    }

    /** A text item in the colour of the given colour resource. */
    public void addMenuItem(String text, int id, int colorResId) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getResources().getColorStateList(colorResId));
        addItem(item, id);
    }

    public void addMenuText(String text, int id, int colorResId) {
        addMenuItem(text, id, colorResId);
    }

    /** Removes the menu item at the given position (items count from the left). */
    public void removeMenuItem(int index) {
        if (index >= 0 && index < menuLayout.getChildCount()) {
            menuLayout.removeViewAt(index);
        }
    }

    /** Removes the menu items from the given position on. */
    public void clearMenu(int fromIndex) {
        while (menuLayout.getChildCount() > Math.max(fromIndex, 0)) {
            menuLayout.removeViewAt(menuLayout.getChildCount() - 1);
        }
    }

    private void addItem(View item, int id) {
        item.setId(id);
        item.setPadding(menuItemPaddingLeft, 0, dp(12), 0);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onClick(v);
                }
            }
        });
        menuLayout.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
