/*
 * Runs the location search panel. It inflates or adopts a LocationSearchView, connects its signals
 * to listeners held in fields, and switches the list between recent locations with a home item,
 * locally filtered recents, and server suggestions. Typed text is debounced through a SearchTask
 * posted on the Handler, which starts one JsonDownloadTask whose finish listener turns the JSON
 * array into suggestion items; choosing a suggestion not yet in LocationRepository first runs a
 * LocationInfoLoadTask. Home detection checks location services and the location permission, then
 * runs a GeoLocationTask that updates the first list item. The shared fields isShown, searchView,
 * openAnimator and closeAnimator require that open or openInline runs before close, and close
 * before the next open; results leave through selectionEvents and the optional LocationCallback.
 */
package yo.host.ui.location.organizer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import common.core.Features;
import common.core.Log;
import common.core.android.utils.DisplayUtils;
import common.core.android.utils.LocationUtils;
import common.core.android.utils.Permissions;
import common.core.android.utils.SpeechUtils;
import common.core.collections.Lists;

import platform.activity.ActivityLauncher;
import platform.activity.PermissionCallback;
import platform.model.server.api.config.ServerConfig;
import platform.ui.anim.search.SearchAnimator;

import rs.lib.mp.Analytics;
import rs.lib.mp.Debug;
import rs.lib.mp.CrashReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonHelper;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.time.DateTime;
import rs.lib.mp.time.TimeFactory;
import rs.lib.util.Check;
import rs.lib.util.StringUtil;

import yo.activity.ActivityFragment;
import yo.activity.LocationCallback;
import yo.app.R;
import yo.host.AppPermissions;
import yo.host.Host;
import yo.host.config.AdsConfig;
import yo.host.config.Platform;
import yo.host.config.options.SearchAnimationOption;
import yo.host.config.options.UsageCounter;
import yo.host.config.vendor.Vendor;
import yo.host.geo.GeoLocationTask;
import yo.host.geo.GeoProvider;
import yo.host.ui.location.organizer.ads.AdController;
import yo.host.ui.location.organizer.events.ActionEvent;
import yo.host.ui.location.organizer.events.PermissionRequest;
import yo.host.ui.location.organizer.view.AdItem;
import yo.host.ui.location.organizer.view.DragCallback;
import yo.host.ui.location.organizer.view.ListItem;
import yo.host.ui.location.organizer.view.LocationItem;
import yo.host.ui.location.organizer.view.LocationSearchView;
import yo.host.ui.location.organizer.view.PropsEvent;
import yo.host.ui.location.organizer.weather.CachedWeather;
import yo.host.ui.location.organizer.weather.WeatherCache;
import yo.lib.model.server.LocationServer;
import yo.lib.mp.model.location.LocationEntry;
import yo.lib.mp.model.location.LocationUtil;
import yo.lib.mp.model.location.LocationInfoLoadTask;
import yo.lib.mp.model.location.LocationInfoRequest;
import yo.lib.mp.model.location.LocationRepository;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.location.WeatherSettingsPresenter;

public class LocationSearchController {
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the controller. It carries the debounced SearchTask, the weather refreshes and the
	 * reopen after rotation.
	 */
	private Handler handler = new Handler();
	private Fragment fragment;
	/**
	 * Will be not null only if searching location and requesting for the server to resolve search request.
	 */
	private JsonDownloadTask searchRequest;
	/**
	 * The most recently scheduled debounce runnable. Cancelling it only sets its flag and does not
	 * remove it from the handler, so a stale task still runs and returns at once.
	 */
	private SearchTask searchTask;
	private LocationInfoLoadTask infoLoadTask;
	/**
	 * The suggestion whose location info is loading; infoFinishListener reads it after the load,
	 * so it must be set before loadInfo starts.
	 */
	private LocationItem pendingItem;
	/**
	 * The last list parsed from the server. search() skips the progress state while it is
	 * non-empty, and resetSuggestions sets it to null.
	 */
	private List<ListItem> suggestions;
	private WeatherSettingsPresenter settings = null;
	private GeoLocationTask geoTask;
	/**
	 * Computed in updateHomeState and read by createHomeItem, which adds the action button to the
	 * home item only while this is true.
	 */
	private boolean showUseCurrentHint;
	private PropsController propsController = new PropsController();
	private WeatherCache weatherCache;
	private final AdController adController;

	/**
	 * Attached to the root container in attachView, so it sees touches on the whole panel area.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Decides whether a touch below the search view should close it
		private boolean shouldHide(MotionEvent e) {
			// Below Android Q any touch under the bottom of the search view closes the panel. From
			// Q on, touches within 48dp of the left or right screen edge are excluded: with a
			// 1080px wide screen and 48dp = 126px, a touch at x=50 below the view does not close
			// it, while x=500 does.
			int api = Build.VERSION.SDK_INT;
			if (api < Build.VERSION_CODES.Q && e.getRawY() > searchRect.bottom) return true;

			int outlier = DisplayUtils.dpToPx(fragment.getContext(), 48);
			Point screenSize = LocationUtils.getScreenSize(fragment.getContext());
			boolean sideTouch = e.getRawX() < outlier || e.getRawX() > screenSize.x - outlier;
			return e.getRawY() > searchRect.bottom && !sideTouch;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are ignored while either animator runs or the panel is closed;
			// getGlobalVisibleRect must fill searchRect before shouldHide reads it, and only
			// ACTION_DOWN is handled.
			if (isAnimating()) {
				return false;
			}
			if (!isShown()) {
				return false;
			}
			if (!searchView.getGlobalVisibleRect(searchRect) || event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			orientation = fragment.getResources().getConfiguration().orientation;
			boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
			boolean shouldHide = shouldHide(event);
			// In landscape with ads enabled, or in debug mode, any ACTION_DOWN that gets this far
			// closes the panel, even one inside the search view.
			if (shouldHide || (Features.adsEnabled && landscape) || Features.debugMode) {
				// pendingLocationId may still be null, in which case selectLocationAndClose closes
				// without animation and dispatches a SelectionEvent with a null id.
				selectLocationAndClose(pendingLocationId, pendingHome);
				return true;
			}
			return false;
		}
	};

	private boolean ignoreTextChange;
	private Rect searchRect = new Rect();
	/**
	 * Same decision as onBackPressed: search mode or a hidden recents list is left first, and only
	 * the plain recents view is closed with the pending selection.
	 */
	private EventListener<Object> backListener = new EventListener<Object>() {

		@Override
		public void onEvent(Object event) {
			if (searchMode) {
				leaveSearchMode();
				return;
			}
			if (hidden) {
				leaveSearchMode();
			} else {
				selectLocationAndClose(pendingLocationId, pendingHome);
			}
		}
	};
	private LocationSearchView searchView;
	private ActivityLauncher activityLauncher;
	private LocationCallback callback;
	/**
	 * Picks one of four paths from the trimmed text. With searchMode off: empty text shows
	 * recents, "pa" (shorter than 3) filters recents locally, "par" clears the list and schedules
	 * a server search. With searchMode on, short text only resets suggestions. Numeric text needs
	 * only one character. A non-empty text or search mode marks the recents as hidden, so back
	 * first returns to them.
	 */
	private EventListener<String> textListener = new EventListener<String>() {

		@Override
		public void onEvent(String event) {
			String searchText = event;
			if (!TextUtils.isEmpty(searchText)) {
				searchText = searchText.trim();
			}
			logDebug("onSearchTextChanged: %s", searchText);
			lastSearchText = null;
			if (searchTask != null) {
				// Each change flags the previous SearchTask, so only the last one in a burst of
				// typing reaches search().
				searchTask.cancelled = true;
			}
			int minQueryLength = minQueryLength(searchText);
			boolean showRecents = searchText.length() == 0 && !searchMode;
			hidden = !showRecents;
			if (showRecents) {
				showRecents();
			} 
			else if (searchText.length() < minQueryLength && !searchMode) {
				resetSuggestions();
				filterLocal(searchText);
			} 
			else if (searchText.length() < minQueryLength && searchMode) {
				resetSuggestions();
			} 
			else {
				clearSuggestions();
				lastSearchText = searchText;
				searchTask = new SearchTask();
				// setSearchText raises ignoreTextChange, so programmatic text such as a speech
				// result is searched on the next loop turn instead of after searchDelay.
				if (ignoreTextChange) {
					handler.post(searchTask);
				} else {
					handler.postDelayed(searchTask, searchDelay);
				}
			}
		}
	};
	/**
	 * Subscribes once to the launcher result before launching the recognizer, then puts the first
	 * recognition result into the search field through setSearchText.
	 */
	private EventListener speechListener = new EventListener<Event>() {
		private void onSpeechResult(ActivityLauncher.ActivityResult result) {
			if (!result.isOk) return;
			List<String> items = result.data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (items == null || items.isEmpty()) return;
			String token = items.get(0);
			setSearchText(token);
		}

		@Override
		public void onEvent(Event event) {
			if (isAnimating()) {
				return;
			}
			Intent intent = SpeechUtils.createIntent();
			activityLauncher.onResult.once(a -> onSpeechResult(a));
			activityLauncher.launch(fragment, intent);
		}
	};

	private EventListener<Event> retryListener = e -> onRetryEvent(e);
	private boolean hidden = false;

