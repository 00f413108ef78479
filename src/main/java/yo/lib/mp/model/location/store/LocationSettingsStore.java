package yo.lib.mp.model.location.store;

/** The stored location settings: the landscape chosen for the home location. */
public class LocationSettingsStore {
    /**
     * null until a landscape is chosen for home.
     */
    private String homeLandscape;

    public String getHomeLandscape() { return homeLandscape; }
    public void setHomeLandscape(String value) { homeLandscape = value; }
}
