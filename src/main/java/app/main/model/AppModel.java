/*
 * Groups the location manager, the shown location and a moment model created for that location;
 * all three are fixed for the life of the model.
 */
package app.main.model;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.WeatherLocation;

/** The app's model: its locations, the location shown and the moment shown there. */
public class AppModel {
    private final LocationManager locationManager;
    private final WeatherLocation location;
    private final MomentModel momentModel;

    public AppModel(LocationManager locationManager, WeatherLocation location) {
        this.locationManager = locationManager;
        this.location = location;
        // The moment model is created for the same location that getLocation returns.
        momentModel = new MomentModel(location);
    }

    public LocationManager getLocationManager() { return locationManager; }
    public WeatherLocation getLocation() { return location; }
    public MomentModel getMomentModel() { return momentModel; }
}
