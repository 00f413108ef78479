/*
 * Reads the selected location and the geo-location flag from the host settings on each open call,
 * puts them with a category into the intent extras, and starts the activity from the context given
 * at construction.
 */
package yo.activity;

import android.content.Context;
import android.content.Intent;

import yo.host.Host;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.landscape.model.CategoryItem;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.WeatherLocation;

/**
 * Opens the landscape organizer for the shown location, on one category: the app's own landscapes
 * ("native") when none is named.
 */
public class LandscapeOrganizer {
    private static final String DEFAULT_CATEGORY = "native";
    private final Context context;

    public LandscapeOrganizer(Context context) {
        this.context = context;
    }

    public void open(String categoryId, String landscapeId) {
        // For example, open(null, x) shows the native category.
        String id = categoryId != null ? categoryId : DEFAULT_CATEGORY;
        LocationManager locations = Host.geti().getSettings().getLocations();
        WeatherLocation location = locations.getSelectedLocation();
        // CategoryItem gets the id as both of its arguments. With no selected location, the name
        // extra is empty text.
        Intent intent = new Intent(context, LandscapeOrganizerActivity.class)
            .putExtra("categoryItem", new CategoryItem(id, id))
            .putExtra("locationName", location != null ? location.getName() : "")
            .putExtra("isGeoLocation", locations.isGeoLocation());
        context.startActivity(intent);
    }
}
