// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.l.a;

/** A function of one argument. */
public interface b_2<P, R> extends kotlin.jvm.functions.Function1<P, R> {
}
