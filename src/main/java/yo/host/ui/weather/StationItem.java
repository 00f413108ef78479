/*
 * Describes one weather station row: the provider it comes from, its optional StationInfo, and
 * display flags such as icon id, custom name, selected, disabled and outdated. Its view type is
 * fixed to 1, which WeatherAdapter inflates as a station row with its own holder.
 */
package yo.host.ui.weather;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import yo.lib.mp.model.location.StationInfo;

/**
 * Item in the weather station list.
 */
public final class StationItem extends ProviderItem {
	public StationItem(String id, String name, String providerId, StationInfo location) {
		// Passes type 1 and a null summary; the type alone decides which holder WeatherAdapter
		// creates for this row.
		super(1, id, name, null);
		Intrinsics.checkNotNullParameter(id, "id");
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(providerId, "providerId");
		this.providerId = providerId;
		this.location = location;
		// The provider comparison runs on the first isAeris call only and its result is cached;
		// providerId is final and set just above, so the cached answer cannot go stale.
		this.aerisCheck = LazyKt.lazy(new Function0<Boolean>() {
			public final boolean check() {
				return Intrinsics.areEqual("aeris", getProviderId());
			}

			@Override
			public Boolean invoke() {
				return Boolean.valueOf(check());
			}
		});
	}

	private final String providerId;
	private StationInfo location;
	private int iconId;
	private String customName;
	private boolean selected;
	private final Lazy<Boolean> aerisCheck;

	private boolean disabled;
	/**
	 * The weather shown is older than an hour.
	 */
	private boolean outdated;

	@Override
	public String toString() {
		return super.toString() + ": " + getItemId() + "/" + this.providerId;
	}

	public final String getCustomName() {
		return this.customName;
	}

	public final int getIconId() {
		return this.iconId;
	}

	public final String getProviderId() {
		return this.providerId;
	}

	public final boolean isDisabled() {
		return this.disabled;
	}

	public final void setCustomName(String customName) {
		this.customName = customName;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final StationInfo getLocation() {
		return this.location;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * Same value as isSelected; both accessors read the one selected field.
	 */
	public final boolean getSelected() {
		return this.selected;
	}

	public final boolean getOutdated() {
		return this.outdated;
	}

	public final void setOutdated(boolean outdated) {
		this.outdated = outdated;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public final boolean isAeris() {
		return this.aerisCheck.getValue().booleanValue();
	}

	public final void setLocation(StationInfo stationInfo) {
		this.location = stationInfo;
	}
}
