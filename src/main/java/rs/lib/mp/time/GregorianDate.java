package rs.lib.mp.time;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** A calendar date on UTC fields, for local times given in ms. */
public class GregorianDate extends GregorianCalendar {
    public GregorianDate() {
        // UTC fields, so local times given in ms read back without a zone shift.
        super(TimeZone.getTimeZone("UTC"));
    }
}
