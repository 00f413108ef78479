package yo.lib.model.location.moment;

import java.util.Calendar;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.DateFactory;
import rs.lib.mp.time.GregorianDate;
import rs.lib.mp.time.TimeUtil;

/** The local date of a moment; onChange fires when the date changes. */
public class MomentDay {
    public static final int EASTER = 4;
    public final Signal<Event> onChange = new Signal<>();
    /**
     * MIN_VALUE is no real day, so the first update always fires onChange.
     */
    private long dayNumber = Long.MIN_VALUE;
    private long localTime;

    void update(long localTime) {
        this.localTime = localTime;
        // floorDiv puts times before 1970 on the day before: -1 ms is day -1, not day 0.
        long d = Math.floorDiv(localTime, 86400000L);
        if (d == dayNumber) return;
        dayNumber = d;
        onChange.dispatch(new Event("change"));
    }

    /** Whether the day is near a notable date; EASTER is the week around Western Easter. */
    public boolean isNotableDate(int id) {
        if (id != EASTER) return false;
        GregorianDate date = DateFactory.create();
        date.setTimeInMillis(localTime);
        int year = date.get(Calendar.YEAR);
        GregorianDate easter = easter(year);
        long days = TimeUtil.getDeltaDays(localTime, easter.getTimeInMillis());
        // Within three days either side of Easter Sunday.
        return days >= -3 && days <= 3;
    }

    /** Western Easter Sunday (the anonymous Gregorian computus). */
    static GregorianDate easter(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
        // month is 3 or 4. For 2024: h = 4 and l = 5, so 123 / 31 = 3 and 123 % 31 + 1 = 31,
        // giving March 31.
        int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
        GregorianDate date = DateFactory.create();
        // Clears every field, so only the date set next counts.
        date.clear();
        // Calendar months are 0-based.
        date.set(y, month - 1, day);
        return date;
    }
}
