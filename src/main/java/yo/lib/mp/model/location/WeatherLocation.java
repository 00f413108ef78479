package yo.lib.mp.model.location;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.geo.EarthPosition;
import yo.lib.mp.model.weather.LocationWeather;

/**
 * A location of the app with its weather sources: the info it was read from, changed in place and
 * saved by apply().
 */
public class WeatherLocation {
	private LocationInfo info;
	/** Its weather. */
	public final LocationWeather weather = new LocationWeather();
	/** Fires on update(). */
	public final Signal<Event> onChange = new Signal<>();
	private String landscapeId;

	public WeatherLocation(LocationInfo info) {
		this.info = info;
	}

	public LocationInfo getInfo() {
		return info;
	}

	/**
	 * Shows another location: its info, shared with the repository's location of that id; the weather
	 * of the one shown before is dropped.
	 */
	public void setInfo(LocationInfo info) {
		this.info = info;
		// Cleared so the new location never shows the records of the old one.
		weather.clear();
	}

	public String getId() {
		return info.getId();
	}

	public String getName() {
		return info.getName();
	}

	/**
	 * The name with the regions it lies in: "London, United Kingdom" for the path "United Kingdom/London".
	 */
	public String getDisplayName() {
		// A path without "/" gives just the name.
		String[] parts = info.getPath().split("/");
		StringBuilder text = new StringBuilder(parts[parts.length - 1]);
		// Regions run from the nearest up: "A/B/C" gives "C, B, A".
		for (int i = parts.length - 2; i >= 0; i--) text.append(", ").append(parts[i]);
		return text.toString();
	}

	/**
	 * Hours east of UTC.
	 */
	public float getTimeZoneOffset() {
		return info.getTimeZoneOffset();
	}

	public EarthPosition getEarthPosition() {
		return info.getEarthPosition();
	}

	public StationInfo getStation() {
		return info.getStation();
	}

	public String getStationId() {
		StationInfo station = info.getStation();
		// null when the location has no station.
		return station == null ? null : station.getId();
	}

	/**
	 * The provider chosen for scope ("current", "forecast"), null for the default one.
	 */
	public String getProviderId(String scope) {
		return info.getProviderId(scope);
	}

	public String getString(String scope) {
		return getProviderId(scope);
	}

	public void setProviderId(String scope, String providerId) {
		info.setProviderId(scope, providerId);
	}

	public void setStation(StationInfo station) {
		info.setStation(station);
	}

	/**
	 * Saves the changes made since the last apply.
	 */
	public void apply() {
		// Nothing is written unless a change since the last apply marked the info dirty.
		if (!info.isDirty()) return;
		LocationRepository.save(this);
		// The dirty mark is cleared only after saving.
		info.clearDirty();
	}

	public String getLabel() {
		return info.getName();
	}

	public String getRegionName() {
		return info.getCity();
	}

	/**
	 * The landscape chosen for the location, else the info's.
	 */
	public String getLandscapeId() {
		// landscapeId is held only in this object, and apply does not save it.
		return landscapeId != null ? landscapeId : info.getLandscapeId();
	}

	public void setLandscapeId(String value) {
		landscapeId = value;
	}

	/**
	 * Tells listeners the location changed.
	 */
	public void update() {
		// The setters do not fire onChange; callers fire it with update().
		onChange.dispatch(new Event("change"));
	}
}
