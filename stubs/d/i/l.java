// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import kotlin.collections.CollectionsKt;

/** Iterable size helper. */
public class l extends k {
    /** The size of a collection, or the given default for other iterables. */
    public static <T> int a(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
