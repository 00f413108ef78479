package core.lib.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** The stage's frame clock: the renderer calls tick once a frame, listeners read deltaMs. */
public class Ticker {
    public final Signal<Event> onTick = new Signal<>();
    public long deltaMs;
    private long lastMs = -1;

    public void tick(long nowMs) {
        // The first tick reports 0, and later ticks report the gap: ticks at 1000 and 1016 give
        // 16.
        deltaMs = lastMs < 0 ? 0 : nowMs - lastMs;
        lastMs = nowMs;
        onTick.dispatch(new Event("tick"));
    }

    public Signal<Event> getOnTick() {
        return onTick;
    }
}
