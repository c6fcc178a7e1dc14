/*
 * Null-check and equality helpers that throw exceptions whose stack traces start outside this
 * class. a(Object, String) throws IllegalStateException, and b(Object, String) throws
 * IllegalArgumentException naming a class and method read from the current thread's stack; a()
 * throws a d.c_2. Every thrown exception first passes through a(T), which strips this class's
 * frames.
 */
package d.l.b;

import java.util.Arrays;

public class d_2 {
    private d_2() {
    }

    public static void a() {
        d.c_2 error = new d.c_2();
        a(error);
        throw error;
    }

    public static void b(Object obj, String str) {
        if (obj == null) {
            a(str);
            // Not reached, since a(String) always throws.
            throw null;
        }
    }

    public static void a(Object obj, String str) {
        if (obj == null) {
            IllegalStateException illegalStateException = new IllegalStateException(str + " must not be null");
            a(illegalStateException);
            throw illegalStateException;
        }
    }

    private static void a(String str) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + str);
        a(illegalArgumentException);
        throw illegalArgumentException;
    }

    public static boolean a(Object obj, Object obj2) {
        // Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
        // obj's equals decides.
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    private static <T extends Throwable> T a(T t) {
        a(t, d_2.class.getName());
        return t;
    }

    // Drops the stack frames up to and including the last one from the given class
    static <T extends Throwable> T a(T t, String str) {
        StackTraceElement[] stackTrace = t.getStackTrace();
        int length = stackTrace.length;
        // i stays -1 when no frame matches, so the whole trace is kept; frames [d_2, d_2, Caller]
        // give i = 1 and keep only Caller.
        int i = -1;
        for (int i2 = 0; i2 < length; i2++) {
            if (str.equals(stackTrace[i2].getClassName())) {
                i = i2;
            }
        }
        t.setStackTrace(Arrays.copyOfRange(stackTrace, i + 1, length));
        return t;
    }
}
