// NineOldAndroids' ObjectAnimator under its short name (b.h.a.h), handing on to the served
// com.nineoldandroids:library 2.4.0 (whose ObjectAnimator is final, so this wraps one). Members
// as the app calls them: a(target, property, values) ofFloat, c_5(ms) setDuration,
// a(count) setRepeatCount, b(mode) setRepeatMode, a(listener) addListener, e() start.
package b.h.a;

import com.nineoldandroids.animation.ObjectAnimator;

public class h {

    private final ObjectAnimator animator;

    private h(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static h a(Object target, String propertyName, float... values) {
        return new h(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public h c_5(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    public void b(int repeatMode) {
        animator.setRepeatMode(repeatMode);
    }

    public void a(b_2 listener) {
        animator.addListener(listener.asListener());
    }

    public void e() {
        animator.start();
    }
}
