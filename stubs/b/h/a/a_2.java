// NineOldAndroids' Animator as b_2's callbacks see it (b.h.a.a_2): the animator the event is
// about, from the served com.nineoldandroids:library 2.4.0.
package b.h.a;

import com.nineoldandroids.animation.Animator;

public class a_2 {

    private final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    public Animator getAnimator() {
        return animator;
    }
}
