// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Array helpers. */
public class g_2 extends f_2 {
    /** The only element; throws when there is not exactly one. */
    public static char a(char[] chars) {
        return ArraysKt.single(chars);
    }

    public static List<Byte> a(byte[] bytes, d.m.c_2 range) {
        return ArraysKt.slice(bytes, range.toIntRange());
    }

    /** The only element, or null when there is not exactly one. */
    public static <T> T b(T[] array) {
        return ArraysKt.singleOrNull(array);
    }
}
