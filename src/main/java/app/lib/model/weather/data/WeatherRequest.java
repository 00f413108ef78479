package app.lib.model.weather.data;

/** What to load: "current" or "forecast" weather, and whether the user asked for it. */
public class WeatherRequest {
    public final String requestId;
    public final boolean isManual;

    public WeatherRequest(String requestId, boolean isManual) {
        this.requestId = requestId;
        this.isManual = isManual;
    }
}
