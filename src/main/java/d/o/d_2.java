/*
 * Static forwarders: each method hands its arguments unchanged to the same-named method of m, l or
 * i and returns that result.
 */
package d.o;

import java.io.IOException;

public final class d_2 extends o {
    public static int a(CharSequence charSequence, char c, int i, boolean z, int i2, Object obj) {
        return m.a(charSequence, c, i, z, i2, obj);
    }

    public static String a(String str, String str2, String str3, boolean z, int i, Object obj) {
        return l.a(str, str2, str3, z, i, obj);
    }

    /**
     * Declares IOException, so a checked failure from i.a reaches the caller unchanged.
     */
    public static <T> void a(Appendable appendable, T t, d.l.a.b_2<? super T, ? extends CharSequence> transform) throws IOException {
        i.a(appendable, t, transform);
    }

    public static boolean a(CharSequence charSequence, CharSequence charSequence2, boolean z, int i, Object obj) {
        return m.a(charSequence, charSequence2, z, i, obj);
    }

    public static boolean a(String str, String str2, boolean z, int i, Object obj) {
        return l.a(str, str2, z, i, obj);
    }

    public static boolean b(String str, String str2, boolean z) {
        return l.b(str, str2, z);
    }

    public static boolean b(String str, String str2, boolean z, int i, Object obj) {
        return l.b(str, str2, z, i, obj);
    }
}
