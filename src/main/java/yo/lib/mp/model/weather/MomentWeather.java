package yo.lib.mp.model.weather;

import rs.lib.mp.RsError;
import rs.lib.mp.time.Moment;

/**
 * The weather for a moment: the current record while the moment is live and it is loaded,
 * else the forecast.
 */
public class MomentWeather {
    public final WeatherRecord observation;
    public final WeatherRecord forecast;
    private final Moment moment;

    public MomentWeather(LocationWeather weather, Moment moment) {
        this.observation = weather.current;
        this.forecast = weather.forecast;
        this.moment = moment;
    }

    public boolean isForecast() {
        return !(moment.isLive() && observation.isLoaded()) && forecast.isLoaded();
    }

    private WeatherRecord shown() {
        return isForecast() ? forecast : observation;
    }

    public String getRequestId() { return observation.getRequestId(); }
    public RsError getError() { return observation.getError(); }
    public boolean isExpired() { return observation.isExpired(); }
    public boolean isLoaded() { return shown().isLoaded(); }
    public float getTemperature() { return shown().temperature; }
    public String getDescription() { return shown().description; }
}
