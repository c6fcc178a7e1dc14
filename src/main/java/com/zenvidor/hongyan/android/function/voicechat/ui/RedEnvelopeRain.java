/*
 * Scrolls short banners across a RelativeLayout from right to left, one per envelope id, and drops
 * each banner once its animation ends. addEnvelope rejects an id that is still in marquees, builds
 * an EnvelopeMarquee that inflates and attaches its hidden view at once, then posts the animation
 * start to the container's message queue. The list marquees is shared between the outer class and
 * every marquee: entries join in addEnvelope and leave in the animator's end callback, which also
 * notifies listener and detaches the view. A tap on a banner calls
 * VoiceChatHelper.joinRoomWithCallback and hides the banner on success.
 */
package com.zenvidor.hongyan.android.function.voicechat.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeRain {

    private Context context;
    private RelativeLayout container;
    private int containerWidth;
    /**
     * Scroll speed in pixels per second, read from a dimension resource; the start methods divide
     * by it, so it must not be zero.
     */
    private int speedPx;
    /**
     * Id of a sibling view; when it is not 0, each banner is laid out below that view.
     */
    private int anchorId;
    /**
     * Marquees whose animator has not yet ended; used for the duplicate-id check and to decide
     * whether a new start is delayed.
     */
    private List<EnvelopeMarquee> marquees;
    /**
     * Called after a marquee's animation ends and before its view is removed from the container.
     */
    private RedEnvelopeRain.OnMarqueeRemovedListener listener;


    public interface OnMarqueeRemovedListener {
        void onMarqueeRemoved(View envelopeView, EnvelopeMarquee marquee);
    }


    public RedEnvelopeRain(Context context, RelativeLayout container, int anchorId) {
        this.context = context;
        this.container = container;
        this.container.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
        marquees = new ArrayList<>();
        this.anchorId = anchorId;
        speedPx = context.getResources().getDimensionPixelOffset(R.dimen.red_envelop_speed);
        // The width is known only after layout, so it is read in a posted runnable; until that
        // runs containerWidth is 0, and a marquee built earlier starts at x offset 0 with a
        // shorter path.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                containerWidth = container.getWidth();
            }
        });
    }

    /**
     * Ids are unique among live marquees: a repeat while the first is still scrolling returns with
     * no effect, but the same id is accepted again once its marquee has ended and left the list.
     */
    public void addEnvelope(String userName, String content, String redEnvelopeType, int voiceChatId, int envelopeId) {
        for (int i = 0; i < marquees.size(); i++) {
            if (marquees.get(i).envelopeId == envelopeId) {
                return;
            }
        }
        // Arguments map by position onto the constructor: content fills voice_length,
        // redEnvelopeType fills message and voiceChatId fills type.
        final EnvelopeMarquee marquee = new EnvelopeMarquee(context, container,
                containerWidth, userName, content, redEnvelopeType, voiceChatId, anchorId, envelopeId);
        // With nothing running, the banner starts on the next loop pass; otherwise it starts 200
        // ms later. The check runs before the add below, so the new marquee never counts itself.
        if (marquees.isEmpty()) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    marquee.startAnimation();
                }
            });
        } else {
            container.post(new Runnable() {
                @Override
                public void run() {
                    marquee.startAnimationDelayed(200);
                }
            });
        }
        marquees.add(marquee);
    }


    /**
     * One banner: its view is added to the parent at construction and stays invisible until its
     * animator starts.
     */
    public class EnvelopeMarquee implements View.OnClickListener {
        private Context context;
        private ViewGroup parent;
        private int width;
        private String nickname;
        private String message;
        private int type;
        private int envelopeId;
        private TextView contentView;
        private View rootView;

        public EnvelopeMarquee(Context context, RelativeLayout parent,
                               int width, String nickname, String voice_length,
                               String message, int type, int anchorId, int envelopeId) {
            this.envelopeId = envelopeId;
            this.context = context;
            this.parent = parent;
            this.width = width;
            // Nickname and message are cut to their first four characters; a 7-character nickname
            // keeps characters 0 to 3.
            if (nickname.length()>4){
                this.nickname = nickname.substring(0,4);
            }else {
                this.nickname = nickname;
            }
            if (message.length()>4){
                this.message = message.substring(0,4);
            }else {
                this.message = message;
            }
            this.type = type;
            // Inflated with a null root, so the layout params come from lp below and not from the
            // layout's own root attributes.
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_red_envelope_marquee, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            if (anchorId != 0) {
                lp.addRule(RelativeLayout.BELOW, anchorId);
            }
            this.parent.addView(rootView, lp);
            // Kept hidden until onAnimationStart, so the banner does not show at its laid-out
            // position before translationX applies, including during the 200 ms start delay.
            rootView.setVisibility(View.INVISIBLE);
            contentView = (TextView) rootView.findViewById(R.id.tv_rain_content);
            // The format string's three slots receive nickname, voice_length and message in that
            // order, and the result is parsed as HTML.
            contentView.setText(Html.fromHtml(
                    String.format(
                            context.getString(R.string.red_envelop_rain_text),
                            this.nickname,
                            voice_length,
                            this.message
                    )
            ));
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // type is passed as the room selector; on failure the banner keeps scrolling. On
            // success it is only hidden: it stays in marquees and attached until the animator's
            // end callback runs.
            VoiceChatHelper.joinRoomWithCallback(context, type, new VoiceChatHelper.JoinCallback() {
                @Override
                public void onSuccess() {
                    rootView.clearAnimation();
                    rootView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {

                }
            });
        }

        /**
         * Measuring with 0 specs (UNSPECIFIED) gives the banner's natural width. The three
         * keyframes are spread evenly over the duration, so the first half slides the banner from
         * the container's right edge to x 0 and the second half moves it fully off the left edge.
         * Duration is whole seconds by integer division: a 300 px banner plus a 1080 px container
         * at 100 px/s gives 13, animated for 13000 ms.
         */
        public void startAnimation() {
            rootView.measure(0, 0);
            int distance = -(rootView.getMeasuredWidth() + width);
            long duration = (rootView.getMeasuredWidth() + width) / speedPx;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    rootView,
                    "translationX",
                    width, 0, distance);
            animator.setDuration(duration * 1000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Leaving the list here lets the same envelope id be added again.
                    marquees.remove(EnvelopeMarquee.this);
                    if (listener != null) {
                        listener.onMarqueeRemoved(rootView, EnvelopeMarquee.this);
                    }
                    // Detaching after the listener call lets the listener still find the view in
                    // parent.
                    parent.removeView(rootView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

        /**
         * Same path and duration as startAnimation, but the animator waits delay ms first, and the
         * banner becomes visible only when that wait ends.
         */
        public void startAnimationDelayed(long delay) {
            rootView.measure(0, 0);
            int distance = -(rootView.getMeasuredWidth() + width);
            long duration = (rootView.getMeasuredWidth() + width) / speedPx;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    rootView,
                    "translationX",
                    width, 0, distance);
            animator.setDuration(duration * 1000).setStartDelay(delay);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same cleanup as startAnimation: leave the list, notify, then detach.
                    marquees.remove(EnvelopeMarquee.this);
                    if (listener != null) {
                        listener.onMarqueeRemoved(rootView, EnvelopeMarquee.this);
                    }
                    parent.removeView(rootView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }


    }


}
