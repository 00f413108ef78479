package yo.lib.mp.model.location;

import java.util.LinkedHashMap;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The app's locations and the selected one. "#home" is the home location; a geo-location follows
 * the device. Without a selection the user has to search for one. onChange fires on selection.
 */
public class LocationManager {
    public static final String HOME = "#home";
    public final Signal<Event> onChange = new Signal<>();
    private final LinkedHashMap<String, WeatherLocation> locations = new LinkedHashMap<>();
    private String selectedId;
    private boolean geoLocation;

    public void add(String id, WeatherLocation location) {
        locations.put(id, location);
    }

    public void select(String id, boolean isGeoLocation) {
        selectedId = id;
        geoLocation = isGeoLocation;
        onChange.dispatch(new Event("change"));
    }

    public String getSelectedId() { return selectedId; }

    public WeatherLocation getSelectedLocation() {
        return selectedId == null ? null : locations.get(selectedId);
    }

    public WeatherLocation getLocation() { return getSelectedLocation(); }
    public WeatherLocation getCurrentLocation() { return getSelectedLocation(); }

    public boolean isGeoLocation() { return geoLocation; }

    public boolean isSearchNeeded() {
        return getSelectedLocation() == null;
    }
}
