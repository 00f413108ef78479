package yo.host.ui.location.organizer.view;

/**
 * A row of the location search list.
 */
public class ListItem {
	/**
	 * getHomeItem looks for the home row only at the first position.
	 */
	public boolean isHome;
	/** A task for this row is running. */
	public boolean isBusy;
}
