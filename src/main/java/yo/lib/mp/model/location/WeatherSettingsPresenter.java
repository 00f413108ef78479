package yo.lib.mp.model.location;

import android.content.SharedPreferences;

import yo.host.Host;
import yo.lib.mp.model.location.store.LocationSettingsStore;

/** Reads and saves the location settings store (in the host's preferences). */
public class WeatherSettingsPresenter {
    private LocationSettingsStore store;

    public LocationSettingsStore getStore() {
        if (store == null) {
            store = new LocationSettingsStore();
            store.setHomeLandscape(prefs().getString("homeLandscape", null));
        }
        return store;
    }

    public void save() {
        prefs().edit().putString("homeLandscape", getStore().getHomeLandscape()).apply();
    }

    private SharedPreferences prefs() {
        return Host.geti().getSharedPreferences("locationSettings", 0);
    }
}
