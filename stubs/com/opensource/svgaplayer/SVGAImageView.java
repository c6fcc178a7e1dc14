// Stand-in for the SVGA animation player's view (com.opensource.svgaplayer, not served): a plain
// ImageView. It renders no animation; b() (start) and c() (stop) only record the state.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the animation of the SVGADrawable set (nothing is drawn by this stand-in). */
    public void b() {
        animating = getDrawable() instanceof SVGADrawable;
    }

    /** Stops the animation. */
    public void c() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
