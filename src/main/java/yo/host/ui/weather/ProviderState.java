package yo.host.ui.weather;

import java.util.ArrayList;
import java.util.List;

import common.core.Log;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The provider rows of the "current" weather: "Default" (id "") and each provider; the row of the
 * chosen provider is checked, none while the location takes its weather from a station.
 * onItemChange tells of each row whose state changed.
 */
public final class ProviderState {
	public final Signal<ProviderItem> onItemChange = new Signal<>();
	private final WeatherLocation location;
	private final String resolvedProviderId;
	private final List<ProviderItem> items = new ArrayList<>();
	private String providerId;
	private boolean providerChanged;

	/**
	 * @param resolvedProviderId the provider the location uses now
	 * @param providerId the chosen provider, "" for the default, null when a station is chosen
	 */
	public ProviderState(WeatherLocation location, String resolvedProviderId, String providerId) {
		this.location = location;
		this.resolvedProviderId = resolvedProviderId;
		this.providerId = providerId;
		String global = WeatherManager.getProviderId("current");
		// The Default row's summary names the global provider, or the scope's default provider
		// when none is set.
		String defaultName = WeatherManager.getProviderName(global != null ? global : WeatherManager.getDefaultProviderId("current"));
		// Rows start unchecked; load() checks the chosen one.
		items.add(new ProviderItem(0, "", Translator.translate("Default"), defaultName));
		for (String id : WeatherManager.getProviderIds("current")) {
			items.add(new ProviderItem(0, id, WeatherManager.getProviderName(id), null));
		}
	}

	public List<ProviderItem> getItems() {
		return items;
	}

	public void load() {
		Log.log("ProviderState", "load: location=" + location.getId() + ", resolved=" + resolvedProviderId + ", chosen=" + providerId);
		updateChecks();
	}

	/**
	 * After a station was chosen for the location, no provider row stays checked.
	 */
	public void refresh() {
		if (location.getStation() != null) {
			// Without a station, the chosen provider is kept.
			providerId = null;
		}
		updateChecks();
	}

	public void selectProvider(ProviderItem item) {
		providerId = item.getItemId();
		// Stays true once set; nothing here resets it.
		providerChanged = true;
		updateChecks();
	}

	public void setProviderItem(ProviderItem item) {
		// Same as selectProvider.
		selectProvider(item);
	}

	public String getProviderId() {
		return providerId;
	}

	public boolean isProviderChanged() {
		return providerChanged;
	}

	public boolean getProviderChanged() {
		return providerChanged;
	}

	public void dispose() {
		onItemChange.removeAll();
	}

	private void updateChecks() {
		for (ProviderItem item : items) {
			// A null providerId matches no row, so all rows end up unchecked.
			boolean checked = item.getItemId().equals(providerId);
			// Only rows whose state flips are dispatched, so a repeated call fires nothing.
			if (item.isChecked() == checked) continue;
			item.setChecked(checked);
			onItemChange.dispatch(item);
		}
	}
}
