// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.n;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Sequence operations. */
public class g_2 {
    public static <T, R> a_2<R> a(a_2<? extends T> sequence, d.l.a.b_2<? super T, ? extends R> transform) {
        Sequence<R> mapped = SequencesKt.map(sequence, transform);
        return mapped::iterator;
    }

    /**
     * joinToString with the defaults that the mask's bits ask for: 1 separator ", ", 2 prefix "",
     * 4 postfix "", 8 limit -1, 16 truncated "...", 32 no transform.
     */
    @SuppressWarnings("unchecked")
    public static String a(a_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, d.l.a.b_2 transform, int mask, Object unused) {
        return SequencesKt.joinToString(sequence,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
