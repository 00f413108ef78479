package rs.lib.gl.ui;

import rs.lib.mp.event.Event;

/** A swipe start; isToggle when the swipe goes away from the current index. */
public class SwipeEvent extends Event {
    /**
     * False when the swipe starts at the first or last index and heads off the end.
     */
    public final boolean isToggle;

    public SwipeEvent(boolean isToggle) {
        super("swipe");
        this.isToggle = isToggle;
    }
}
