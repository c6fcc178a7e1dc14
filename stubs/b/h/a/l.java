// NineOldAndroids' ValueAnimator under its short name (b.h.a.l), handing on to the served
// com.nineoldandroids:library 2.4.0. Members as the app calls them: b(values) ofFloat,
// c(ms) setDuration, a(listener) addUpdateListener, a(target) setTarget, b() getAnimatedValue,
// e() start, a() cancel.
package b.h.a;

import com.nineoldandroids.animation.ValueAnimator;

public class l extends ValueAnimator {

    /** AnimatorUpdateListener: a(animation) is called on each frame. */
    public interface g_2 {
        void a(l animation);
    }

    public static l b(float... values) {
        l animator = new l();
        animator.setFloatValues(values);
        return animator;
    }

    public l c(long duration) {
        setDuration(duration);
        return this;
    }

    public void a(final g_2 listener) {
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(l.this);
            }
        });
    }

    public void a(Object target) {
        setTarget(target);
    }

    public Object b() {
        return getAnimatedValue();
    }

    public void e() {
        start();
    }

    public void a() {
        cancel();
    }
}
