/*
 * Stacks three children in a FrameLayout in drawing order: a round avatar inset on every side, a
 * frame image stretched over the whole view, and a VIP badge pinned to the bottom-end corner on
 * top. The avatar starts with a default picture, and the frame and badge start hidden until
 * setBorder and setIsVip turn them on.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvidor.hongyan.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar with an optional VIP mark at its lower right and an optional star frame around
 * it. Frame type 0 is a user's star frame, type 1 a beauty's; a level below 0 shows no frame.
 */
public class HeaderView extends FrameLayout {

    private CircleImageView avatarView;
    private ImageView frameView;
    private ImageView vipView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Four dp in pixels, e.g. 8 px at density 2.0, which leaves a ring between the avatar and
        // the view edge where the frame image shows.
        int inset = (int) (getResources().getDisplayMetrics().density * 4);
        avatarView = new CircleImageView(context);
        avatarView.setImageResource(R.drawable.default_header);
        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarParams.setMargins(inset, inset, inset, inset);
        addView(avatarView, avatarParams);

        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setVisibility(View.GONE);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        vipView = new ImageView(context);
        vipView.setImageResource(R.drawable.ic_header_vip);
        vipView.setVisibility(View.GONE);
        addView(vipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    public void setHeaderUrl(String url) {
        // With no URL, or while the shared ImageLoader is not initialised, the default picture is
        // set, which also replaces a picture loaded from an earlier URL.
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            avatarView.setImageResource(R.drawable.default_header);
            return;
        }
        ImageLoader.getInstance().displayImage(url, avatarView);
    }

    public void setIsVip(boolean isVip) {
        vipView.setVisibility(isVip ? View.VISIBLE : View.GONE);
    }

    /** type 0: user star frame, 1: beauty star frame; level below 0: no frame. */
    public void setBorder(int type, int level) {
        // A negative type also hides the frame, not only a negative level.
        if (level < 0 || type < 0) {
            frameView.setVisibility(View.GONE);
            return;
        }
        // Only type 1 picks the beauty frame; any other non-negative type, e.g. 2, gets the user
        // frame, and the level only decides whether a frame shows at all.
        frameView.setImageResource(type == 1 ? R.drawable.bg_header_frame_beauty : R.drawable.bg_header_frame_user);
        frameView.setVisibility(View.VISIBLE);
    }

    public void setFrame(int type, int level) {
        setBorder(type, level);
    }
}
