/*
 * Static forwarders to l, s and k, each passing its arguments through and returning the callee's
 * result.
 */
package d.i;

import java.util.List;

public final class i extends s {
    public static <T> int a(Iterable<? extends T> iterable, int index) {
        return l.a(iterable, index);
    }

    public static <T> T a(Iterable<? extends T> iterable) {
        return s.a(iterable);
    }

    public static <T> List<T> a() {
        return k.a();
    }

    public static <T> List<T> b(Iterable<? extends T> iterable) {
        return s.b(iterable);
    }

    public static void b() {
        k.b();
        // If k.b() returns, throw null raises a NullPointerException, so b never completes
        // normally.
        throw null;
    }

    public static <T> T c(List<? extends T> list) {
        return s.c(list);
    }

    public static <T> T d(List<? extends T> list) {
        return s.d(list);
    }
}
