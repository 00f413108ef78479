package q.b.widgets;

import rs.lib.gl.ui.Control;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** A seasonal widget of the event box; it shows only while active and tells when that changes. */
public abstract class Widget extends Control {
    public final Signal<Event> onActiveChange = new Signal<>();

    public abstract boolean isActive();

    /**
     * Does nothing by default; subclasses override it.
     */
    public void start() {
    }
}
