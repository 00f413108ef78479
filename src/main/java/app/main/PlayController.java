/*
 * Moves a moment forward on a ticker's frames while playing. play and stop check the flag, so the
 * tick listener is never added twice or removed when absent.
 */
package app.main;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import core.lib.time.Ticker;
import rs.lib.mp.time.Moment;

/** Plays the day: while playing, each frame moves the moment on by speed times the frame time. */
public class PlayController {
    private final Moment moment;
    private final Ticker ticker;
    private float speed = 600;
    private boolean playing;
    private final EventListener<Event> tickListener = e -> step();

    public PlayController(Moment moment, Ticker ticker) {
        this.moment = moment;
        this.ticker = ticker;
    }

    public void setSpeed(float value) { speed = value; }
    public boolean isPlaying() { return playing; }

    public void play() {
        if (playing) return;
        playing = true;
        ticker.onTick.add(tickListener);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        ticker.onTick.remove(tickListener);
    }

    private void step() {
        // At the default speed of 600, a 16 ms frame advances the moment by 9600 ms; the cast to
        // long drops any fraction.
        moment.setTimeMs(moment.getTimeMs() + (long) (ticker.deltaMs * speed));
    }
}
