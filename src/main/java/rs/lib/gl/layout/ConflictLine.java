package rs.lib.gl.layout;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** The screen y where the landscape makes HUD text hard to read; -1 when there is none. */
public class ConflictLine {
    public final Signal<Event> onChange = new Signal<>();
    private int y = -1;

    public void update(int value) {
        // Dispatches only on a real change, so update(-1) at first sends nothing.
        if (y == value) return;
        y = value;
        onChange.dispatch(new Event("change"));
    }

    public int getY() {
        return y;
    }
}
