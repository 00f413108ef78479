package app.main;

import rs.lib.mp.time.Moment;

/** Changes the app's moment: to a time, to another moment, or back to live (now). */
public class TimeController {
    private final Moment moment;

    public TimeController(Moment moment) {
        this.moment = moment;
    }

    public void setMoment(Moment m) { moment.assign(m); }
    public void setTime(long timeMs) { moment.setTimeMs(timeMs); }

    /** Back to now. */
    public void reset() { moment.setLive(); }

    /** A double tap on the landscape returns to now. */
    public void onTap() { reset(); }

    /** Lets a live moment's listeners see the time move on. */
    public void update() {
        // A live moment moves on without setTimeMs, so this "tick" is what lets its listeners
        // redraw. A fixed moment sends nothing.
        if (moment.isLive()) moment.onChange.dispatch(new rs.lib.mp.event.Event("tick"));
    }

    /** Moments change at once here, so never animating. */
    public boolean isAnimating() { return false; }
}
