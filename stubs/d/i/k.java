// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Empty-list and index-overflow helpers. */
public class k {
    public static <T> List<T> a() {
        return CollectionsKt.emptyList();
    }

    /** Always throws. */
    public static void b() {
        CollectionsKt.throwIndexOverflow();
    }
}
