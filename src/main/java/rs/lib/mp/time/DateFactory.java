/*
 * Returns a fresh GregorianDate, a UTC calendar, on each call.
 */
package rs.lib.mp.time;

public class DateFactory {
    public static GregorianDate create() {
        return new GregorianDate();
    }
}
