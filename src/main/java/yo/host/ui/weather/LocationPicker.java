/*
 * Holds the weather-provider selection for one location while a settings screen edits it.
 * selectLocation resolves the chosen id into two records: currentLocation, which holds provider
 * ids and a station and is the one edited, and savedLocation, which supplies coordinates and the
 * id for toBundle. The on*Selected handlers write provider ids or a station onto currentLocation.
 * Depending on a flag, they then apply it and invalidate and apply the LocationManager. Title and
 * summary methods read these back as display text. selectLocation (or selectHomeLocation) must run
 * first, because most methods dereference currentLocation or savedLocation directly.
 */
package yo.host.ui.weather;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import common.core.Log;

import rs.lib.mp.CrashReporter;
import rs.lib.mp.Debug;
import rs.lib.mp.astro.SunCalculator;
import rs.lib.mp.geo.EarthPosition;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.StringUtil;

import yo.host.Host;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationRepository;
import yo.lib.mp.model.location.StationInfo;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.weather.WeatherManager;

public class LocationPicker {
	private LocationManager locationsController = Host.geti().getHostSettings().getLocations();
	/**
	 * Result of resolveId for the chosen id. toBundle throws while it is null, meaning no location
	 * has been selected yet.
	 */
	private String providerLocationId;
	/**
	 * The id exactly as passed to selectLocation; toBundle compares it with "#home".
	 */
	private String locationId;
	private WeatherLocation currentLocation;
	private WeatherLocation savedLocation;
	private SunCalculator solarCalculator;

	/**
	 * Example: country "AB" and name "Oslo" give "Weather station: AB Oslo", with only "AB" bold.
	 * The bold span is set before the prefix is inserted at index 0, and the EXCLUSIVE_EXCLUSIVE
	 * span moves forward with the text rather than growing over the prefix.
	 */
	private CharSequence buildStationTitle(StationInfo station) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(station.getName());
		String cc = station.getCountry();
		if (cc != null) {
			sb.insert(0, cc + " ");
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, cc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		sb.insert(0, Translator.translate("Weather station") + ": ");
		return sb;
	}

	/**
	 * A null id means no override is set, shown as the translated "Default". WeatherManager may
	 * still return null for an unknown id, and getSummary checks for that.
	 */
	private String providerName(String id) {
		if (id == null) {
			return Translator.translate("Default");
		}
		return WeatherManager.getProviderName(id);
	}

	public void apply() {
		// The edited location is applied before the manager is invalidated and applied, so the
		// manager reapplies with the new provider settings.
		getCurrentLocation().apply();
		this.locationsController.invalidate();
		this.locationsController.apply();
	}

	public Bundle toBundle() {
		if (this.providerLocationId == null) {
			throw new RuntimeException("locationId missing");
		}
		Bundle b = new Bundle();
		double lat;
		double lon;
		// The home location follows the geo location when it is enabled
		if (locationsController.isGeoLocationEnabled() && StringUtil.isEqual(locationId, "#home")) {
			EarthPosition li = this.locationsController.getGeoLocationInfo();
			lat = li.getLatitude();
			lon = li.getLongitude();
		} else {
			lat = this.savedLocation.getEarthPosition().getLatitude();
			lon = this.savedLocation.getEarthPosition().getLongitude();
		}
		b.putDouble(StationListController.EXTRA_LATITUDE_ID, lat);
		b.putDouble(StationListController.EXTRA_LONGITUDE_ID, lon);
		b.putString(StationListController.EXTRA_LOCATION_ID, this.savedLocation.getId());
		long time = TimeUtil.getCurrentTimeMillis();
		// The night flag is computed for the current clock time at savedLocation's position, not
		// at the geo fix used for the coordinates.
		b.putBoolean(StationListController.EXTRA_IS_NIGHT, isNight(time, this.savedLocation));
		return b;
	}

	public WeatherLocation getCurrentLocation() {
		return this.currentLocation;
	}

