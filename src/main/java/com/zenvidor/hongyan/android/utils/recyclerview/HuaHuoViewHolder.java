/*
 * Adds chainable helpers to DevkitViewHolder that find a child view by id. They load an image URL
 * through the shared ImageLoader, set text that also controls visibility, or set a background, and
 * each returns the holder for chaining.
 */
package com.zenvidor.hongyan.android.utils.recyclerview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.renrerel.devkit.recyclerview.holder.DevkitViewHolder;

public class HuaHuoViewHolder extends DevkitViewHolder{
    public HuaHuoViewHolder(View itemView) {
        super(itemView);
    }

    public HuaHuoViewHolder setImageUrl(int viewId, String url) {
        // The view with viewId must be an ImageView, or the cast throws.
        ImageView imageView = (ImageView) this.getView(viewId);
        ImageLoader.getInstance().displayImage(url, imageView);
        return this;
    }

    public HuaHuoViewHolder setText2(int viewId, CharSequence text) {
        TextView textView = (TextView) this.getView(viewId);
        // Null or empty text hides the view with GONE, so it takes no space. Any other text forces
        // VISIBLE, which undoes an earlier hide when a recycled holder is bound again.
        if (text == null || text.length() <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    public HuaHuoViewHolder setBackground2(int viewId, Drawable background) {
        View view = this.getView(viewId);
        view.setBackground(background);
        return this;
    }
}
