// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Set helpers. */
public class c0 extends d0 {
    @SafeVarargs
    public static <T> Set<T> a(T... elements) {
        return SetsKt.setOf(elements);
    }
}
