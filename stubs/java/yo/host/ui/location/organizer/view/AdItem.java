package yo.host.ui.location.organizer.view;

/**
 * Stand-in for the ad row of the location search: the list shows an empty ad slot for it.
 */
public class AdItem extends ListItem {
	public final String adUnitId;

	public AdItem(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
