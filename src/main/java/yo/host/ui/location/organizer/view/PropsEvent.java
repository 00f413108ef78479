package yo.host.ui.location.organizer.view;

import android.view.View;

/**
 * The menu button of a row was pressed.
 */
public class PropsEvent {
	public final ListItem item;
	/**
	 * The row's menu button, taken from the adapter.
	 */
	public final View anchor;

	public PropsEvent(ListItem item, View anchor) {
		this.item = item;
		this.anchor = anchor;
	}
}
