// NineOldAndroids' AnimatorListenerAdapter under its short name (b.h.a.b_2), on the served
// com.nineoldandroids:library 2.4.0: a(start), b(cancel), c(repeat), d(end), each empty unless
// overridden.
package b.h.a;

import com.nineoldandroids.animation.Animator;

public abstract class b_2 {

    public void a(a_2 animation) {
    }

    public void b(a_2 animation) {
    }

    public void c(a_2 animation) {
    }

    public void d(a_2 animation) {
    }

    Animator.AnimatorListener asListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                a(new a_2(animation));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                d(new a_2(animation));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                b(new a_2(animation));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                c(new a_2(animation));
            }
        };
    }
}
