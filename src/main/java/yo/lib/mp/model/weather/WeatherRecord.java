package yo.lib.mp.model.weather;

import rs.lib.mp.RsError;

/** One loaded weather answer ("current" or "forecast"): values, when observed, error, expiry. */
public class WeatherRecord {
    private final String requestId;
    boolean loaded;
    RsError error;
    long time;
    long expiresAt;
    /**
     * NaN until a temperature is known.
     */
    public float temperature = Float.NaN;
    public String description;
    /** Chance of precipitation, 0..1, NaN when unknown. */
    public float precipitationChance = Float.NaN;

    public WeatherRecord(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() { return requestId; }
    public RsError getError() { return error; }
    public long getTime() { return time; }
    public boolean isLoaded() { return loaded; }

    /**
     * An unloaded record never counts as expired. Both times are epoch milliseconds.
     */
    public boolean isExpired() {
        return loaded && System.currentTimeMillis() > expiresAt;
    }
}