	/**
	 * A chosen station wins and is shown as a bold-country title. Otherwise the title is the
	 * location's current provider, or the default current provider when none is set.
	 */
	public CharSequence getCurrentStationTitle() {
		StationInfo station = null;
		if (this.currentLocation != null) {
			station = this.currentLocation.getStation();
		}
		if (station == null) {
			String id = getProviderId("current");
			if (id == null) {
				id = WeatherManager.getDefaultProviderId("current");
			}
			return WeatherManager.getProviderTitle("current", id);
		}
		return buildStationTitle(station);
	}

	public String getProviderSetting(String scope) {
		// Resolves against the raw locationId, not the resolved provider location that
		// getProviderId reads.
		return this.locationsController.resolveProviderId(locationId, scope);
	}

	public CharSequence getForecastTitle() {
		String id = getProviderId("forecast");
		if (id == null) {
			id = WeatherManager.getDefaultProviderId("forecast");
		}
		return WeatherManager.getProviderTitle("forecast", id);
	}

	public CharSequence getCurrentDisplayTitle() {
		// Starts from the global current-provider id in WeatherManager, not this location's. A
		// station on currentLocation overrides both.
		CharSequence result = Translator.translate("Default");
		String id = WeatherManager.getProviderId("current");
		if (id != null) {
			result = WeatherManager.getProviderName(id);
		}
		if (this.currentLocation != null && this.currentLocation.getStation() != null) {
			result = buildStationTitle(this.currentLocation.getStation());
		}
		return result;
	}

	public String getLocationId() {
		return this.locationId;
	}

	public WeatherLocation getSavedLocation() {
		return this.savedLocation;
	}

	public String getProviderId(String scope) {
		return getCurrentLocation().getProviderId(scope);
	}