	private EventListener<ListItem> suggestionListener = l -> onSuggestionClick(l);
	private EventListener<ListItem> itemClickListener = i -> onItemClicked(i);
	private EventListener<Object> cancelSearchListener = o -> onSearchCancel(o);
	private EventListener<String> fullSearchListener = text -> onFullSearchRequested(text);
	private EventListener<PropsEvent> propsListener = props -> onPropsEvent(props);
	/**
	 * Handles the action button on the home item. It drops any running geo request and the busy
	 * spinner on item 0, switches to the empty permission state when the permission or location
	 * services are missing, and otherwise runs trackHome.
	 */
	private EventListener<ListItem> itemActionListener = new EventListener<ListItem>() {
		@Override
		public void onEvent(ListItem item) {
			cancelGeoRequest();
			if (item.isBusy) {
				item.isBusy = false;
				searchView.notifyItemChanged(0);
			}
			if (!hasLocationPermission()) {
				showPermissionEmpty();
				return;
			}
			trackHome();
		}
	};

	private EventListener<ActivityLauncher.ActivityResult> activityResultListener = a -> onLocationSettingsResult(a);
	/**
	 * Stores a found location as the current location, then updates the home item only if the list
	 * still starts with one; otherwise it just drops the task. When the selected id is the "#home"
	 * alias, the resolved id becomes the pending selection, so back or an outside tap selects it.
	 */
	private EventListener geoLocationListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			final GeoLocationTask task = (GeoLocationTask) ((TaskEvent) e).getTask();
			final WeatherLocation location = task.locationInfo;
			LocationItem homeItem = null;
			String msg = location == null ? null : location.getId();
			logDebug("onGeoLocationRequestFinished: location=%s", msg);
			if (location != null) {
				settings.setCurrentLocation(location);
			}
			
			List<ListItem> items = searchView.getItems();
			if (!items.isEmpty() && items.get(0).isHome) {
				homeItem = (LocationItem) items.get(0);
			}
			if (homeItem == null) {
				cancelGeoRequest();
				return;
			}
			
			if (location != null) {
				homeItem.subtitle = homePrefix() + location.getName();
				homeItem.locationId = location.getId();
				if ("#home".equals(settings.getSelectedId())) {
					pendingLocationId = homeItem.locationId;
					pendingHome = true;
				}
			}
			else if (task.getError() != null) {
				// No location and an error means the lookup failed; a null location without an
				// error only clears the busy state below.
				Toast.makeText(fragment.getActivity(), Translator.translate("Network error, location information is not accessible. Because of this, the location cannot be selected now."), Toast.LENGTH_LONG).show();
			}

