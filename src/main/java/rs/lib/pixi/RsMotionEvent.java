package rs.lib.pixi;

import android.view.MotionEvent;

import lib.core.display.TouchEvent;

/** A touch as a display object receives it; handled marks that a control took it. */
public class RsMotionEvent extends TouchEvent {
    /**
     * Starts false; the control that takes the touch sets it.
     */
    public boolean handled;

    public RsMotionEvent(MotionEvent motionEvent, long time) {
        super(motionEvent, time);
    }

    public boolean isDown() { return getAction() == MotionEvent.ACTION_DOWN; }
    public boolean isMove() { return getAction() == MotionEvent.ACTION_MOVE; }
    public boolean isUp() {
        // ACTION_CANCEL counts as up, so a cancelled gesture also reaches isUp and isTouchEnd.
        return getAction() == MotionEvent.ACTION_UP || getAction() == MotionEvent.ACTION_CANCEL;
    }
    public boolean isTouchBegan() { return isDown(); }
    public boolean isTouchMove() { return isMove(); }
    public boolean isTouchEnd() { return isUp(); }
}
