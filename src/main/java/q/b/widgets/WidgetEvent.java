package q.b.widgets;

import rs.lib.mp.event.Event;

/** A widget's active state changed. */
public class WidgetEvent extends Event {
    public final Widget item;

    public WidgetEvent(Widget item) {
        // The item is the widget whose active state changed.
        super("activeChange");
        this.item = item;
    }
}
