/*
 * Balloon sprite shown or hidden through setShown. It listens to the ticker only while shown, and
 * each tick advances its own clock and sets the alpha from it.
 */
package q.b.widgets;

import app.common.assets.Assets;
import core.lib.time.Ticker;
import lib.core.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/** A hint balloon over a widget; while shown it pulses (alpha) with the stage's frames. */
public class HintBubble {
    public final Sprite sprite = new Sprite(Assets.getInstance().uiAtlas.getTexture("balloon"));
    private final Ticker ticker;
    private boolean shown;
    private long time;
    private final EventListener<Event> tickListener = e -> pulse();

    public HintBubble(Ticker ticker) {
        this.ticker = ticker;
    }

    public boolean isShown() { return shown; }

    public void setShown(boolean value) {
        // Repeated calls return early, so the listener is never added twice.
        if (shown == value) return;
        shown = value;
        sprite.setVisible(value);
        if (value) ticker.onTick.add(tickListener);
        else ticker.onTick.remove(tickListener);
    }

    private void pulse() {
        time += ticker.deltaMs;
        // Alpha swings between 0.5 and 1.0 with a period of about 1.9 s (2π × 300 ms).
        sprite.setAlpha(0.75f + 0.25f * (float) Math.sin(time / 300.0));
    }
}
