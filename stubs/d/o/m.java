// Stand-in for a shortened Kotlin standard library class that the d.* files extend or call;
// hands on to the served kotlin-stdlib.
package d.o;

import kotlin.text.StringsKt;

/** CharSequence helpers taking a default mask. */
public class m extends l {
    /** indexOf; mask bit 2 gives startIndex 0, bit 4 ignoreCase false. */
    public static int a(CharSequence charSequence, char c, int startIndex, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.indexOf(charSequence, c, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    /** contains; mask bit 2 gives ignoreCase false. */
    public static boolean a(CharSequence charSequence, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(charSequence, other, (mask & 2) == 0 && ignoreCase);
    }
}
