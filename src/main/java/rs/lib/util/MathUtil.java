package rs.lib.util;

public class MathUtil {
    /** Maps v from [a1, a2] onto [b1, b2], clamped to the ends. */
    public static float map(float v, float a1, float a2, float b1, float b2) {
        // Equal a1 and a2 give b1 below, b2 above, and NaN at v == a1.
        float f = (v - a1) / (a2 - a1);
        f = Math.max(0, Math.min(1, f));
        return b1 + (b2 - b1) * f;
    }
}
