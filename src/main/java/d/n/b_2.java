/*
 * Static forwarders: both methods hand every argument unchanged to g_2's same-named method and
 * return its result, one typed a_2<R>, the other a String.
 */
package d.n;

public final class b_2 extends g_2 {
    public static <T, R> a_2<R> a(a_2<? extends T> sequence, d.l.a.b_2<? super T, ? extends R> transform) {
        return g_2.a(sequence, transform);
    }

    public static String a(a_2 sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, d.l.a.b_2 transform, int i2, Object obj) {
        return g_2.a(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, transform, i2, obj);
    }
}
