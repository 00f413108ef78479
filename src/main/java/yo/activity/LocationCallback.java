/*
 * Receives a picked location id and whether it was picked as home.
 */
package yo.activity;

public interface LocationCallback {
	void onLocationSelected(String locationId, boolean home);
}
