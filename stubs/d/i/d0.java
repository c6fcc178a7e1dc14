// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.i;

/** Base of the set helpers. */
public class d0 {
}
