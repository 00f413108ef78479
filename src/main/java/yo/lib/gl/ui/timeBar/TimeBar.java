package yo.lib.gl.ui.timeBar;

import rs.lib.gl.ui.Control;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;
import rs.lib.pixi.RsMotionEvent;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.mp.model.location.WeatherLocation;

/**
 * The time bar: its width spans a number of hours (at least minimalHoursToFillScreen, a full day
 * and the next when tomorrow is visible). Dragging it moves the bar's moment by the dragged share
 * of that span, kept between now and the end of the allowed days (-1: no day limit). The track is
 * tinted with the scene's ambient light.
 */
public class TimeBar extends Control {
    private static final long HOUR = 3600000L;
    public final TimeBarCursor cursor = new TimeBarCursor();
    private final Moment moment = new Moment();
    private int limitedDayCount = -1;
    private boolean tomorrowVisible = true;
    private int minimalHours = 24;
    private float downX = Float.NaN;
    private long downTime;

    public TimeBar(WeatherLocation location, MomentModel momentModel) {
        moment.setTimeZone(location.getTimeZoneOffset());
        setInteractive(true);
        addChild(cursor);
        onMotion.add((EventListener<Event>) e -> onTouch((RsMotionEvent) e));
    }

    public Moment getMoment() { return moment; }
    public TimeBarCursor getCursor() { return cursor; }
    public void setLimitedDayCount(int value) { limitedDayCount = value; }
    public void setTomrrowVisible(boolean value) { tomorrowVisible = value; }
    public void setMinimalHoursToFillScreen(int value) { minimalHours = value; }

    public void setLight(int color) {
        setColor(color);
    }

    /** The hours the bar's width stands for. */
    public int getHourSpan() {
        // minimalHours 36 with tomorrow hidden gives 36; minimalHours 12 with tomorrow shown gives
        // 48.
        return Math.max(minimalHours, tomorrowVisible ? 48 : 24);
    }

    private void onTouch(RsMotionEvent e) {
        if (!isInteractive()) return;
        if (e.isDown()) {
            downX = e.getX();
            // The drag is measured from the moment at touch down.
            downTime = moment.getTimeMs();
            return;
        }
        // Ignores moves without a down, and a zero width.
        if (Float.isNaN(downX) || getWidth() <= 0) return;
        // Width 1000, a drag of 250 and a span of 48 h move the moment 12 h.
        long t = downTime + (long) ((e.getX() - downX) / getWidth() * getHourSpan() * HOUR);
        long now = System.currentTimeMillis();
        long max = limitedDayCount == -1 ? Long.MAX_VALUE : now + limitedDayCount * 24 * HOUR;
        // Never before now, and never past the day limit.
        t = Math.max(now, Math.min(max, t));
        // Within a minute of now, the bar goes live.
        if (t - now < HOUR / 60) moment.setLive();
        else moment.setTimeMs(t);
        e.consume();
        // Cleared on up, so later moves need a new down.
        if (e.isUp()) downX = Float.NaN;
    }

    @Override
    protected void doLayout() {
        long offset = moment.getTimeMs() - System.currentTimeMillis();
        // An offset of 6 h in a 24 h span at width 800 puts the cursor at 200.
        cursor.setX(getWidth() * offset / (float) (getHourSpan() * HOUR));
        super.doLayout();
    }
}
