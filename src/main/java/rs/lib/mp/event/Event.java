package rs.lib.mp.event;

/** The base event a signal carries. */
public class Event {
    public String type;
    public boolean consumed;

    public Event() {
        this(null);
    }

    public Event(String type) {
        this.type = type;
    }
}
