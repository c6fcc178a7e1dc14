// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.n;

/** A lazily evaluated sequence. */
public interface a_2<T> extends kotlin.sequences.Sequence<T> {
}