	/**
	 * Builds "current / forecast". Example: current "x" with no station and forecast null gives
	 * "<name of x> / Default". When both ids are null the result is only "Default". If the current
	 * provider name cannot be resolved, the method reports to CrashReporter and returns an empty
	 * string.
	 */
	public CharSequence getSummary() {
		WeatherLocation location = getCurrentLocation();
		SpannableStringBuilder result = new SpannableStringBuilder();
		String currentId = location.getProviderId("current");
		String forecastId = location.getProviderId("forecast");
		if (currentId == null && forecastId == null) {
			result.append(Translator.translate("Default"));
		} else {
			StationInfo station = location.getStation();
			// A station is shown only when a current provider id is also set; otherwise the
			// provider name, or "Default", is used.
			if (currentId == null || location.getStation() == null) {
				String providerName = providerName(currentId);
				if (providerName == null) {
					CrashReporter.putParam("currentProviderId", currentId);
					CrashReporter.report(new IllegalStateException("providerName is null"));
					return "";
				}
				result.append(providerName);
			} else {
				result.append(station.getName());
				String country = station.getCountry();
				if (country != null) {
					result.insert(0, country + " ");
					result.setSpan(new StyleSpan(Typeface.BOLD), 0, country.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				result.insert(0, Translator.translate("Weather station") + ": ");
			}
			result.append(" / ");
			result.append(providerName(forecastId));
		}
		return result;
	}

	public void selectHomeLocation() {
		selectLocation(this.locationsController.getHomeId());
	}

	public void selectLocation(String locationId) {
		// The raw id, the provider location and the saved city are resolved separately. For
		// example, a home alias can map to a different record for each.
		this.locationId = locationId;
		this.providerLocationId = this.locationsController.resolveId(locationId);
		this.savedLocation = LocationRepository.find(this.locationsController.resolveCityId(locationId));
		this.currentLocation = LocationRepository.find(this.providerLocationId);
	}

	/**
	 * Reuses the one lazily created SunCalculator and resets its time on each call. Elevation
	 * exactly 0 counts as day.
	 */
	public boolean isNight(long t, WeatherLocation location) {
		SunCalculator s = getSolarCalculator();
		s.setTime(t);
		// The sun is below the horizon
		return s.getSunPosition(location.getEarthPosition()).elevation < 0.0d;
	}

	public void onCurrentProviderSelected(String providerId, boolean selectPicked, boolean doApply) {
		Log.i("WeatherSettingsController", "onCurrentProviderSelected: %s, apply=%b", providerId, Boolean.valueOf(doApply));
		WeatherLocation location = getCurrentLocation();
		location.setProviderId("current", providerId);
		// selectPicked clears any station chosen before, so only the provider id remains set for
		// "current".
		if (selectPicked) {
			location.setStation(null);
		}
		// With doApply false, the change stays only in the in-memory location until apply() is
		// called.
		if (doApply) {
			location.apply();
		}
		if (doApply) {
			this.locationsController.invalidate();
			this.locationsController.apply();
		}
	}

	public void onForecastProviderSelected(String providerId, boolean doApply) {
		Log.i("WeatherSettingsController", "onForecastProviderSelected: %s, apply=%b", providerId, Boolean.valueOf(doApply));
		// An empty id is turned into null, the "Default" value, and a warning is logged with the
		// stack trace.
		if ("".equals(providerId)) {
			Log.w("WeatherSettingsController.onForecastProviderSelected(), providerId is empty string", "stack...\n" + Debug.getStackTraceString());
			providerId = null;
		}
		WeatherLocation location = getCurrentLocation();
		location.setProviderId("forecast", providerId);
		if (doApply) {
			location.apply();
		}
		if (doApply) {
			this.locationsController.invalidate();
			this.locationsController.apply();
		}
	}

	public void onGlobalProviderSelected(String providerId, String requestId) {
		Log.i("WeatherSettingsController", "onGlobalProviderSelected: %s, requestId=%s", providerId, requestId);
		// Changes the app-wide provider for requestId, not this location, and triggers no apply
		// here.
		WeatherManager.setProviderId(requestId, providerId);
	}

	public void onStationSelected(String providerId, StationInfo station, boolean applyChanges) {
		Log.i("WeatherSettingsController", "onStationSelected: providerId=%s, st=%s, apply=%b", providerId, station, Boolean.valueOf(applyChanges));
		// Unlike the provider handlers, applyChanges applies only the location and never
		// invalidates or applies the manager.
		this.currentLocation.setProviderId("current", providerId);
		this.currentLocation.setStation(station);
		if (applyChanges) {
			this.currentLocation.apply();
		}
	}

	public SunCalculator getSolarCalculator() {
		if (this.solarCalculator == null) {
			this.solarCalculator = new SunCalculator();
		}
		return this.solarCalculator;
	}

	/**
	 * Clearing "current" also drops the station, because a station is only shown with a current
	 * provider.
	 */
	public void resetProvider(String scope) {
		getCurrentLocation().setProviderId(scope, null);
		if ("current".equals(scope)) {
			getCurrentLocation().setStation(null);
		}
	}

	// The names the screens call these by

	public void setCurrentLocation() {
		selectHomeLocation();
	}

	public void setLocationId(String locationId) {
		selectLocation(locationId);
	}

	public WeatherLocation findLocation() {
		return getCurrentLocation();
	}

	public WeatherLocation getLocation() {
		return getCurrentLocation();
	}

	public String getValue(String scope) {
		return getProviderId(scope);
	}

	public Bundle getSavedState() {
		return toBundle();
	}

	public void setSelection(String providerId, StationInfo station, boolean apply) {
		onStationSelected(providerId, station, apply);
	}

	public void setStation(String providerId, StationInfo station, boolean apply) {
		onStationSelected(providerId, station, apply);
	}

	public void setProviderEnabled(String providerId, boolean apply) {
		// Despite the alias name, this sets the forecast provider id.
		onForecastProviderSelected(providerId, apply);
	}

	public void saveSettings(String providerId, boolean selectPicked, boolean apply) {
		onCurrentProviderSelected(providerId, selectPicked, apply);
	}
}
