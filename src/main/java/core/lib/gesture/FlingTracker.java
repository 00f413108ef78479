/*
 * Feeds a drag's motion events into a VelocityTracker from a down until a cancel or the next down.
 * fling() then turns the horizontal velocity into a series of decaying step events on the main
 * thread. onMove and onUp add samples only while a drag is tracked. reset cancels any pending step
 * and recycles the tracker, so fling does nothing until the next down.
 */
package core.lib.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Measures a drag's horizontal speed; fling() then glides on: every ~16 ms onFling carries the
 * distance (px) of that step, slowing by friction until under a pixel.
 */
public class FlingTracker {
    public static class FlingEvent extends Event {
        /**
         * Holds the distance of one ~16 ms step in pixels, signed in the drag's direction.
         */
        public final float velocity;

        public FlingEvent(float velocity) {
            super("fling");
            this.velocity = velocity;
        }
    }

    public final Signal<Event> onFling = new Signal<>();
    private VelocityTracker tracker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The glide speed in pixels per second, multiplied by 0.9 after each step.
     */
    private float speed;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // At 2000 px/s this step moves 32 px and the next 28.8 px; the glide stops once a step
            // falls under 1 px, which is a speed under 62.5 px/s.
            float d = speed * 0.016f;
            if (Math.abs(d) < 1) return;
            onFling.dispatch(new FlingEvent(d));
            speed *= 0.9f;
            handler.postDelayed(this, 16);
        }
    };

    public void onDown(MotionEvent e) {
        // Drops any running glide and the old tracker before obtaining a new one.
        reset();
        tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
    }

    public void onMove(MotionEvent e) {
        if (tracker != null) tracker.addMovement(e);
    }

    public void onUp(MotionEvent e) {
        if (tracker != null) tracker.addMovement(e);
    }

    public void onCancel(MotionEvent e) {
        reset();
    }

    public void fling() {
        if (tracker == null) return;
        // Units of 1000 give velocity in pixels per second.
        tracker.computeCurrentVelocity(1000);
        speed = tracker.getXVelocity();
        handler.post(step);
    }

    /** Stops a glide and forgets the drag. */
    public void reset() {
        handler.removeCallbacks(step);
        speed = 0;
        // Recycling returns the tracker to its pool, and nulling the field keeps the recycled one
        // from being used again.
        if (tracker != null) tracker.recycle();
        tracker = null;
    }

    public void dispose() {
        reset();
    }
}
