package rs.lib.gl.ui;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.pixi.RsMotionEvent;

/**
 * Swipes a target between indexCount positions length apart: index i sits at position -i *
 * length. A drag past the touch slop starts a swipe (onSwipeStart), moves the position
 * (onPositionChange, clamped to the ends give or take the min and max offsets) and, on release,
 * settles at the nearer index, or the next one in the swipe's direction with inertia
 * (onSwipeEnd). State is 1 while swiping, else 0.
 */
public class SwipeController {
    public final Signal<Event> onSwipeStart = new Signal<>();
    public final Signal<Event> onPositionChange = new Signal<>();
    public final Signal<Event> onSwipeEnd = new Signal<>();
    public boolean inertia = true;
    private boolean vertical;
    private int index;
    private int indexCount = 1;
    private float length = 1;
    private float minOffset;
    private float maxOffset;
    private float position;
    private int state;
    private DisplayObject target;
    private float downCoord = Float.NaN;
    private float downPosition;
    private final EventListener<Event> motionListener = e -> onMotion((RsMotionEvent) e);

    public void setDirection(String value) { vertical = "vertical".equals(value); }

    public void setInitialIndex(int value) {
        index = value;
        // Uses the current length, so set the length first. For example, index 2 with length 300
        // gives -600.
        position = -index * length;
    }

    public void setIndexCount(int value) { indexCount = value; }

    public void setLength(float value) {
        // The position is not moved; update() puts it back on the index.
        length = value;
    }

    public float getLength() { return length; }
    public void setMinOffset(float value) { minOffset = value; }
    public void setMaxOffset(float value) { maxOffset = value; }
    public float getPosition() { return position; }
    public int getIndex() { return index; }
    public int getState() { return state; }

    public void attach(DisplayObject target) {
        detach();
        this.target = target;
        target.onMotion.add(motionListener);
    }

    public void detach() {
        if (target != null) target.onMotion.remove(motionListener);
        target = null;
        state = 0;
    }

    private void onMotion(RsMotionEvent e) {
        float coord = vertical ? e.getY() : e.getX();
        if (e.isDown()) {
            downCoord = coord;
            // The drag is measured from this touch point and start position.
            downPosition = position;
            return;
        }
        // A move or up without a recorded down is ignored.
        if (Float.isNaN(downCoord)) return;
        float delta = coord - downCoord;
        if (e.isMove()) {
            if (state == 0) {
                float slop = lib.core.Device.touchSlop;
                // Under the touch slop this is not yet a swipe, and the event is not consumed.
                if (Math.abs(delta) < slop) return;
                state = 1;
                // A positive drag, right or down, heads to the lower index. isToggle is true only
                // if that index exists.
                int towards = delta > 0 ? index - 1 : index + 1;
                onSwipeStart.dispatch(new SwipeEvent(towards >= 0 && towards < indexCount));
            }
            setPosition(downPosition + delta);
            // Consumed so nothing else acts on a drag that moves the swipe.
            e.consume();
            return;
        }
        if (e.isUp()) {
            downCoord = Float.NaN;
            if (state == 0) return;
            // Position in index units. For example, -450 with length 300 gives 1.5.
            float exact = -position / length;
            int next = Math.round(exact);
            // A drag over a quarter length picks the index in its direction. With length 300 and
            // exact 1.5, delta +100 gives 1 and delta -100 gives 2.
            if (inertia && Math.abs(delta) > length / 4) next = delta > 0 ? (int) Math.floor(exact) : (int) Math.ceil(exact);
            scrollToIndex(next);
        }
    }

    private void setPosition(float value) {
        // For example, indexCount 3, length 300 and minOffset 20 give min -620. max is maxOffset.
        float min = -(indexCount - 1) * length - minOffset;
        float max = maxOffset;
        value = Math.max(min, Math.min(max, value));
        if (position == value) return;
        position = value;
        onPositionChange.dispatch(new Event("position"));
    }

    /** Settles at an index and ends the swipe. */
    public void scrollToIndex(int value) {
        // Clamped to 0 through indexCount - 1.
        index = Math.max(0, Math.min(indexCount - 1, value));
        moveTo(-index * length);
    }

    /** Moves to a position and ends the swipe there. */
    public void moveTo(float value) {
        // Position listeners see state 1, and onSwipeEnd sees 0.
        if (state == 0) state = 1;
        position = value;
        onPositionChange.dispatch(new Event("position"));
        state = 0;
        onSwipeEnd.dispatch(new Event("swipeEnd"));
    }

    /** Puts the position back on the current index, after a length change. */
    public void update() {
        float p = -index * length;
        if (position == p) return;
        position = p;
        onPositionChange.dispatch(new Event("position"));
    }
}
