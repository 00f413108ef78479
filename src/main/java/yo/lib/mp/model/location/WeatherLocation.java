package yo.lib.mp.model.location;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.weather.LocationWeather;

/** A location the app shows: its info, the landscape chosen for it and its weather. */
public class WeatherLocation {
    public final LocationWeather weather = new LocationWeather();
    public final Signal<Event> onChange = new Signal<>();
    private final LocationInfo info;
    private String landscapeId;

    public WeatherLocation(LocationInfo info) {
        this.info = info;
    }

    public LocationInfo getInfo() { return info; }
    public String getId() { return info.getId(); }
    public String getName() { return info.getName(); }
    public String getLabel() { return info.getName(); }
    public String getRegionName() { return info.getCity(); }
    public float getTimeZone() { return info.getTimeZoneOffset(); }

    public String getLandscapeId() {
        return landscapeId != null ? landscapeId : info.getLandscapeId();
    }

    public void setLandscapeId(String value) { landscapeId = value; }

    /** Tells listeners the location changed. */
    public void update() {
        onChange.dispatch(new Event("change"));
    }
}
