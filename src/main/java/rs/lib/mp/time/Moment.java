package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A moment shown by the app: a UTC time and the location's time zone (hours east of UTC). A live
 * moment follows now; onChange fires on every change.
 */
public class Moment {
    public final Signal<Event> onChange = new Signal<>();
    /**
     * Captured at creation and used only once the moment stops being live.
     */
    private long timeMs = TimeUtil.getNow();
    private float timeZone;
    private boolean live = true;

    public boolean isLive() { return live; }
    public float getTimeZone() { return timeZone; }

    public long getTimeMs() {
        // A live moment reads the clock on every call, so two calls may differ.
        return live ? TimeUtil.getNow() : timeMs;
    }

    /** The moment's wall-clock time at the location, in ms. */
    public long getLocalTime() {
        // E.g. timeZone 5.5 adds 19800000 ms.
        return getTimeMs() + (long) (timeZone * 3600000);
    }

    public void setTimeMs(long value) {
        // A live moment always changes here, even to the same ms, because it stops being live.
        if (!live && timeMs == value) return;
        live = false;
        timeMs = value;
        onChange.dispatch(new Event("change"));
    }

    public void setLive() {
        if (live) return;
        live = true;
        onChange.dispatch(new Event("change"));
    }

    public void setTimeZone(float value) {
        if (timeZone == value) return;
        timeZone = value;
        onChange.dispatch(new Event("change"));
    }

    public void assign(Moment m) {
        // Copies all three fields together and fires one change event, not one per field.
        if (live == m.live && timeMs == m.timeMs && timeZone == m.timeZone) return;
        live = m.live;
        timeMs = m.timeMs;
        timeZone = m.timeZone;
        onChange.dispatch(new Event("change"));
    }
}
