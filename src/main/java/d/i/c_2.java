/*
 * Static forwarders: each method hands its arguments unchanged to the same-named method of g_2 or
 * f_2 and returns that result.
 */
package d.i;

import java.util.List;

public final class c_2 extends g_2 {
    public static char a(char[] chars) {
        return g_2.a(chars);
    }

    public static List<Byte> a(byte[] bytes, d.m.c_2 range) {
        return g_2.a(bytes, range);
    }

    public static <T> List<T> a(T[] array) {
        return f_2.a(array);
    }

    public static <T> T b(T[] array) {
        return g_2.b(array);
    }
}
