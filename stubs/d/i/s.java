// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Iterable and list helpers. */
public class s extends l {
    public static <T> T a(Iterable<? extends T> iterable) {
        return CollectionsKt.first(iterable);
    }

    public static <T> List<T> b(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> T c(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    public static <T> T d(List<? extends T> list) {
        return CollectionsKt.last(list);
    }
}
