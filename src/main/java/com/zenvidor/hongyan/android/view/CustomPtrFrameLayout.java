/*
 * Sets up a PtrFrameLayout in every constructor. It uses a CustomPtrHeader as both its header view
 * and its UI handler, with a resistance of 3 and a 1000 ms close duration. setRefreshStatu
 * forwards the success or failure state to that header.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CustomPtrFrameLayout extends PtrFrameLayout {

    private CustomPtrHeader header;
    private LinearLayout container;

    public CustomPtrFrameLayout(Context context) {
        super(context);
        initView();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        //刷新Header
        header = new CustomPtrHeader(getContext());
        setHeaderView(header);
        // Registering the header as a handler is what sends it the prepare, begin, complete and
        // position callbacks.
        addPtrUIHandler(header);
        //阻力系数
        setResistance(3f);
        //回弹关闭时长
        setDurationToClose(1000);
    }

    public View getContainer() {
        return container;
    }

    public CustomPtrHeader getCustomPtrHeader() {
        return header;
    }

    public void setRefreshStatu(boolean b) {
        if (header != null) {
            header.setRefreshStatu(b);
        }
    }
}