			// Every path that reaches a home item ends here, which removes the listener and clears
			// geoTask so requestGeoLocation can start a new task.
			cancelGeoRequest();
			homeItem.isBusy = false;
			searchView.notifyItemChanged(0);
		}
	};
	/**
	 * Marks the error event consumed and keeps it in lastTask and lastError, so the retry button
	 * can call retry on the same event.
	 */
	private EventListener infoErrorListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			TaskEvent taskEvent = (TaskEvent) e;
			RsError error = infoLoadTask.getError();

			taskEvent.consume();
			hideProgress();
			showError(error);
			lastTask = taskEvent;
			lastError = error;
		}
	};
	/**
	 * Registered with once, so it runs a single time per load. A cancelled task is dropped without
	 * touching the view. Otherwise the normalized id either becomes the fixed home in search mode
	 * or is selected as an ordinary location.
	 */
	private EventListener infoFinishListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			logDebug("onInfoLoadFinish");

			infoLoadTask.onErrorSignal.remove(infoErrorListener);
			if (infoLoadTask.isCancelled()) {
				infoLoadTask = null;
				return; 
			}
			hideProgress();
			infoLoadTask = null;

			pendingItem.locationId = LocationUtil.normalizeId(pendingItem.locationId);
			if (searchMode) {
				setHomeLocation(pendingItem.locationId);
				selectLocationAndClose(pendingItem.locationId, true);
			}
			else {
				selectLocationItem(pendingItem);
			}
		}
	};
	
	/**
	 * Weather updates are posted through the handler, so the list is changed on the handler's
	 * thread rather than on the thread that raised the update.
	 */
	private final EventListener<String> weatherListener = id -> postWeatherLoading(id);

	private SearchAnimator openAnimator;
	private SearchAnimator closeAnimator;
	/**
	 * Added to adController.events in showRecents; each event refreshes the time text of
	 * favorites.
	 */
	private EventListener<Object> timeTickListener = o -> onTimeTick(o);
	/**
	 * What back or an outside tap selects. Home detection, the geo result and setHomeLocation set
	 * it; close clears it.
	 */
	private String pendingLocationId;
	private EventListener hideListener = (EventListener<Event>) e -> onHideEvent(e);

	/**
	 * Error path of the suggestion request. searchRequest is kept, which lets onRetry find it and
	 * retry the stored event.
	 */
	private EventListener suggestionsErrorListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			TaskEvent taskEvent = (TaskEvent) e;
			Task task = searchRequest; 
			
			hideProgress();
			RsError error = task.getError();
			taskEvent.consume();
			showError(error);
			lastError = error;
			lastTask = taskEvent;	
		}
	};
	/**
	 * Runs once per request. On error it returns before searchRequest is cleared, leaving the
	 * failed request available to onRetry; on success it clears the field and then ignores a
	 * cancelled request.
	 */
	private EventListener suggestionsFinishListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			JsonDownloadTask request = searchRequest;
			hideProgress();

			searchRequest.onErrorSignal.remove(suggestionsErrorListener);

			boolean success = request.getError() == null;
			logDebug("onSuggestionsLoadFinish: success=%b", success);
			if (!success) {
				return;
			}
			JsonArray array = null;
			searchRequest = null;
			if (request.isCancelled()) return;
			JsonElement json = request.getJson();
			if (json instanceof JsonArray) {
				array = (JsonArray) json;
			}
			// A response that is not a JSON array is reported with its URL and debug data, and
			// then handled as an empty result.
			if (array == null) {
				CrashReporter.putParam("debugData", request.getDebugData());
				CrashReporter.putParam("url", request.getUrl());
				IllegalStateException t = new IllegalStateException("Not JsonArray");
				if (Debug.throwOnError) throw t;
				CrashReporter.report(t);
				String msg = Translator.format("Nothing was found for \"{0}\"", lastSearchText);
				searchView.showMessage(msg);
				return;
			}

			logDebug("onSuggestionsLoadFinish: size=%d", array.size());
			if (array.size() == 0) {
				if (lastSearchText != null) {
					String msg = Translator.format("Nothing was found for \"{0}\"", lastSearchText);
					searchView.showMessage(msg);	
				}				
				return;
			}
			// Each entry becomes a non-deletable suggestion item whose subtitle is the server
			// "value" and whose id is "geoname_id"; the feature code "AIRP" gets the airport icon.
			List<ListItem> list = new ArrayList<>(array.size());
			int size = array.size();
			for (int i = 0; i < size; i++) {
				try {
					JsonObject item = (JsonObject) array.get(i);
					String id = JsonHelper.getString(item, "geoname_id");
					String value = JsonHelper.getString(item, "value");
					String featureCode = JsonHelper.getString(item, "feature_code");
	
					LocationItem listItem = new LocationItem();
					
					listItem.subtitle = value;
					listItem.locationId = id;
					listItem.isRecent = false;
					listItem.isDeletable = false;
					if ("AIRP".equals(featureCode)) {
						listItem.iconRes = R.drawable.ic_airport_24px;
					}
					
					listItem.isSuggestion = true;
					
					list.add(listItem);
				}
				catch (Exception e2) {
					if (Debug.throwOnError) {
						RuntimeException e3 = new RuntimeException("searchUrl=" + request.getUrl());
						e3.initCause(e2);
						throw e3;
					}
					// The first malformed entry ends the loop and earlier entries are kept: with
					// five entries and the third failing, two suggestions are shown.
					break;
				}
			}
			
			suggestions = list;
			
			showSuggestions(list);
		}
	};
	/**
	 * Set by both error listeners and read only by onRetry, which retries whichever failed task
	 * came last.
	 */
	private TaskEvent lastTask;
	private RsError lastError;
	/**
	 * Saved and restored with the instance state. While true, a search result is applied as the
	 * new home instead of being selected; close clears it.
	 */
	private boolean homeSearchStarted;
	private ItemTouchHelper touchHelper;
	private DragCallback dragCallback;
	public Signal<Object> showFinishedEvents = new Signal<>();
	public Signal<Object> clearEvents = new Signal<>();
	public Signal<SelectionEvent> selectionEvents = new Signal<>();
	private boolean isShown;

	/**
	 * Reads lastSearchText when it runs rather than when it is created, so it searches the text
	 * present after the delay.
	 */
	private class SearchTask implements Runnable {
		public boolean cancelled;

		@Override
		public void run() {
			if (cancelled) return;
			search(lastSearchText);
		}
	}

	/**
	 * Set by open(showHome). It changes buildItemList to a single geo entry, forces home=true on
	 * selection and routes permission results to onInitialHomeSearchPermissionResult.
	 */
	private boolean homeMode = false;

	/**
	 * Debounce in milliseconds. Typing four characters 200ms apart triggers one search, 500ms
	 * after the last key.
	 */
	private long searchDelay = 500L;

	private boolean pendingHome;

	/**
	 * Only showPermissionEmpty sets this; leaveSearchMode and close clear it. While set, any
	 * chosen location becomes the fixed home and closes the panel.
	 */
	private boolean searchMode;

	public Signal<Object> permissionEvents = new Signal<>();
	private int orientation;
	private String lastSearchText;

	public Signal<ActionEvent> propertiesEvents = new Signal<>();
	/**
	 * Read from SearchAnimationOption when opening and stored back by close from the view's
	 * current setting.
	 */
	private boolean animateOpen = true;
	private View rootView;
	private boolean showWeather = true;
	/**
	 * Cleared on each open, set by favorite, recent and home edits, and passed on in every
	 * SelectionEvent.
	 */
	private boolean changed;
	private boolean compactMode;
	private boolean personalizedAds = true;
	
	
	/**
	 * Only reads settings and preferences here; no view exists until open or openInline.
	 */
	public LocationSearchController(Fragment fragment) {
		this.fragment = fragment;
		settings = Host.getInstance().getComponent().getSettingsPresenter();
		weatherCache = new WeatherCache();
		updateShowWeather();
		adController = new AdController();
	}

	/**
	 * On M and later the fine location permission must be granted; on every API level location
	 * services must also be on.
	 */
	private boolean hasLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean granted = Permissions.isGranted(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (!granted) return false;
		}
		boolean enabled = LocationUtils.isLocationEnabled(getActivity());
		return enabled;
	}

	/**
	 * Removing the hide listeners before stopping leaves the animator no path to
	 * onOpenAnimationFinished.
	 */
	private void stopOpenAnimation() {
		logDebug("stopOpenAnimation");
		openAnimator.hideEvents.removeAll();
		openAnimator.stop();
		openAnimator = null;
	}

	private void onFavoriteMoved(int from, int to, String id) {
		onRecentMoved(from, to, id);
	}

	/**
	 * Checks run in a fixed order: location services off opens the system settings and ends the
	 * flow; on M and later a rationale shows the dialog, and a missing permission is requested
	 * with a callback. Only when everything is in place is the current location used at once.
	 */
	private void trackHome() {
		logDebug("trackHome()");
		
		boolean enabled = LocationUtils.isLocationEnabled(getActivity());
		if (!enabled) {
			LocationUtils.openLocationSettings(getActivity());
			if (searchMode) {
				leaveSearchMode();
			}
			return;
		}
		int api = Build.VERSION.SDK_INT;
		if (api >= Build.VERSION_CODES.M) {
			boolean rationale = LocationUtils.shouldShowRationale(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (rationale) {
				showPermissionDialog(); 
				return;
			}
			boolean granted = Permissions.isGranted(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (!granted) {
				requestLocationPermission(new PermissionCallback() {

					@Override
					public void onResult(int[] grants) {
						boolean granted = grants.length > 0 &&
								grants[0] == PackageManager.PERMISSION_GRANTED;
						if (homeMode) {
							onInitialHomeSearchPermissionResult(granted);
						}
						else if (granted) {
							onHomeDetected();
						}
						else {
							showPermissionEmpty();
						}
					}
				});
				return;
			}
		}
		onHomeDetected();
	}

	/**
	 * Switches home to the current location and refreshes it, then rebuilds the list directly or
	 * through leaveSearchMode. The fixed home id becomes the pending selection.
	 */
	private void onHomeDetected() {
		settings.setUseCurrentLocation(true);
		settings.refreshLocation();
		settings.updateHome();
		showUseCurrentHint = false;
		if (!searchMode && !homeMode) {
			showRecents();
		} 
		else {
			leaveSearchMode();
		}
		pendingLocationId = settings.getFixedHomeId();
		pendingHome = true;
	}

	/**
	 * Registered for request code 20 in setActivityLauncher, so it runs after the location
	 * settings screen returns.
	 */
	private void onLocationSettingsResult(ActivityLauncher.ActivityResult result) {
		if (isShown()) {
			refreshRecents();
		}
	}

	/**
	 * A null id throws in debug builds and is otherwise logged and ignored. A previous load is
	 * cancelled first, so one info task at most is alive and its listeners cannot fire twice.
	 */
	private void loadInfo(String id) {
		logDebug("loadInfo: %s", id);
		if (id == null) {
			if (Debug.throwOnError) {
				throw new RuntimeException("locationId is null, unexpected");
			}
			Log.errorWithStack("LocationSearchController.loadInfo(), locationId=null", Debug.getStackTraceString());
			return;
		}
		cancelInfoLoadTask();
		resetSuggestions();
		showProgress();
		LocationInfoRequest request = new LocationInfoRequest(id);
		request.source = "LocationSearchController";
		infoLoadTask = new LocationInfoLoadTask(request);
		infoLoadTask.setUserCanRetryAfterError(true);
		infoLoadTask.onErrorSignal.add(infoErrorListener);
		// The finish listener is added with once while the error listener is added permanently;
		// infoFinishListener and cancelInfoLoadTask remove the error listener.
		infoLoadTask.onFinishSignal.once(infoFinishListener);
		LocationInfoLoadTask task = infoLoadTask;
		task.setManual(true);
		task.start();
	}

	/**
	 * Toggling to the state the item already has is reported and ignored. Making the currently
	 * selected location a favorite rebuilds the whole list, because buildItemList shows a
	 * non-favorite selected location in its own row and favorites in the recents loop.
	 */
	private void updateFavoriteState(LocationItem item, boolean isFavorite) {
		Log.debug("LocationSearchController", "updateFavoriteState: %s -> isFavorite=%b", item.locationId, isFavorite);
		if (item.isFavorite == isFavorite) {
			String msg = String.format("Location %s already isFavorite=%b", item.locationId, isFavorite);
			if (Debug.throwOnError) Check.assertFalse(item.isFavorite == isFavorite, msg);
			CrashReporter.report(new RuntimeException(msg));
			return;
		}
		changed = true;
		item.isFavorite = isFavorite;
		item.iconRes = favoriteIcon(isFavorite);
		// detect case when we have to move favorite home
		boolean home = item.locationId.equals(settings.getSelectedId());
		if (isFavorite && home) {
			settings.setFavorite(item.locationId, true, (from, to, key) -> onRecentDragCallback(item, from, to, key));
			
			List<ListItem> items = buildItemList();
			searchView.setItems(items, false);
			int index = Lists.indexOf(items, new Lists.Matcher<ListItem>() {
				
				@Override
				protected boolean matches() {
					Object candidate = value;
					if (candidate instanceof LocationItem) {
						return item.locationId.equals(((LocationItem) candidate).locationId);
					}
					return false;
				}
			});
			
			searchView.notifyItemChanged(index);
		}
		else {
			settings.setFavorite(item.locationId, isFavorite, (from, to, key) -> onFavoriteMoved(from, to, key));
		}
		// Clearing the weather error on unfavorite lets updateWeatherState request weather again
		// if the item becomes a favorite later.
		if (!isFavorite) {
			weatherCache.clearError(item.locationId);
		}
	}
	
	/**
	 * Sets the item's weather fields from the cache. Loading shows a spinner only. Without cached
	 * weather, an error leaves the item empty and otherwise loading is marked. With cached weather
	 * it is shown; if it is not updated and there is no error, the error is cleared and loading is
	 * marked; with an error the stale weather stays without a spinner.
	 */
	private void updateWeatherState(LocationItem item) {
		String locationId = item.locationId;
		boolean loading = weatherCache.isLoading(locationId);
		boolean hasError = weatherCache.hasError(locationId);
		CachedWeather cachedWeather = weatherCache.get(locationId);
		Log.info("LocationSearchController", "recent: %s loading=%b, error=%b, hasWeather=%b, isUpdated=%b", locationId, loading, hasError, cachedWeather != null, (cachedWeather != null && cachedWeather.isUpdated()));
		item.weather = null;
		item.isLoading = false;

		if (loading) {
			item.isLoading = true;
		}
		else {
			if (cachedWeather == null) {
				if (hasError) return;
				item.isLoading = true;
				weatherCache.markLoading(locationId);
			}
			else {
				item.weather = cachedWeather;
				if (!cachedWeather.isUpdated()) {
					if (hasError) return;
					item.isLoading = true;
					weatherCache.clearError(locationId);
					weatherCache.markLoading(locationId);
				}
			}
		}
	}

	/**
	 * Assumes the shown list starts with the home item, since index 0 is replaced.
	 */
	private void refreshHomeItem() {
		LocationItem item = createHomeItem();
		searchView.getItems().set(0, item);
		searchView.notifyItemChanged(0);
	}

	private void postWeatherLoading(String id) {
		handler.post(() -> onWeatherLoadingFinished(id));
	}

	private void logDebug(String message, Object... args) {
		Log.debug("LocationSearchController", message, args);
	}

	/**
	 * Formats the current time in the location's own time zone offset.
	 */
	private void updateRelativeTime(LocationItem item) {
		WeatherLocation info = LocationRepository.getInfo(item.locationId);
		item.timeText = TimeFactory.getFormatter().format(DateTime.fromMillis(System.currentTimeMillis(), info.getTimeZoneOffset()), false, true);
	}

	/**
	 * Only items that already have time text are refreshed; buildItemList gives it to favorites
	 * whose offset differs from home.
	 */
	private void onTimeTick(Object o) {
		List<ListItem> items = searchView.getItems();
		for(int i = 0; i < items.size(); i++) {
			ListItem listItem = items.get(i);
			if (!(listItem instanceof LocationItem)) continue;
			LocationItem item = (LocationItem) listItem;
			if (item.timeText == null) continue;
			Log.info("LocationSearchController", "onTimeTick: updating time for %s", item.locationId);
			updateRelativeTime(item);
			searchView.notifyItemChanged(i);
		}
	}

	private void onHideEvent(Event event) {
		hideAll();
	}

	private void onDeleteMenuItemSelected(MenuAction ev) {
		Log.debug("LocationSearchController", "onDeleteMenuItemSelected: %s", ev.getItem().locationId);
		deleteRecent(ev.getItem());
	}

	private void onHomeItemClick() {
		detectHome();
	}

	private void onRetryEvent(Event e) {
		onRetry();
	}

	/**
	 * Runs when a full search is submitted. Empty text does nothing. "ab" shows the hint, "abc" or
	 * "7" opens the search activity, since numeric text needs only one character.
	 */
	private void onFullSearch(String text) {
		cancelGeoRequest();
		cancelPendingHome();

		String searchText = text;
		if (!TextUtils.isEmpty(searchText)) {
			searchText = searchText.trim();
		}
		logDebug("onFullSearch: %s", searchText);
		if (searchTask != null) {
			searchTask.cancelled = true;
		}
		int minQueryLength = minQueryLength(searchText);
		int length = searchText.length();
		if (length == 0) return;
		boolean numeric = StringUtil.isNumeric(searchText);
		if (length < minQueryLength && !numeric) {
			searchView.showHint(Translator.translate("Enter at least 3 characters"));
			return;
		}
		startSearchActivity(searchText);
	}

	/**
	 * Final teardown after close: it stops a close animation, destroys a loaded ad, removes the
	 * time and weather listeners, and through clearSearchView removes the view and sets searchView
	 * to null, which lets the next open succeed.
	 */
	private void hideAll() {
		rootView.setVisibility(View.INVISIBLE);
		searchView.hideAll();
		SearchAnimator animator = closeAnimator;
		if (animator != null) {
			animator.stop();
			closeAnimator = null;
		}
		clearEvents.clear();
		if (adController.isLoaded()) {
			adController.destroy();
		}
		adController.events.remove(timeTickListener);
		weatherCache.updates.remove(weatherListener);
		hidden = false;
		clearSearchView();
	}

	private void onSuggestionClick(ListItem item) {
		cancelGeoRequest();
		selectSuggestion((LocationItem) item);
	}

	/**
	 * A denial does nothing. A grant switches to current location, then closes with a null id and
	 * home=true, so listeners get a home selection without a concrete id.
	 */
	private void onInitialHomeSearchPermissionResult(boolean granted) {
		if (!granted) return;

		onHomeDetected();

		changed = true;
		pendingHome = true;
		pendingLocationId = "#home";
		String fixedId = settings.getFixedHomeId();
		Log.info("LocationSearchController", "onInitialHomeSearchPermissionResult: fixedId=%s", fixedId);
		settings.setHomeId(fixedId);
		settings.setUseCurrentLocation(true);
		selectLocationAndClose(null, true);
	}

	/**
	 * A drop onto a non-location row such as the ad is ignored; otherwise the view is reordered
	 * and the new order is persisted through moveRecent.
	 */
	private void moveItem(int src, int dst) {
		List<ListItem> items = searchView.getItems();
		if (!(items.get(dst) instanceof LocationItem)) return;
		LocationItem movedItem = (LocationItem) items.get(src);
		LocationItem targetItem = (LocationItem) items.get(dst);
		searchView.moveItem(src, dst);
		String favoriteId = movedItem.locationId;
		String targetId = targetItem.locationId;
		settings.moveRecent(favoriteId, targetId);
	}

	/**
	 * A click on the home item starts home detection; any other item toggles its favorite state.
	 */
	private void onItemClicked(ListItem item) {
		LocationItem locationItem = (LocationItem) item;
		if (locationItem.isHome) {
			onHomeItemClick();
			return;
		}
		updateFavoriteState(locationItem, !locationItem.isFavorite);
	}

	/**
	 * A swipe on a favorite only unfavorites it and keeps the row; a swipe on a plain recent
	 * removes it from settings and from the view.
	 */
	private void onFavoriteToggled(int index) {
		LocationItem item = (LocationItem) searchView.getItems().get(index);
		if (item.isFavorite) {
			deleteRecent(item);
		}
		else {
			settings.removeRecent(item.locationId);
			searchView.removeItem(index);
		}
		changed = true;
	}

	private void onSearchCancel(Object o) {
		cancelSearch();
	}

	private void onMenuItemSelected(MenuAction ev) {
		LocationItem item = ev.getItem();
		logDebug("onMenuItemSelected: item id=%d, item=%s", ev.getId(), ev.getItem());
		// Dispatches on the menu action id; case 3 makes the item the fixed home and rebuilds the
		// list, and an unknown id throws.
		switch (ev.getId()) {
			case 0: {
				startSearchActivity("");
				break;
			}
			case 1: {
				onDeleteMenuItemSelected(ev);
				break;
			}
			case 2: {
				openLocationProperties(item);
				break;
			}
			case 3: {
				setHomeLocation(item.locationId);
				updateHomeState();
				settings.refreshLocation();
				settings.updateHome();
				changed = true;
				showRecents();
				break;
			}
			case 4: {
				itemClickListener.onEvent(item);
				break;
			}
			default:
				throw new IllegalArgumentException("Unexpected item id " + ev.getId());
		}
	}

	private void onFullSearchRequested(String text) {
		onFullSearch(text);
	}

	/**
	 * Drops a pending home detection and geo request before the popup opens; the once listener
	 * takes exactly one menu result per popup.
	 */
	private void onPropsPressed(PropsEvent e) {
		logDebug("onPropsPressed: %s", e.item);
		cancelPendingHome();
		cancelGeoRequest();
		LocationItem item = (LocationItem) e.item;
		propsController.open(fragment.getActivity(), e.anchor, item);
		propsController.events.once(a -> onPropsMenuResult(a));
	}

	private void onPropsEvent(PropsEvent event) {
		onPropsPressed(event);
	}

	private void onRecentMovedAlt(int from, int to, String id) {
		onRecentMoved(0, 0, id);
	}

	/**
	 * The search branch is tried first and applies only while a failed request is still stored;
	 * both branches retry the event of the last failure.
	 */
	private void onRetry() {
		searchView.setState(0);
		if (searchRequest != null && lastTask != null && lastError != null) {
			showProgress();
			lastTask.getErrorEvent().retry(true, true);
			return;
		}
		if (infoLoadTask != null && lastTask != null && lastError != null) {
			showProgress();
			lastTask.getErrorEvent().retry(true, true);
		}
	}

	/**
	 * The view may already be gone after hideAll, and the location may no longer be listed; both
	 * cases are ignored.
	 */
	private void onWeatherLoadingFinished(String id) {
		Log.info("LocationSearchController", "onWeatherLoadingFinished: %s", id);
		LocationSearchView view = searchView;
		if (view == null) return;
		List<ListItem> items = view.getItems();
		int index = Lists.indexOf(items, new Lists.Matcher<ListItem>() {
			
			@Override
			protected boolean matches() {
				Object candidate = value;
				return candidate instanceof LocationItem && id.equals(((LocationItem) candidate).locationId);
			}
		});
		if (index == -1) return;
		updateWeatherState((LocationItem) items.get(index));
		searchView.notifyItemChanged(index);
	}

	private void onShowAnimationFinished() {
		logDebug("onShowAnimationFinished");
		SearchAnimator animator = openAnimator;
		if (animator != null) {
			animator.stop();
			openAnimator = null;
		}
		showFinishedEvents.dispatch(null);
	}

	/**
	 * A location unknown to the repository, other than home, is loaded first and finished by
	 * infoFinishListener using pendingItem. A known one is normalized, then set as home in search
	 * mode or selected directly.
	 */
	private void selectSuggestion(LocationItem item) {
		logDebug("onSuggestionSelected: %s", item);
		String id = item.locationId;
		if (LocationRepository.find(id) == null && !item.isHome) {
			pendingItem = item;
			loadInfo(id);
			return;
		}
		String normalizedId = item.locationId = LocationUtil.normalizeId(id);
		if (searchMode) {
			setHomeLocation(normalizedId);
			selectLocationAndClose(item.locationId, true);
			return;
		}
		selectLocationItem(item);
	}

	private void reopenSearch() {
		open(homeMode);
	}

	private void startLocationSettings() {
		Intent intent = LocationUtils.createLocationSettingsIntent(fragment.getActivity());
		activityLauncher.launchForResult(20, fragment, intent);
	}

	/**
	 * Returns a copy with an ad row at index 4 only when ads are on, the user is not premium, the
	 * vendor is not excluded, usage is at least 50 or test mode is on, and there are more than
	 * four items. With a home item and five recents, the ad sits between the fourth and fifth
	 * rows.
	 */
	private List<ListItem> withAdItem(List<ListItem> items) {
		List<ListItem> itemList = new ArrayList<>(items);
		AdsConfig adsConfig = Host.getInstance().getComponent().getAdsConfig();
		if (adsConfig.isEnabled() && !adsConfig.isPremium() && Platform.current != Vendor.HUAWEI
				&& (UsageCounter.getCount() >= 50L || Debug.isTestMode) && items.size() > 4) {
			itemList.add(4, new AdItem("ca-app-pub-0000000000000000/0000000000"));
		}
		return itemList;
	}

	private void onPropsMenuResult(MenuAction event) {
		onMenuItemSelected(event);
	}

	/**
	 * The listener is removed before cancel, so a cancelled task can never reach
	 * geoLocationListener.
	 */
	private void cancelGeoRequest() {
		ThreadController.getMain().checkThread();
		if (geoTask != null) {
			logDebug("cancelGeoRequest: task cancelled");
			geoTask.onFinishSignal.remove(geoLocationListener);
			geoTask.cancel();
			geoTask = null;
		}
	}

	/**
	 * A null intent ends the flow without side effects. The result listener is registered with
	 * once before launching.
	 */
	private void startSearchActivity(String text) {
		boolean empty = TextUtils.isEmpty(text);
		Intent intent = ActivityFragment.createSearchIntent(fragment.getActivity(), text, empty);
		if (intent == null) return;
		if (fragment instanceof ActivityFragment) {
			((ActivityFragment) fragment).onSearchStart();
		}
		activityLauncher.onResult.once(a -> onLocationSearchActivityResult(a));
		// args[0] of the result: whether onSearchEnd is due
		activityLauncher.launch(fragment, intent, true);
	}

	private void cancelInfoLoadTask() {
		if (infoLoadTask != null) {
			logDebug("cancelInfoLoadTask: task cancelled");
			infoLoadTask.onErrorSignal.remove(infoErrorListener);
			infoLoadTask.onFinishSignal.remove(infoFinishListener);
			infoLoadTask.cancel();
			infoLoadTask = null;
		}
	}

	private void onShowAnimationStart(Event event) {
		rootView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The home item is passed as the "#home" alias; an item without an id throws. The host
	 * receives the request through propertiesEvents.
	 */
	private void openLocationProperties(LocationItem item) {
		String id = item.isHome ? "#home" : item.locationId;
		if (TextUtils.isEmpty(id)) {
			throw new RuntimeException("locationId can't be null");
		}

		Bundle args = new Bundle();
		args.putString("extra_location_id", id);
		args.putBoolean("extra_is_home", item.isHome);
		ActionEvent event = new ActionEvent(9, args);
		propertiesEvents.dispatch(event);
	}

	/**
	 * Finish listeners are removed before cancel, so a cancelled request does not reach
	 * suggestionsFinishListener.
	 */
	private void cancelSearch() {
		if (searchRequest != null) {
			logDebug("cancelSearch: task canceled");
			searchRequest.onFinishSignal.removeAll();
			searchRequest.cancel();
		}
		searchRequest = null;
		if (searchTask != null) {
			searchTask.cancelled = true;
		}
		searchTask = null;
	}

	/**
	 * The view is released and removed only while the container has children; after this
	 * searchView is null and open can inflate a new one.
	 */
	private void clearSearchView() {
		ViewGroup container = (ViewGroup) findActivityView(R.id.search_container);
		if (container != null && container.getChildCount() != 0) {
			if (searchView != null) searchView.release();
			container.removeAllViews();
			searchView = null;
		}
		DragCallback dragCallback = this.dragCallback;
		if (dragCallback != null) {
			dragCallback.reset();
		}
		propsController.close();
	}

	/**
	 * The hint is on when not in home mode and no home is set, or when a home is set but the
	 * permission is missing or location services are off.
	 */
	private void updateHomeState() {
		showUseCurrentHint = !homeMode && !settings.isHomeSet();
		boolean granted = Permissions.isGranted(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
		boolean enabled = LocationUtils.isLocationEnabled(getActivity());
		if (settings.isHomeSet() && (!granted || !enabled)) {
			showUseCurrentHint = true;
		}
	}

	private void onOpenAnimationFinished(Event event) {
		onShowAnimationFinished();
	}

	/**
	 * The request is dispatched for the host to perform; the callback gets the grant results.
	 */
	private void requestLocationPermission(PermissionCallback callback) {
		String[] permissions = AppPermissions.getLocationPermissions();
		permissionEvents.dispatch(new PermissionRequest(permissions, callback));
	}

	// Clears the busy state of the home item, if it is shown
	private void cancelPendingHome() {
		ThreadController.getMain().checkThread();
		List<ListItem> items = searchView.getItems();
		ListItem homeItem;
		if (!items.isEmpty() && items.get(0).isHome) {
			homeItem = (LocationItem) items.get(0);
		} else {
			homeItem = null;
		}
		if (homeItem == null) {
			return;
		}
		homeItem.isBusy = false;
		searchView.notifyItemChanged(0);
	}

	/**
	 * In home mode the list holds only the geo entry, or nothing. Otherwise it starts with the
	 * home item, then the selected location if it is known to settings and is neither home, the
	 * "#home" alias nor a favorite, then recents, skipping unknown ids, the home id and the
	 * selected id. Compact mode strips icons, menus and time text, and the ad row is inserted
	 * last.
	 */
	private List<ListItem> buildItemList() {
		if (homeMode) {
			List<ListItem> list = new ArrayList<>();
			LocationEntry entry = settings.getGeoEntry();
			if (entry != null) {
				WeatherLocation info = LocationRepository.getInfo(entry.getId());
				LocationItem item = new LocationItem();
				item.subtitle = info.getDisplayName();
				item.locationId = info.getId();
				item.isRecent = false;
				list.add(item);
			}
			return list;
		}
		List<String> recents = settings.getRecents();
		List<ListItem> items = new ArrayList<>(recents.size());
		LocationItem homeItem = createHomeItem();
		if (compactMode) {
			homeItem.isDeletable = false;
			homeItem.hasAction = false;
			homeItem.iconRes = 0;
		}
		items.add(homeItem);
		LocationItem selectedItem;
		if (settings.getSelectedId() != null && !settings.getSelectedId().equals(homeItem.locationId)
				&& settings.hasLocation(settings.getSelectedId())
				&& !"#home".equals(settings.getSelectedId()) && !settings.isFavorite(settings.getSelectedId())) {
			WeatherLocation info = LocationRepository.find(settings.getSelectedId());
			selectedItem = new LocationItem();
			selectedItem.subtitle = info.getDisplayName();
			selectedItem.locationId = info.getId();
			selectedItem.isRecent = true;
			selectedItem.isFavorite = false;
			selectedItem.isDraggable = false;
			selectedItem.hasMenu = true;
			selectedItem.isDeletable = true;
			selectedItem.iconRes = favoriteIcon(false);
			items.add(selectedItem);
		} else {
			selectedItem = null;
		}
		int size = recents.size();
		for (int i = 0; i < size; i++) {
			String id = recents.get(i);
			WeatherLocation info = LocationRepository.find(id);
			if (info == null) {
				Log.warn(String.format("collectRecents: info null for id %s", id));
			} else if (!id.equals(settings.getHomeLocationId()) && (selectedItem == null || !selectedItem.locationId.equals(id))) {
				LocationItem item = new LocationItem();
				item.subtitle = info.getDisplayName();
				item.locationId = id;
				item.isRecent = true;
				boolean favorite = settings.isFavorite(id);
				if (favorite) {
					item.iconRes = R.drawable.ic_baseline_drag_handle_24_v;
				} else {
					item.iconRes = favoriteIcon(favorite);
				}
				item.isDraggable = favorite && !compactMode;
				item.hasMenu = true;
				item.isFavorite = favorite;
				item.isDeletable = !favorite;
				if (favorite) {
					Analytics.logEvent("favourite_location_weather_required", null);
					if (showWeather) {
						updateWeatherState(item);
					}
					// Time text appears only when the offset differs from home: home at +1 and a
					// favorite at +9 gives time text, two locations at +1 give none.
					float offset = info.getTimeZoneOffset();
					WeatherLocation homeInfo = LocationRepository.find(settings.resolveId("#home"));
					if (!compactMode && (homeInfo == null || homeInfo.getTimeZoneOffset() != offset)) {
						item.timeText = TimeFactory.getFormatter()
								.format(DateTime.fromMillis(System.currentTimeMillis(), offset), false, true);
					}
				} else {
					item.weather = null;
					item.isLoading = false;
					item.timeText = null;
				}
				if (compactMode) {
					item.iconRes = 0;
					item.isDeletable = false;
					item.hasMenu = false;
					item.isRecent = false;
					item.timeText = null;
				}
				items.add(item);
			}
		}
		List<ListItem> result = withAdItem(items);
		// Test mode asserts that no two location rows share an id.
		if (Debug.isTestMode) {
			List<LocationItem> checked = new ArrayList<>(result.size());
			for (ListItem listItem : result) {
				if (listItem instanceof LocationItem) {
					LocationItem item = (LocationItem) listItem;
					Check.assertFalse(Lists.find(checked, new Lists.Matcher<LocationItem>() {
						@Override
						protected boolean matches() {
							return ((LocationItem) value).locationId.equals(item.locationId);
						}
					}) != null, "Duplicate item " + item.subtitle);
					checked.add(item);
				}
			}
		}
		return result;
	}

	private void onOpenStart(Event e) {
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Every new search first cancels the previous request and pending SearchTask, so at most one
	 * JsonDownloadTask is alive and searchRequest always points to it.
	 */
	private void search(String text) {
		logDebug("search: %s", text);
		cancelSearch();
		if (text == null) {
			return;
		}
		String serverUrl = ServerConfig.serverUrl;
		String language = Translator.getLanguageCode(Translator.getLocale());
		String url = LocationServer.geti().composeLocationSearchUrl(serverUrl, text, language, 30, "search");
		Check.assertNotNull(url, "searchUrl null");
		if (url == null) {
			return;
		}
		boolean hasSuggestions = false;
		if (text.length() >= minQueryLength(text)) {
			List<ListItem> current = suggestions;
			if (current != null && !current.isEmpty()) {
				hasSuggestions = true;
			}
		}
		// While suggestions are already shown they stay visible during the refresh instead of
		// being replaced by the progress state.
		if (!hasSuggestions) {
			showProgress();
		}
		JsonDownloadTask request = new JsonDownloadTask(url);
		request.setUserCanRetryAfterError(true);
		request.onErrorSignal.add(suggestionsErrorListener);
		request.onFinishSignal.once(suggestionsFinishListener);
		searchRequest = request;
		request.start();
	}

	/**
	 * When a home is set and the permission and location services are on, the fixed home id and
	 * the near-me icon are used and the item cannot be deleted. Without location info the subtitle
	 * becomes "Home ?" and the id is null.
	 */
	private LocationItem createHomeItem() {
		LocationItem item = new LocationItem();
		item.iconRes = R.drawable.ic_my_location_grey_24dp;
		item.description = Translator.translate("\"Home\" is opened on app launch");
		String id = settings.resolveId("#home");
		boolean useCurrent;
		if (settings.isHomeSet() && Permissions.isGranted(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				&& LocationUtils.isLocationEnabled(getActivity())) {
			String fixedId = settings.getFixedHomeId();
			if (fixedId != null) {
				id = fixedId;
			}
			item.iconRes = R.drawable.ic_near_me_grey_24dp;
			useCurrent = true;
		} else {
			useCurrent = false;
		}
		WeatherLocation info = id != null ? LocationRepository.getInfo(id) : null;
		String title = info != null ? homePrefix() + info.getName() : null;
		item.subtitle = title == null ? Translator.translate("Home") + " ?" : title;
		item.locationId = info != null ? info.getId() : null;
		item.isRecent = !compactMode;
		item.isHome = true;
		item.isDeletable = !useCurrent;
		if (!useCurrent && geoTask != null) {
			item.isBusy = true;
		}
		if (!useCurrent && showUseCurrentHint) {
			item.hasAction = true;
			item.actionText = Translator.translate("Use current location");
			item.actionIcon = R.drawable.ic_near_me_white_24dp_v;
			// Without permission or services the action becomes a change button; the quoted form
			// is used only when that translation exists.
			if (!hasLocationPermission()) {
				item.actionText = Translator.translate(Translator.findTranslation("Change \"Home\"") == null ? "Change" : "Change \"Home\"");
				item.actionIcon = 0;
			}
		}
		return item;
	}

	/**
	 * Any info load is cancelled first so a late load cannot select again. A null id closes
	 * without animation; a real id closes with animation, is forced to home in home mode, and is
	 * reported to the callback before selectionEvents.
	 */
	private void selectLocationAndClose(String id, boolean home) {
		logDebug("selectLocationAndClose: id=%s, home=%b", id, home);
		cancelInfoLoadTask();
		if (id == null) {
			close(true);
			selectionEvents.dispatch(new SelectionEvent(null, home, changed));
			return;
		}
		if (homeMode) {
			home = true;
		}
		close(false);
		LocationCallback callback = this.callback;
		if (callback != null) {
			callback.onLocationSelected(id, home);
		}
		selectionEvents.dispatch(new SelectionEvent(id, home, changed));
	}

	/**
	 * A favorite is only unfavorited and keeps its row; a plain recent is removed from settings
	 * and from the view and must already be shown.
	 */
	private void deleteRecent(LocationItem item) {
		if (item.isFavorite) {
			updateFavoriteState(item, false);
			return;
		}
		settings.removeRecent(item.locationId);
		changed = true;
		int index = Lists.indexOf(searchView.getItems(), new Lists.Matcher<ListItem>() {
			@Override
			protected boolean matches() {
				Object candidate = value;
				if (candidate instanceof LocationItem) {
					return item.locationId.equals(((LocationItem) candidate).locationId);
				}
				return false;
			}
		});
		Check.assertFalse(index == -1, "Item is NOT present in the view " + item.locationId);
		searchView.removeItem(index);
	}

	private void onInlineOpenFinished(Event event) {
		onShowAnimationFinished();
	}

	private void selectLocationItem(LocationItem item) {
		if (item == null) {
			selectLocationAndClose(null, false);
			return;
		}
		selectLocationAndClose(item.locationId, item.isHome);
	}

	private void unregisterTouch() {
		rootView.setOnTouchListener(null);
		LocationSearchView view = searchView;
		if (view != null) {
			view.release();
		}
	}

	/**
	 * Unlike trackHome, the rationale dialog is used only from R on, a grant starts a geo lookup
	 * instead of switching to current location, and a denial on R and later opens the dialog.
	 */
	private void detectHome() {
		logDebug("detectHome()");
		
		boolean enabled = LocationUtils.isLocationEnabled(getActivity());
		if (!enabled) {
			LocationUtils.openLocationSettings(getActivity());
			return;
		}
		int api = Build.VERSION.SDK_INT;
		if (api >= Build.VERSION_CODES.M) {
			if (api >= Build.VERSION_CODES.R && LocationUtils.shouldShowRationale(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				showPermissionDialog();
				return;
			}
			boolean granted = Permissions.isGranted(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (!granted) {
				requestLocationPermission(new PermissionCallback() {

					@Override
					public void onResult(int[] grants) {
						boolean granted = grants.length > 0 &&
								grants[0] == PackageManager.PERMISSION_GRANTED;
						if (homeMode) {
							onInitialHomeSearchPermissionResult(granted);
						}
						else if (granted) {
							requestGeoLocation();
						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							showPermissionDialog();
						}
						else {
							showPermissionEmpty();
						}
					}

				});
				return;
			}
		}
		requestGeoLocation();
	}

	/**
	 * Runs 200ms after openInline and applies the saved animation option.
	 */
	private void onDelayedOpen() {
		animateOpen = SearchAnimationOption.isEnabled();
		searchView.setAnimating(animateOpen);
		if (animateOpen) {
			searchView.startAnimation();			
		}
	}

	/**
	 * updateHomeState must run before showRecents so the home item gets the current hint state.
	 */
	private void init() {
		updateShowWeather();
		updateHomeState();
		isShown = true;
		attachView(findActivityView(R.id.search_container));
		if (showWeather) {
			weatherCache.init();
			weatherCache.updates.add(weatherListener);
		}
		showRecents();
	}

	/**
	 * Fixes home to this id, turns off current location and makes it the pending home selection.
	 */
	private void setHomeLocation(String locationId) {
		pendingHome = true;
		pendingLocationId = locationId;
		settings.setHomeId(locationId);
		settings.setUseCurrentLocation(false);
	}

	/**
	 * Marks the home row busy and starts a lookup with a 10 second timeout; a second call while a
	 * task runs asserts and returns.
	 */
	private void requestGeoLocation() {
		LocationItem homeItem = (LocationItem) searchView.getHomeItem();
		homeItem.isBusy = true;
		homeItem.hasAction = true;
		searchView.notifyItemChanged(0);
		Check.assertNull(geoTask, "GeoLocationRequestTask already running");
		if (geoTask != null) return;
		GeoProvider geoProvider = settings.getGeoProvider();
		geoTask = new GeoLocationTask(geoProvider);
		geoTask.onFinishSignal.add(geoLocationListener);
		GeoLocationTask task = geoTask;
		task.timeoutMs = 10000L;
		task.start();
	}

	/**
	 * A result that arrives after the panel has closed is dropped. args[0] holds the flag passed
	 * to launch in startSearchActivity.
	 */
	private void onLocationSearchActivityResult(ActivityLauncher.ActivityResult result) {
		if (!isShown()) {
			return;
		}
		onLocationSearchResult(result.isOk, true, result.data);
		if (fragment instanceof ActivityFragment && (Boolean) result.args[0]) {
			((ActivityFragment) fragment).onSearchEnd();
		}
	}

	private View findActivityView(int id) {
		return fragment.getActivity().findViewById(id);
	}

	private Activity getActivity() {
		return fragment.getActivity();
	}

	/**
	 * Outside search and home mode a granted permission is not acted on here.
	 */
	private void onPermissionGranted(Object o) {
		if (searchMode || homeMode) {
			trackHome();
		}
	}

	/**
	 * Called on every open with a fresh or adopted view, so all signal listeners and a new drag
	 * helper are attached each time.
	 */
	private void attachView(View container) {
		rootView = container;
		container.setOnTouchListener(touchListener);
		if (!searchView.isAttached()) {
			searchView.attach();
		}

		searchView.onPermissionRequested.add(o -> onPermissionGranted(o));
		searchView.cancelSearchEvents.add(backListener);
		searchView.textChanged.add(textListener);
		searchView.searchCancelled.add(cancelSearchListener);
		searchView.fullSearch.add(fullSearchListener);
		searchView.speech.add(speechListener);
		boolean hasVoice = SpeechUtils.isAvailable(fragment.getContext());
		searchView.getItemController().suggestionSelected.add(suggestionListener);
		searchView.getItemController().propsClicked.add(propsListener);
		searchView.getItemController().itemClicked.add(itemClickListener);
		searchView.getItemController().itemAction.add(itemActionListener);
		searchView.retry.add(retryListener);
		searchView.setVoiceEnabled(hasVoice);
		searchView.setPersonalizedAdsEnabled(personalizedAds);
		DragCallback callback = dragCallback = new DragCallback();
		touchHelper = new ItemTouchHelper(callback);
		dragCallback.onItemDragged((from, to) -> onItemDragged(from, to));
		dragCallback.onItemSwiped(position -> onItemSwiped(position));
		searchView.attachTouchHelper(touchHelper);
	}
	
	/**
	 * Returns from the empty permission or search state to the recents list and drops any server
	 * search.
	 */
	private void leaveSearchMode() {
		searchMode = false;
		searchView.hide();
		searchView.setState(0);
		searchView.clear();
		showRecents();
		cancelSearch();
		if (animateOpen) {
			searchView.startAnimation();			
		}
		else {
			searchView.setOpened(true);
		}
		hidden = false;
	}

	private String homePrefix() {
		return Translator.translate("Home") + ": ";
	}

	/**
	 * Returns null as the Unit result of the Kotlin callback.
	 */
	private Unit onItemDragged(Integer from, Integer to) {
		moveItem(from, to);
		return null;
	}

	private void showError(RsError error) {
		logDebug("showError");
		searchView.showError(error.getUserMessage());
	}

	/**
	 * "12" needs 1 character and "Par" needs 3.
	 */
	public static int minQueryLength(String text) {
		return StringUtil.isNumeric(text) ? 1 : 3;
	}

	/**
	 * Case-insensitive prefix match on freshly built items; the home row is matched without its
	 * "Home: " prefix, so "pa" matches "Home: Paris". Ad rows are dropped and icons and actions
	 * are removed from matches.
	 */
	private void filterLocal(String text) {
		List<ListItem> fullList = buildItemList();
		List<ListItem> list = new ArrayList<>();
		String lower = text.toLowerCase();
		for (int i = 0, n = fullList.size(); i < n; i++) {
			ListItem listItem = fullList.get(i);
			if (!(listItem instanceof LocationItem)) continue;
			LocationItem item = (LocationItem) listItem;
			String s = item.subtitle;
			if (listItem.isHome) {
				s = s.replace(homePrefix(), "");
			}
			item.iconRes = 0;
			item.hasAction = false;
			if (!s.toLowerCase().startsWith(lower)) continue;
			list.add(listItem);
		}
		searchView.showItems(list, true);
	}

	/**
	 * Rebuilds the list and finds the item by id in both the old and new lists; moving from index
	 * 3 to 1 notifies a move and refreshes both positions, an unchanged index only refreshes it.
	 */
	private void onRecentMoved(int from, int to, String id) {
		logDebug("handleRecentMoved: %s  %d -> %d", id, from, to);
		
		List<ListItem> oldItems = searchView.getItems();
		List<ListItem> fullList = buildItemList();
		searchView.setItems(fullList, false);
		
		int newIndex = Lists.indexOf(fullList, new Lists.Matcher<ListItem>() {
			@Override
			protected boolean matches() {
				Object candidate = value;
				if (candidate instanceof LocationItem) {
					return id.equals(((LocationItem) candidate).locationId);
				}
				return false;
			}
		});
		int oldIndex = Lists.indexOf(oldItems, new Lists.Matcher<ListItem>() {
			@Override
			protected boolean matches() {
				Object candidate = value;
				if (candidate instanceof LocationItem) {
					return id.equals(((LocationItem) candidate).locationId);
				}
				return false;
			}
		});
		
		if (newIndex != oldIndex) {
			searchView.notifyItemMoved(oldIndex, newIndex);
			searchView.notifyItemChanged(oldIndex);
		}
		searchView.notifyItemChanged(newIndex);
	}

	private Unit onItemSwiped(Integer position) {
		onFavoriteToggled(position);
		return null;
	}

	/**
	 * Its only button opens the location settings screen and leaves search mode.
	 */
	private void showPermissionDialog() {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(Translator.translate("YoWindow was denied location access.") + " " + Translator.translate("Enable location access in YoWindow system settings."));
		builder.setPositiveButton(Translator.format("Open {0}", Translator.getAppName()), (dialog, w) -> onPermissionDialogOk(dialog, w));
		builder.create().show();
	}

	private void clearSuggestions() {
		List<ListItem> list = Collections.emptyList();
		searchView.showItems(list, true);
	}

	private void showProgress() {
		logDebug("showProgress");
		searchView.setState(1);
	}

	private void hideProgress() {
		logDebug("hideProgress");
		searchView.setState(0);
	}

	private void onPermissionDialogOk(DialogInterface dialog, int which) {
		startLocationSettings();
		if (searchMode) {
			leaveSearchMode();
		}
	}

	/**
	 * The ad is loaded once per open and only outside compact mode; its events also drive the time
	 * refresh.
	 */
	private void showRecents() {
		List<ListItem> items = buildItemList();
		searchView.showItems(items, true);
		if (!compactMode && !adController.isLoaded()) {
			adController.events.add(timeTickListener);
			adController.load();
		}
	}

	/**
	 * Drops the stored suggestions and any server request, then picks the view state from
	 * searchMode.
	 */
	private void resetSuggestions() {
		suggestions = null;
		cancelSearch();
		searchView.clearSuggestions();
		if (searchMode) {
			searchView.setState(4);
		}
		else {
			searchView.setState(0);
		}
	}

	private void showSuggestions(List<ListItem> list) {
		logDebug("showSuggestions: count %d", list.size());
		searchView.setState(0);
		searchView.showItems(list, true);
	}

	private boolean isAnimating() {
		return openAnimator != null || closeAnimator != null;
	}

	private void onRecentDragCallback(LocationItem item, int from, int to, String key) {
		settings.moveFavorite(item.locationId, (from1, to1, key1) -> onRecentMovedAlt(from1, to1, key1));
	}

	/**
	 * The only place that sets searchMode; picks made from here on become the fixed home.
	 */
	private void showPermissionEmpty() {
		searchMode = true;
		searchView.hide();
		searchView.setState(4);
		searchView.startAnimation();
	}

	public boolean isHomeSearch() {
		return homeMode;
	}

	public boolean isShown() {
		return isShown;
	}

	/**
	 * Refreshes the home row only while the plain recents are shown, so a permission or location
	 * settings change made outside the app shows on return.
	 */
	public void onActivityResume() {
		logDebug("onActivityResume");
		if (settings.isHomeSet() && searchView.getState() == 0 && searchView.isShowingRecents()) {
			refreshHomeItem();
		}
	}

	/**
	 * Compact mode always turns weather off; the stored value is read by buildItemList and by
	 * init.
	 */
	public void updateShowWeather() {
		boolean s = Host.getInstance().getPreferences().getBoolean("show_weather_in_location_search");
		boolean showWeather = s && !compactMode;
		Log.info("LocationSearchController", "updateShowWeather: showWeather=%b", s);
		if (this.showWeather == showWeather) return;
		this.showWeather = showWeather;
	}

	/**
	 * Returns true when the controller handled back, which happens whenever the panel is shown.
	 */
	public boolean onBackPressed() {
		if (isShown) {
			if (searchMode) {
				leaveSearchMode();
			}
			else if (hidden) {
				leaveSearchMode();
			}
			else {
				selectLocationAndClose(pendingLocationId, pendingHome);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only small screens react. Turning away from portrait widens the view to 420dp; turning to
	 * portrait closes at once and reopens on the next loop turn, since open sets the wide layout
	 * only for large screens or landscape. Calling it while closed throws.
	 */
	public void onConfigurationChanged() {
		logDebug("onConfigurationChanged");
		if (!isShown) throw new IllegalStateException("Window NOT shown");
		boolean isLargeScreen = fragment.getResources().getBoolean(R.bool.large_screen);
		int newOrientation = fragment.getResources().getConfiguration().orientation;
		if (!isLargeScreen && orientation != newOrientation) {
			if (newOrientation != Configuration.ORIENTATION_PORTRAIT) {
				ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
				layoutParams.width = DisplayUtils.dpToPx(fragment.getContext(), 420);
				searchView.setLayoutParams(layoutParams);
			}
			else {
				close(true);
				logDebug("onConfigurationChanged: reopening search");
				handler.post(() -> reopenSearch());
			}
		}
		orientation = newOrientation;
	}

	/**
	 * A home change marks the pending selection as home and rebuilds the list; a rename rebuilds
	 * the items and refreshes only the renamed row.
	 */
	public void onLocationPropertiesFinish(Intent data) {
		ThreadController.getMain().checkThread();
		String id = data.getStringExtra("extra_location_id");
		boolean homeChanged = data.getBooleanExtra("exta_location_changed", false);
		boolean locationRenamed = data.getBooleanExtra("extra_location_renamed", false);
		logDebug("onLocationPropertiesFinish: location=%s, homeChanged=%b, renamed=%b", id, homeChanged, locationRenamed);
		if (homeChanged) {
			pendingHome = true;
		}
		if (homeChanged) {
			updateHomeState();
		}
		if (homeChanged) {
			showRecents();
		}
		else if (locationRenamed) {
			List<ListItem> items = buildItemList();
			int index = Lists.indexOf(items, new Lists.Matcher<ListItem>() {

				@Override
				protected boolean matches() {
					Object candidate = value;
					return candidate instanceof LocationItem && id.equals(((LocationItem) candidate).locationId);
				}
			});
			searchView.updateItems(items);
			searchView.notifyItemChanged(index);
		}
	}

	/**
	 * A cancelled result only restores recents when returnData is set. A found id becomes home in
	 * search mode or after a home search, with location refreshed when returnData is set;
	 * otherwise it is selected and the panel closes.
	 */
	public void onLocationSearchResult(boolean resultOk, boolean returnData, Intent data) {
		logDebug("onLocationSearchResult");
		ThreadController.getMain().checkThread();
		if (!resultOk) {
			if (returnData) {
				showRecents();
			}
			return;
		}
		String locationId = data.getStringExtra("extraLocationId");
		if (TextUtils.isEmpty(locationId)) {
			return;
		}
		logDebug("onLocationSearchResult: %s", locationId);
		if (searchMode) {
			setHomeLocation(locationId);
			selectLocationAndClose(locationId, true);
		}
		else if (homeSearchStarted || returnData){
			homeSearchStarted = false;
			setHomeLocation(locationId);
			updateHomeState();
			if (returnData) {
				settings.refreshLocation();
				settings.updateHome();
			}

			showRecents();
		}
		else {
			selectLocationAndClose(locationId, false);
		}
	}

	public void refreshRecents() {
		ThreadController.getMain().checkThread();
		updateHomeState();
		showRecents();
	}

	/**
	 * While ignoreTextChange is set, a textChanged notification raised synchronously by setText
	 * posts the search with no delay.
	 */
	public void setSearchText(String text) {
		Check.assertNotNull(searchView, "Search view NULL");
		LocationSearchView v = searchView;
		if (v == null) {
			Log.error("Search view NULL");
			return;
		}
		ignoreTextChange = true;
		v.setText(text);
		ignoreTextChange = false;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		homeSearchStarted = savedInstanceState.getBoolean("KEY_HOME_SEARCH_STARTED");
		logDebug("onRestoreInstanceState: myIsHomeSearchStarted=%b", homeSearchStarted);
	}

	public void onSaveInstanceState(Bundle state) {
		state.putBoolean("KEY_HOME_SEARCH_STARTED", homeSearchStarted);
	}

	/**
	 * Dispatched when a location is selected and the search is closed.
	 */
	public static class SelectionEvent extends Event {

		public final boolean home;
		public final String locationId;
		public final boolean changed;

		public SelectionEvent(String locationId, boolean home, boolean changed) {
			super(Event.Companion.create());
			this.home = home;
			this.locationId = locationId;
			this.changed = changed;
		}
	}

	/**
	 * Returns quietly while a show or hide animation runs, and throws if the panel is shown or a
	 * view is still attached. It inflates the view, widens it to 420dp on large screens or in
	 * landscape, runs init and starts the show animation.
	 */
	public void open(boolean showHome) {
		ThreadController.getMain().checkThread();
		logDebug("open: myIsAnimating=%b, myIsVisible=%b", isAnimating(), isShown);

		if (closeAnimator != null) {
			logDebug("open: not fully closed yet");
			return;
		}
		if (openAnimator != null) {
			logDebug("open: opening ...");
			return;
		}
		homeMode = showHome;
		changed = false;

		ViewGroup container = (ViewGroup) findActivityView(R.id.search_container);
		if (isShown) throw new IllegalStateException("Already shown");

		if (searchView != null || container.getChildCount() > 0) {
			logDebug("open: searchView=%s, containerChildCount=%d", searchView, container.getChildCount());
			throw new IllegalStateException("SearchView already added");
		}

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService("layout_inflater");
		searchView = (LocationSearchView) inflater.inflate(R.layout.location_search_view, container, false);

		boolean isLargeScreen = fragment.getResources().getBoolean(R.bool.large_screen);
		int newOrientation = fragment.getResources().getConfiguration().orientation;
		orientation = newOrientation;
		boolean landscape = newOrientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLargeScreen || landscape) {
			ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
			layoutParams.width = DisplayUtils.dpToPx(fragment.getContext(), 420);
			searchView.setLayoutParams(layoutParams);
		}
		container.addView(searchView);
		init();
		View suggestionCard = searchView.findViewById(R.id.suggestions_section);
		
		SearchAnimator animator = new SearchAnimator(rootView);
		animator.showEvents.add((EventListener<Event>) e -> onShowAnimationStart(e));
		animator.hideEvents.add((EventListener<Event>) e -> onOpenAnimationFinished(e));
		openAnimator = animator;
		animator.startShow(suggestionCard);
		animateOpen = SearchAnimationOption.isEnabled();
		searchView.setAnimating(animateOpen);
		if (animateOpen) {
			searchView.startAnimation();
		}
		if (homeMode && !settings.isHomeSet()) {
			searchView.setState(5);
		}
	}

	/**
	 * Adopts an existing view instead of inflating one; the parent receives the outside-touch
	 * listener, and the saved animation option is applied 200ms later.
	 */
	public void openInline(LocationSearchView container, ViewGroup parent) {
		ThreadController.getMain().checkThread();
		logDebug("open: myIsAnimating=%b, myIsVisible=%b", isAnimating(), isShown);

		if (closeAnimator != null) {
			logDebug("open: not fully closed yet");
			return;
		}
		if (openAnimator != null) {
			logDebug("open: opening ...");
			return;
		}

		homeMode = false;
		changed = false;

		searchView = container;
		Check.assertTrue(!isShown, "illegal state");

		updateHomeState();
		isShown = true;
		attachView(parent);
		if (showWeather) {
			weatherCache.init();
			weatherCache.updates.add(weatherListener);
		}
		showRecents();
		View suggestionCard = searchView.findViewById(R.id.suggestions_section);
		
		SearchAnimator animator = new SearchAnimator(rootView);
		animator.showEvents.add((EventListener<Event>) e -> onOpenStart(e));
		animator.hideEvents.add((EventListener<Event>) e -> onInlineOpenFinished(e));
		openAnimator = animator;
		animator.startShow(suggestionCard);
		rootView.postDelayed(() -> onDelayedOpen(), 200L);
	}

	/**
	 * Stores the view's animation setting, returns if already closing and stops a running open
	 * animation. Closing twice throws. With skipAnimation the view is removed at once; otherwise
	 * hideListener runs hideAll when the hide animation ends.
	 */
	public void close(boolean skipAnimation) {
		LocationSearchView view = searchView;
		if (view == null) throw new IllegalStateException("SearchView already removed");
		SearchAnimationOption.setEnabled(animateOpen = view.isAnimating());
		ThreadController.getMain().checkThread();
		logDebug("close: skipAnimation=%b, myIsAnimating=%b, myIsVisible=%b", skipAnimation, isAnimating(), isShown);

		if (closeAnimator != null) {
			return;
		}
		if (openAnimator != null) {
			stopOpenAnimation();
		}

		if (!isShown) {
			throw new IllegalStateException("Closed already");
		}
		isShown = false;
		unregisterTouch();
		cancelInfoLoadTask();
		cancelSearch();
		cancelGeoRequest();
		searchMode = false;
		homeSearchStarted = false;
		showUseCurrentHint = false;
		pendingLocationId = null;
		pendingHome = false;
		if (skipAnimation) {
			hideAll();
			return;
		}
		SearchAnimator animator = new SearchAnimator(rootView);
		animator.hideEvents.add(hideListener);
		closeAnimator = animator;
		animator.startHide();
	}

	/**
	 * Request code 20 matches startLocationSettings, so that screen's result reaches
	 * onLocationSettingsResult.
	 */
	public void setActivityLauncher(ActivityLauncher launcher) {
		this.activityLauncher = launcher;
		launcher.register(20, activityResultListener);
	}

	public void setActivityCallback(LocationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Cancels every task, releases the view, callback and weather cache, and destroys a loaded ad;
	 * the controller is not reopened after this.
	 */
	public void release() {
		ThreadController.getMain().checkThread();
		fragment = null;
		if (isShown) {
			unregisterTouch();
		}
		cancelInfoLoadTask();
		cancelGeoRequest();
		cancelSearch();
		LocationSearchView view = searchView;
		if (view != null) {
			view.release();
		}
		permissionEvents.removeAll();
		callback = null;
		weatherCache.release();
		weatherCache.updates.removeAll();
		if (adController.isLoaded()) {
			adController.destroy();
		}
	}

	/**
	 * Changes take effect at the next list build.
	 */
	public void setCompactMode(boolean v) {
		if (compactMode == v) return;
		compactMode = v;
		updateShowWeather();
	}

	public void setPersonalizedAds(boolean personalizedAds) {
		this.personalizedAds = personalizedAds;
	}

	private int favoriteIcon(boolean isFavorite) {
		return isFavorite ? R.drawable.ic_favorite_grey_24dp : R.drawable.ic_favorite_border_grey_24dp;
	}

}
