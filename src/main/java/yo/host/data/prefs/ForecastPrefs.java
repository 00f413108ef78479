package yo.host.data.prefs;

import yo.lib.model.repository.Options;

/** How the forecast shows: whether tomorrow is shown, how many hours at least fill the bar. */
public class ForecastPrefs {
    public static boolean isTomorrowVisible() {
        return Options.getRead().getBoolean("forecast.tomorrowVisible", true);
    }

    public static int getMinimalHoursToFillScreen() {
        // Stored as a long and narrowed to an int; it is 24 hours when nothing is stored.
        return (int) Options.getRead().getLong("forecast.minimalHours", 24);
    }
}
