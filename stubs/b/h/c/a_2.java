// NineOldAndroids' ViewHelper under its short name (b.h.c.a_2), handing on to the served
// com.nineoldandroids:library 2.4.0: a(view, y) sets the view's vertical translation.
package b.h.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class a_2 {

    public static void a(View view, float translationY) {
        ViewHelper.setTranslationY(view, translationY);
    }
}
