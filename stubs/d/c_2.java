// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d;

/** Kotlin's null-pointer error. */
public class c_2 extends kotlin.KotlinNullPointerException {
}
