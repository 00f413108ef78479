package yo.lib.gl.ui.forecastPanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Control;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.DateFactory;
import rs.lib.mp.time.GregorianDate;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.TimeUtil;
import yo.lib.mp.model.location.WeatherLocation;

/**
 * The strip of forecast days at a location: today and the days after it, as many as the day
 * limit allows (-1: no limit). Pressing a day moves the panel's moment to that day's noon, or back
 * to live for today; the day of the moment is the selected one. The days follow the location's changes.
 */
public class ForecastPanel extends Control {
    private static final int MAX_DAYS = 10;
    private static final long DAY = 86400000L;
    public int sideMargin;
    private final WeatherLocation location;
    private final Moment moment = new Moment();
    private final ArrayList<Button> days = new ArrayList<>();
    private int limitedDayCount = -1;
    private boolean autoSwipeToSelection;
    private final EventListener<Event> momentListener = e -> updateSelection();
    private final EventListener<Event> locationListener = e -> buildDays();

    public ForecastPanel(WeatherLocation location) {
        this.location = location;
        // The moment uses the location's time zone, so its local day matches the days shown.
        moment.setTimeZone(location.getTimeZoneOffset());
        setInteractive(true);
        moment.onChange.add(momentListener);
        location.onChange.add(locationListener);
        buildDays();
    }

    public Moment getMoment() { return moment; }
    public void setAutoSwipeToSelection(boolean value) { autoSwipeToSelection = value; }
    public boolean isAutoSwipeToSelection() { return autoSwipeToSelection; }
    public int getDayCount() { return days.size(); }

    public void setLimitedDayCount(int value) {
        if (limitedDayCount == value) return;
        limitedDayCount = value;
        buildDays();
    }

    /** The local midnight of today at the location, as a local time. */
    private long todayStart() {
        // floorDiv rounds down for times before 1970 as well.
        return Math.floorDiv(TimeUtil.getLocalNow(location.getTimeZoneOffset()), DAY) * DAY;
    }

    private void buildDays() {
        // The old buttons are removed first, so a rebuild never stacks rows.
        for (Button b : days) removeChild(b);
        days.clear();
        // -1 gives MAX_DAYS, 15 is capped at 10, and 0 or any other negative shows no days.
        int n = limitedDayCount == -1 ? MAX_DAYS : Math.min(MAX_DAYS, limitedDayCount);
        GregorianDate date = DateFactory.create();
        long today = todayStart();
        for (int i = 0; i < n; i++) {
            // Each button keeps its own index for selectDay.
            final int index = i;
            date.setTimeInMillis(today + i * DAY);
            Button b = new Button();
            b.name = "forecast-day";
            b.setText(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
            b.onAction.add((EventListener<Event>) e -> selectDay(index));
            days.add(b);
            addChild(b);
        }
        // Marks the selection again on the new buttons.
        updateSelection();
        invalidate();
    }

    public void selectDay(int index) {
        if (index == 0) {
            // Today means live, not today's noon.
            moment.setLive();
            return;
        }
        long localNoon = todayStart() + index * DAY + DAY / 2;
        // Converts back from local time: the offset is in hours, so 5.5 subtracts 19800000 ms.
        moment.setTimeMs(localNoon - (long) (location.getTimeZoneOffset() * 3600000));
    }

    /** The selected day: the moment's day counted from today. */
    public int getSelectedIndex() {
        // Outside 0..day count - 1, no button is highlighted.
        return (int) TimeUtil.getDeltaDays(moment.getLocalTime(), todayStart());
    }

    private void updateSelection() {
        int selected = getSelectedIndex();
        for (int i = 0; i < days.size(); i++) days.get(i).setColor(i == selected ? 0xffffff : 0xa0a0a0);
    }

    @Override
    protected void doLayout() {
        float x = sideMargin;
        float h = 0;
        for (Button b : days) {
            // Validated first so that its width is known.
            b.validate();
            b.setX(x);
            b.setY(0);
            x += b.getWidth();
            h = Math.max(h, b.getHeight());
        }
        // The margin is added on both sides.
        width = x + sideMargin;
        height = h;
        super.doLayout();
    }

    @Override
    protected void doDispose() {
        moment.onChange.remove(momentListener);
        // Removed so the location no longer calls a disposed panel.
        location.onChange.remove(locationListener);
        super.doDispose();
    }
}
