// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Array-to-list helpers. */
public class f_2 {
    public static <T> List<T> a(T[] array) {
        return ArraysKt.asList(array);
    }
}
