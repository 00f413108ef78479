package rs.lib.mp.event;

/** A change event: its data is the delta that says what changed. */
public class DeltaEvent extends DataEvent {
    public DeltaEvent(Object delta) {
        super("change", delta);
    }

    public Object getDelta() {
        return data;
    }
}
