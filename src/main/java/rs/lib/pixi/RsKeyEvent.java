package rs.lib.pixi;

import android.view.KeyEvent;

import rs.lib.mp.event.Event;

/** A key press as the focused control receives it. */
public class RsKeyEvent extends Event {
    public final KeyEvent keyEvent;

    public RsKeyEvent(KeyEvent keyEvent) {
        // Event type "key"; the same KeyEvent is reachable through both the field and the getter.
        super("key");
        this.keyEvent = keyEvent;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }
}
