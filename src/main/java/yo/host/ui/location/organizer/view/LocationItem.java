package yo.host.ui.location.organizer.view;

import yo.host.ui.location.organizer.weather.CachedWeather;

/**
 * A location row: home, a recent (favorite or not) or a server suggestion.
 */
public class LocationItem extends ListItem {
	public String locationId;
	public String subtitle;
	public String description;
	/**
	 * 0 means no icon; the row hides it.
	 */
	public int iconRes;
	public boolean isRecent;
	public boolean isFavorite;
	public boolean isDeletable;
	public boolean isDraggable;
	public boolean isSuggestion;
	public boolean hasMenu;
	public boolean hasAction;
	/**
	 * The action button shows only with hasAction and a non-null actionText.
	 */
	public String actionText;
	public int actionIcon;
	public CachedWeather weather;
	public boolean isLoading;
	/** The local time, when it differs from home's. */
	public String timeText;

	@Override
	public String toString() {
		return "LocationItem(" + locationId + ", " + subtitle + ")";
	}
}
