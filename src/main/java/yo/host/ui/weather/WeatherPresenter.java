/*
 * Drives the weather screen: it fills a WeatherAdapter with a provider section from a
 * ProviderState and a station section from a StationListController restored from the location
 * picker's saved state. Load state changes of the station list are turned into row changes, and
 * single item changes from either source repaint just that row through itemUpdater. openStation
 * gates a station tap behind license and private-station checks before selecting it in the
 * adapter, while selectItem pushes a chosen station to the station list, the location picker and
 * the provider state. The adapter must be set before restoreState, since station state changes
 * throw without one.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.event.Listeners;
import rs.lib.mp.locale.Translator;

import yo.host.Host;
import yo.host.license.LicenseManager;
import yo.host.ui.landscape.view.state.LoadState;
import yo.host.util.BrowserUtil;
import yo.lib.mp.model.location.StationInfo;
import yo.lib.mp.model.location.WeatherLocation;

public final class WeatherPresenter {
	private Activity activity;
	private final WeatherLocation locationInfo;
	private StationListController stationModel;
	private ProviderState loader;
	private WeatherAdapter adapter;
	private LocationPicker locationPicker;

	/**
	 * Repaints the row of a provider or station item whose state changed.
	 */
	private final Function1<ProviderItem, Unit> itemUpdater = new Function1<ProviderItem, Unit>() {
		@Override
		public Unit invoke(ProviderItem providerItem) {
			if (providerItem == null) throw new IllegalStateException("Required value was null.".toString());

			WeatherAdapter adapter2 = WeatherPresenter.this.getAdapter();
			if (adapter2 != null) {
				adapter2.updateItem(providerItem);
			}
			return Unit.INSTANCE;
		}
	};

	public WeatherPresenter(Activity activity, WeatherLocation locationInfo) {
		Intrinsics.checkNotNullParameter(locationInfo, "locationInfo");
		this.activity = activity;
		this.locationInfo = locationInfo;
	}

	/**
	 * Rebuilds the station section for a load state. PROGRESS clears link, spinner, the "s" title
	 * and stations, then shows a spinner. ERROR adds the title only when stations exist, then
	 * stations, the link and an error row. Otherwise an empty list shows only the link, and a
	 * non-empty one shows title, stations and link.
	 */
	private final void updateFromStatus(LoadState status, WeatherAdapter adapter) {
		if (status == LoadState.PROGRESS) {
			adapter.removeByType(6);
			adapter.removeByType(2);
			// Tag "s" marks the station title row added by updateStationsTitle; the success
			// branches below do not remove it, only PROGRESS and ERROR do.
			adapter.removeByTag("s");
			adapter.removeByType(1);
			adapter.addItem(new AdapterItem(2));
			return;
		}
		if (status == LoadState.ERROR) {
			adapter.removeByTag("s");
			adapter.removeByType(2);
			StationListController stationListController = this.stationModel;
			List<StationItem> stations = stationListController != null ? stationListController.getStations() : null;
			if (stations == null) throw new IllegalStateException("Required value was null.".toString());
			if (!stations.isEmpty()) {
				updateStationsTitle();
			}
			adapter.addItems(1, stations);
			adapter.addItem(new AdapterItem(6));
			adapter.addItem(new AdapterItem(4));
			return;
		}
		StationListController stationListController2 = this.stationModel;
		List<StationItem> stations2 = stationListController2 != null ? stationListController2.getStations() : null;
		if (stations2 == null) throw new IllegalStateException("Required value was null.".toString());
		if (stations2.isEmpty()) {
			adapter.removeByType(2);
			adapter.removeByType(1);
			adapter.addItem(new AdapterItem(6));
			return;
		}
		updateStationsTitle();
		StationListController stationListController3 = this.stationModel;
		List<StationItem> stations3 = stationListController3 != null ? stationListController3.getStations() : null;
		if (stations3 == null) throw new IllegalStateException("Required value was null.".toString());

		adapter.removeByType(2);
		adapter.removeByType(1);
		adapter.addItems(1, stations3);
		adapter.addItem(new AdapterItem(6));
	}

	/**
	 * Drops listeners on both data sources and the activity reference so later callbacks cannot
	 * reach the closed screen.
	 */
	public final void dispose() {
		ProviderState providerState = this.loader;
		if (providerState != null) {
			providerState.dispose();
		}
		StationListController stationListController = this.stationModel;
		if (stationListController != null) {
			stationListController.clearListeners();
		}
		this.activity = null;
	}

	/**
	 * Adds a translated "Weather service" header tagged "p" followed by the provider rows,
	 * appended at the end of the adapter's list; requires the loader set by startProviderLoad.
	 */
	private final void loadServices() {
		ProviderState providerState = this.loader;
		if (providerState == null) throw new IllegalStateException("Required value was null.".toString());

		ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
		items.add(new MessageItem(Translator.translate("Weather service"), "p"));
		items.addAll(providerState.getItems());
		WeatherAdapter weatherAdapter = this.adapter;
		if (weatherAdapter == null) return;
		weatherAdapter.addItems(0, items);
	}

	/**
	 * The change listener is attached before the rows reach the adapter and load starts, so every
	 * change reported during loading repaints its row.
	 */
	public final void startProviderLoad(String resolvedProviderId, String providerId) {
		ProviderState providerState = new ProviderState(this.locationInfo, resolvedProviderId, providerId);
		this.loader = providerState;
		providerState.onItemChange.add(Listeners.create(this.itemUpdater));
		loadServices();
		this.loader = providerState;
		if (providerState != null) {
			providerState.load();
		}
	}

	/**
	 * Appends the title row tagged "s", built from the location name and the translated "Weather
	 * stations" text, so removeByTag("s") can find it again.
	 */
	private final void updateStationsTitle() {
		WeatherAdapter weatherAdapter = this.adapter;
		if (weatherAdapter != null) {
			weatherAdapter.addItem(new MessageItem(this.locationInfo.getName() + " - " + Translator.translate("Weather stations"), "s"));
		}
	}


	public final WeatherAdapter getAdapter() {
		return this.adapter;
	}

	public final ProviderState getLoader() {
		return this.loader;
	}

	public final StationListController getStationModel() {
		return this.stationModel;
	}

	public final void setAdapter(WeatherAdapter weatherAdapter) {
		this.adapter = weatherAdapter;
	}

	public final void setLocationPicker(LocationPicker locationPicker) {
		this.locationPicker = locationPicker;
	}

	/**
	 * Does nothing without a location picker or its saved state. The state and update listeners
	 * are set before loadStationsAsync so the first state change is not missed.
	 */
	public final void restoreState() {
		LocationPicker locationPicker = this.locationPicker;
		if (locationPicker == null) return;

		Bundle savedLoaderState = locationPicker.getSavedState();
		if (savedLoaderState == null) return;

		StationListController stationListController = new StationListController(savedLoaderState);
		stationListController.setStateListener(new Function1<LoadState, Unit>() {
			@Override
			public Unit invoke(LoadState status) {
				Intrinsics.checkNotNullParameter(status, "status");
				WeatherAdapter weatherAdapter = WeatherPresenter.this.getAdapter();
				if (weatherAdapter == null) throw new IllegalStateException("Required value was null.".toString());

				updateFromStatus(status, weatherAdapter);
				return Unit.INSTANCE;
			}
		});
		stationListController.setOnAllWeatherLoaded(new Function0<Unit>() {
			@Override
			public Unit invoke() {
				RecyclerView.Adapter<WeatherViewHolder> adapter2 = WeatherPresenter.this.getAdapter();
				if (adapter2 != null) {
					// Once all station weather is in, every row is redrawn because any of them may
					// have changed.
					adapter2.notifyDataSetChanged();
				}
				return Unit.INSTANCE;
			}
		});
		stationListController.setOnItemUpdated(this.itemUpdater);
		this.stationModel = stationListController;
		if (stationListController != null) {
			stationListController.loadStationsAsync();
		}
		WeatherAdapter weatherAdapter = this.adapter;
		if (weatherAdapter == null) return;
		// The add-station link opens a web page in the browser while the activity is still
		// attached.
		weatherAdapter.setOnAddStationListener(new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer position) {
				Activity activity = WeatherPresenter.this.activity;
				if (activity != null) {
					BrowserUtil.openUrl(activity, Uri.parse("https://www.pwsweather.com"));
				}
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * Aeris stations without the full version only show an upgrade prompt; personal stations show
	 * a warning first and select the station only from its confirm callback; any other station is
	 * selected right away.
	 */
	public final void openStation(final StationItem stationItem) {
		Intrinsics.checkNotNullParameter(stationItem, "item");
		final Activity activity = this.activity;
		if (activity == null) throw new IllegalStateException("Required value was null.".toString());

		LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
		if (stationItem.isAeris() && !licenseManager.isFullVersion()) {
			WeatherDialogs.INSTANCE.showFullVersionPrompt(activity);
			return;
		}
		final StationInfo location = stationItem.getLocation();
		if (location != null && location.isPersonal()) {
			WeatherDialogs.INSTANCE.showPrivateStationWarning(activity, location, new Function0<Unit>() {
				@Override
				public Unit invoke() {
					WeatherAdapter adapter = WeatherPresenter.this.getAdapter();
					if (adapter != null) {
						adapter.selectStation(stationItem);
					}
					return Unit.INSTANCE;
				}
			});
			return;
		}
		WeatherAdapter weatherAdapter = this.adapter;
		if (weatherAdapter == null) return;
		weatherAdapter.selectStation(stationItem);
	}

	/**
	 * Preconditions: item is a StationItem and not an Aeris station without the full version,
	 * which openStation already filters out. A station with an empty id is passed on as null id
	 * and null provider, while its location is still passed to the picker.
	 */
	public final void selectItem(AdapterItem item) {
		Intrinsics.checkNotNullParameter(item, "item");

		if (!(item instanceof StationItem)) {
			throw new IllegalStateException("Check failed.".toString());
		}
		LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
		StationItem stationItem = (StationItem) item;
		if (stationItem.isAeris() && !licenseManager.isFullVersion()) {
			throw new IllegalStateException("Check failed.".toString());
		}
		String id = null;
		String providerId = null;
		if (!Intrinsics.areEqual("", stationItem.getItemId())) {
			id = stationItem.getItemId();
			providerId = stationItem.getProviderId();
		}
		StationInfo location = stationItem.getLocation();
		StationListController stationListController = this.stationModel;
		if (stationListController != null) {
			stationListController.selectStation(id);
		}
		LocationPicker locationPicker = this.locationPicker;
		if (locationPicker != null) {
			locationPicker.setStation(providerId, location, false);
		}
		ProviderState providerState = this.loader;
		if (providerState != null) {
			providerState.refresh();
		}
		WeatherAdapter weatherAdapter = this.adapter;
		if (weatherAdapter == null) return;
		// After the new station is pushed everywhere, the debug check asserts that at most one row
		// is checked.
		weatherAdapter.checkSingleCurrent();
	}
}
