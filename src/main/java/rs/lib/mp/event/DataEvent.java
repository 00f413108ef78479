/*
 * An event with one untyped payload; the one-argument constructor leaves the type null, as a plain
 * Event() does.
 */
package rs.lib.mp.event;

/** An event carrying one value. */
public class DataEvent extends Event {
    public Object data;

    public DataEvent(Object data) {
        this(null, data);
    }

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }
}
