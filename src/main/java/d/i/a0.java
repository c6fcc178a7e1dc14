/*
 * Forwards the varargs elements to c0.a and returns the Set it gives back.
 */
package d.i;

import java.util.Set;

public final class a0 extends d0 {
    public static <T> Set<T> a(T... elements) {
        return c0.a(elements);
    }
}
