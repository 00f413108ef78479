package core.base.gl;

import android.view.MotionEvent;

/** What the surface view hands its touches to, on the GL thread. */
public interface TouchTarget {
    /**
     * Called on the GL thread with the event and the time it arrived.
     */
    void onTouch(MotionEvent e, long time);
}
