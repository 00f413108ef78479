package yo.lib.mp.model.weather;

import rs.lib.mp.RsError;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.TimeUtil;

/**
 * The weather for a moment: the current record while the moment is live and it is loaded, else the
 * forecast of the moment's day at the location.
 */
public class MomentWeather {
    public final WeatherRecord observation;
    private final LocationWeather weather;
    private final Moment moment;
    /** The forecast of a day that has none: never loaded. */
    private final WeatherRecord noForecast = new WeatherRecord("forecast");

    public MomentWeather(LocationWeather weather, Moment moment) {
        // The current record itself, so loads into it show through here.
        this.observation = weather.current;
        this.weather = weather;
        this.moment = moment;
    }

    /** The forecast whose time falls on the moment's day in the moment's time zone. */
    public WeatherRecord getForecast() {
        // Hours to ms: a zone of 5.5 gives 19800000.
        long zone = (long) (moment.getTimeZone() * 3600000);
        long local = moment.getLocalTime();
        for (WeatherRecord r : weather.forecast) {
            // The first record on the same day wins.
            if (TimeUtil.getDeltaDays(local, r.time + zone) == 0) return r;
        }
        // A day without a forecast gives the never-loaded record, not null.
        return noForecast;
    }

    public boolean isForecast() {
        // A live moment with a loaded current record never counts as a forecast.
        return !(moment.isLive() && observation.isLoaded()) && getForecast().isLoaded();
    }

    private WeatherRecord shown() {
        // Live: the current record, unless it is not loaded and a forecast is. Not live: always
        // the forecast.
        return moment.isLive() && !isForecast() ? observation : getForecast();
    }

    /**
     * These three always read the current record, whatever is shown.
     */
    public String getRequestId() { return observation.getRequestId(); }
    public RsError getError() { return observation.getError(); }
    public boolean isExpired() { return observation.isExpired(); }
    public boolean isLoaded() { return shown().isLoaded(); }
    public float getTemperature() { return shown().temperature; }
    public String getDescription() { return shown().description; }
}
