package yo.lib.mp.model.weather;

/**
 * What weather to load: for a location, a request id ("current", "forecast") and a provider, or the
 * observation of one station.
 */
public class WeatherRequest {
	private final String locationId;
	private final String requestId;
	private final String providerId;
	/**
	 * Optional. These stay null until set, after construction.
	 */
	private String stationProviderId;
	private String stationId;
	/** Who asked, for the server's logs. */
	public String caller;
	/** Loaded without the user waiting for it. */
	public boolean background;

	public WeatherRequest(String locationId, String requestId, String providerId) {
		this.locationId = locationId;
		this.requestId = requestId;
		this.providerId = providerId;
	}

	/** Asked for by the user. */
	public boolean isManual() {
		// Derived from background, so the two can never disagree.
		return !background;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getStationProviderId() {
		return stationProviderId;
	}

	public void setStationProviderId(String stationProviderId) {
		this.stationProviderId = stationProviderId;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
}
