package q.b.widgets;

import rs.lib.mp.event.Event;

/** A widget's active state changed. */
public class StationItemEvent extends Event {
    public final StationItem item;

    public StationItemEvent(StationItem item) {
        super("activeChange");
        this.item = item;
    }
}
