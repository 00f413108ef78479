/*
 * Listens to a target's motion events and records where a touch went down. On release it calls the
 * callback only if the touch stayed within the device touch slop on both axes, ended with a true
 * ACTION_UP and lies over the target.
 */
package rs.lib.gl.ui;

import lib.core.display.TouchEvent;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.pixi.RsMotionEvent;

/** Calls back on a tap on a display object: a touch lifted over it, close to where it went down. */
public class TapDispatcher {
    public interface Callback {
        void handle(TouchEvent event);
    }

    private DisplayObject target;
    private Callback callback;
    /**
     * NaN means no down has been seen since the last release, so a release alone never fires.
     */
    private float downX = Float.NaN;
    private float downY;
    private final EventListener<Event> motionListener = e -> onMotion((RsMotionEvent) e);

    public void attach(DisplayObject target, Callback callback) {
        detach();
        this.target = target;
        this.callback = callback;
        target.onMotion.add(motionListener);
    }

    public void detach() {
        if (target != null) target.onMotion.remove(motionListener);
        target = null;
    }

    private void onMotion(RsMotionEvent e) {
        if (e.isDown()) {
            downX = e.getX();
            downY = e.getY();
            return;
        }
        if (!e.isUp() || Float.isNaN(downX)) return;
        float slop = lib.core.Device.touchSlop;
        boolean near = Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop;
        // Reset on every release, so each tap needs a fresh down.
        downX = Float.NaN;
        // A cancel, or a release off the target's hit area, gives no tap even when close to the
        // down point.
        if (near && e.getAction() == android.view.MotionEvent.ACTION_UP && target.hitTest(e.getX(), e.getY())) {
            callback.handle(e);
        }
    }
}
