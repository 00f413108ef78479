package rs.lib.util;

/** Null-safe string comparison (two nulls are equal). */
public class StringUtil {
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return equal(a, b);
    }
}
