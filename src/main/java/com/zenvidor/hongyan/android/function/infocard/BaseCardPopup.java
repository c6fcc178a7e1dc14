/*
 * Shows a floating info card whose rows are card modules rendered by a RecyclerView inside a
 * PopupWindow, with a small triangle pointing at an anchor view. Subclasses supply the width and
 * span count and add modules in their constructors. Callers then call build() to hand the modules
 * to the adapter, and showAsDropDown() to place the card. Placement measures the content at
 * natural size and puts the card either below the anchor with the top arrow or above it with the
 * bottom arrow. It then shows the window and, after layout, shifts the arrow sideways and updates.
 * A string-keyed extras map stores values that anything holding the popup can read back.
 */
package com.zenvidor.hongyan.android.function.infocard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.infocard.module.CardModule;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCardPopup extends PopupWindow {

    private LinearLayout container;

    private TriangleView topTriangle;

    private TriangleView bottomTriangle;

    private RecyclerView recyclerView;

    private CardAdapter adapter;

    /**
     * Assigned before initViews runs, so a subclass's getPopupWidth can already call getContext()
     * from inside the super constructor.
     */
    private Context context;

    private List<CardModule> modules;

    private Map<String, Object> extras;



    /**
     * initViews calls the abstract getSpanCount and getPopupWidth before any subclass constructor
     * body runs, so overrides must not depend on subclass fields.
     */
    public BaseCardPopup (Context context) {
        super(context);

        this.context = context;
        modules = new ArrayList<>();
        adapter = new CardAdapter(context);
        extras = new HashMap<>();

        initViews();

    }



    private void applyModules() {
        adapter.addModules(modules);
    }

    private void initViews() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_info_card_base, null);
        container = (LinearLayout)view.findViewById(R.id.ll_container);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_card);
        topTriangle = (TriangleView)view.findViewById(R.id.triangleView_top);
        bottomTriangle = (TriangleView)view.findViewById(R.id.triangleView_bottom);


        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Below API 23 the height wraps content, and width mode 0 leaves the width to the setWidth
        // call below.
        if (Build.VERSION.SDK_INT < 23) {
            setWindowLayoutMode(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setContentView(view);
        setWidth(getPopupWidth());

        setOutsideTouchable(true);
        // ACTION_OUTSIDE dismisses the popup and consumes the event; returning false for every
        // other event lets it reach the card's views.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public abstract int getPopupWidth();

    public abstract int getSpanCount();

    public Context getContext() {
        return context;
    }

    /**
     * Appends every collected module to the adapter; the adapter appends rather than replaces, so
     * calling build twice lists each module twice.
     */
    public BaseCardPopup build() {
        applyModules();
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void notifyDataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Always goes through showAtAnchor, which places the window with showAtLocation instead of
     * PopupWindow's own drop-down placement.
     */
    public void showAsDropDown(View anchor) {
        showAtAnchor(anchor);
    }

    public void showAtLocation(View anchor, int gravity, int x, int y) {
        super.showAtLocation(anchor, gravity, x, y);
    }

    private void showAtAnchor(View anchor) {

        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        final int left = location[0];
        final int top = location[1];
        final int right = left + anchor.getWidth();
        final int bottom = top + anchor.getHeight();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int windowWidth = defaultDisplay.getWidth();
        final int windowHeight = defaultDisplay.getHeight();


        final int paddingLeft = container.getPaddingLeft();
        final int paddingRight = container.getPaddingRight();


        container.measure(width, height);
        recyclerView.measure(width, height);
        // Both specs are UNSPECIFIED, so these are natural sizes; the list's measured height is
        // then pinned through its layout params.
        int containerWidth = recyclerView.getMeasuredWidth();
        int containerHeight = recyclerView.getMeasuredHeight();
        topTriangle.measure(width, height);
        final int triangleWidth = topTriangle.getMeasuredWidth();
        final int triangleHeight = topTriangle.getMeasuredHeight();
        final int measureHeight = container.getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight) ;

        recyclerView.setLayoutParams(layoutParams);

        // The bottom arrow is used when the anchor's bottom plus the card's measured height
        // reaches the display height, e.g. 1700 + 300 >= 1920. computeOffset makes its own
        // above-or-below choice from DensityUtils.screenHeight.
        if (bottom + measureHeight >= windowHeight) {
            // 箭头向下
            topTriangle.setVisibility(View.GONE);
            bottomTriangle.setVisibility(View.VISIBLE);
            anchor.getHeight();
        } else {
            // 箭头向上
            topTriangle.setVisibility(View.VISIBLE);
            bottomTriangle.setVisibility(View.GONE);
        }

        // Posted so it runs after the shown content is laid out and its screen position is real.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                getContentView().getLocationOnScreen(location);
                // A wider anchor centers the arrow in the card; otherwise the arrow sits under the
                // anchor's center. For example, left 100, right 200, card x 100, padding 10 and
                // triangle 20 give 150 - 100 - 10 - 10 = 30.
                int x = location[0];

                // 获取容器宽度和 anchor宽度差值 计算箭头横向位置
                int offset = right - left > getPopupWidth() ?
                        getPopupWidth() / 2 - paddingLeft - triangleWidth / 2
                        : (left + right) / 2 - x - paddingLeft - triangleWidth / 2;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(offset, 0, 0, 0);
                if (bottom + measureHeight >= windowHeight) { // 箭头向下
                    bottomTriangle.setLayoutParams(layoutParams);
                } else {
                    topTriangle.setLayoutParams(layoutParams);
                }
                update();
            }
        });


        int[] offsetXY = computeOffset(anchor, container);
        showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, offsetXY[0], offsetXY[1]);

    }

    public BaseCardPopup addModule(CardModule module) {
        modules.add(module);
        return this;
    }

    /**
     * Removing first changes nothing: the new value replaces any earlier one for the key, as put
     * alone would.
     */
    public BaseCardPopup putExtra(String key, Object value) {
        if (extras.containsKey(key)) {
            extras.remove(key);
        }
        extras.put(key, value);
        return this;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }


    /**
     * x is always the anchor's left edge. y is the anchor's bottom, or the anchor's top minus the
     * card height when the space below the anchor is smaller than the card.
     */
    private int[] computeOffset(View anchor, View popupView) {

        int[] offsetXy = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int windowHeight = DensityUtils.screenHeight;
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        // For example, screen height 1920, anchor top 1500, anchor height 100 and card 400 leave
        // 320 px below, which is less than 400, so y = 1100.
        boolean reverse = windowHeight - location[1] - anchorHeight < popupHeight;
        if (reverse) {
            offsetXy[0] = location[0];
            offsetXy[1] = location[1] - popupHeight;
        } else {
            offsetXy[0] = location[0];
            offsetXy[1] = location[1] + anchorHeight;
        }
        return offsetXy;
    }
}
