// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.o;

/** Base of the string helpers. */
public class o extends m {
}
