/*
 * Event that wraps one Android motion event with a timestamp; the getters read the action, x and y
 * straight from it.
 */
package lib.core.display;

import android.view.MotionEvent;

import rs.lib.mp.event.Event;

/** A touch on the surface: the Android motion event and when it came. */
public class TouchEvent extends Event {
    private final MotionEvent motionEvent;
    public final long time;

    public TouchEvent(MotionEvent motionEvent, long time) {
        super("touch");
        this.motionEvent = motionEvent;
        this.time = time;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public int getAction() {
        // Masking drops the pointer index bits, so a second finger's down reads as
        // ACTION_POINTER_DOWN.
        return motionEvent.getActionMasked();
    }

    public float getX() {
        return motionEvent.getX();
    }

    public float getY() {
        return motionEvent.getY();
    }
}
