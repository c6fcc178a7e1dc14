// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.o;

import kotlin.text.StringsKt;

/** String helpers taking a default mask: bit 2 ignoreCase false (bit 4 for the three-argument forms). */
public class l extends i {
    /** replace with the default ignoreCase false when the mask's bit 4 is set. */
    public static String a(String str, String oldValue, String newValue, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.replace(str, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }

    /** startsWith with the default ignoreCase false when the mask's bit 2 is set. */
    public static boolean a(String str, String prefix, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.startsWith(str, prefix, (mask & 2) == 0 && ignoreCase);
    }

    public static boolean b(String str, String other, boolean ignoreCase) {
        return StringsKt.equals(str, other, ignoreCase);
    }

    /** equals with the default ignoreCase false when the mask's bit 2 is set. */
    public static boolean b(String str, String other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.equals(str, other, (mask & 2) == 0 && ignoreCase);
    }
}
