/*
 * Draws a filled triangle of fixed pixel size, used as the card's arrow; its color, size,
 * direction and shape come from XML attributes or the defaults.
 */
package com.zenvidor.hongyan.android.function.infocard;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenvidor.hongyan.android.R;

public class TriangleView extends View {


    /**
     *  颜色
     */
    private int color = Color.BLACK;

    /**
     *  宽度
     */
    private int width = 50;

    /**
     * 高度
     */
    private int height = 50;

    /**
     * 方向
     * 0 : 向上
     * 1 : 向下
     */
    private int orientation = 0;


    /**
     * 形状
     * 0 : 正三角形
     * 1 : 直角三角形
     */
    private int shape = 0;

    /**
     * Paint and path are reused by every onDraw; the path is reset after each draw so shapes do
     * not pile up.
     */
    private Paint paint = new Paint();

    private Path path = new Path();


    /**
     * Keeps all defaults: black, 50 by 50 px, pointing up, shape 0.
     */
    public TriangleView(Context context) {
        super(context);
    }


    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Theme appTheme = context.getTheme();
        // Each attribute falls back to the field's current default, and dimensions are truncated
        // to whole pixels.
        TypedArray typedArray = appTheme.obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
        color = typedArray.getColor(0, color);
        width = (int)typedArray.getDimension(4, width);
        height = (int)typedArray.getDimension(3, height);
        orientation = typedArray.getInt(1, orientation);
        shape = typedArray.getInt(2, shape);
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        paint.setAntiAlias(true); //消除锯齿
        paint.setStyle(Paint.Style.FILL);

        // At 50 x 50, shape 0 with orientation 0 fills (0,50), (25,0), (50,50), apex up, and
        // orientation 1 fills (0,0), (25,50), (50,0), apex down. Shape 1 fills the right triangle
        // with corners (50,50), (50,0), (0,0).
        switch (shape) {
            case 0 :
                int centerX = width / 2;
                int topY = orientation == 0 ? 0 : height;
                int rightBottomX = width;
                int rightBottomY = orientation == 0 ? height : 0;
                switch (orientation) {
                    case 0 :
                        path.moveTo(0, height);
                        path.lineTo(centerX, topY);
                        path.lineTo(rightBottomX, rightBottomY);
                        break;
                    case 1 :
                        path.moveTo(0, 0);
                        path.lineTo(centerX, topY);
                        path.lineTo(rightBottomX, rightBottomY);
                        break;
                }
                break;
            case 1 :
                switch (orientation) {
                    case 0 :
                        path.moveTo(width, height);
                        path.lineTo(width, 0);
                        path.lineTo(0, 0);
                        break;
                    case 1 :
                        path.moveTo(width, 0);
                        path.lineTo(width, height);
                        path.lineTo(0, 0);
                        break;
                }
                break;
        }

        // A shape or orientation other than 0 or 1 adds no points, so nothing visible is drawn.
        path.close();

        canvas.drawPath(path,paint);

        path.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored: the view always measures to its width and height fields,
        // which BaseCardPopup reads for the arrow offset.
        setMeasuredDimension(width, height);
    }
}
