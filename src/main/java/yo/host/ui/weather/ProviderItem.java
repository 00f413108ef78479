/*
 * Holds one list row with a fixed id and display name, a replaceable optional summary and an
 * attached action, on top of the view type that AdapterItem keeps; WeatherAdapter.updateItem finds
 * such a row by identity to repaint it after its summary or action changes.
 */
package yo.host.ui.weather;

import kotlin.jvm.internal.Intrinsics;

public class ProviderItem extends AdapterItem {
	private final String itemId;
	private final String itemName;
	private CharSequence summary;
	private ItemAction action;

	public ProviderItem(int type, String id, String name, CharSequence summary) {
		super(type);
		Intrinsics.checkNotNullParameter(id, "id");
		Intrinsics.checkNotNullParameter(name, "name");
		this.itemId = id;
		this.itemName = name;
		this.summary = summary;
	}

	@Override
	public String toString() {
		// The action is printed under the label w and reads null until setAction runs.
		return super.toString() + ", id=" + this.itemId + ", name=" + this.itemName + ", w=" + this.action;
	}

	public final ItemAction getAction() {
		return this.action;
	}

	public final String getItemId() {
		return this.itemId;
	}

	public final String getItemName() {
		return this.itemName;
	}

	public final CharSequence getSummary() {
		return this.summary;
	}

	public final void setAction(ItemAction itemAction) {
		this.action = itemAction;
	}

	public final void setSummary(CharSequence summary) {
		this.summary = summary;
	}
}
