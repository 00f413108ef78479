/*
 * Builds the main screen in onCreateView. It makes sure a location is selected and copies it into
 * a separate shown location. It then creates the app, its GL surface and stage, and layers the
 * landscape stage and forecast screen on the stage. The landscape follows the selected location
 * through landscapeListener, which moves to the new selected object on each pick. The search
 * controller is created on first open and passes its permission and settings requests back through
 * this fragment.
 */
package yo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import app.forecast.ui.ForecastStageScreen;
import app.game.GameManager;
import app.landscape.touch.AppStage;
import app.landscape.touch.GameSurfaceView;
import app.main.MainApp;
import app.main.model.AppModel;
import app.main.session.GameSession;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import platform.activity.ActivityLauncher;
import platform.model.server.api.config.ServerConfig;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.ui.screen.UiManager;
import yo.app.R;
import yo.host.Host;
import yo.host.ui.location.organizer.LocationSearchController;
import yo.host.ui.location.organizer.events.PermissionRequest;
import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity;
import yo.host.util.BrowserUtil;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfoLoadTask;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationRepository;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The main screen's fragment: it creates the app (MainApp) with its GL surface, stage and HUD over
 * the landscape, opens the location search from the location header, and holds the menu, the
 * weather report and stopping the GL screen. Without a chosen location it starts at the app's
 * default location.
 */
public class MainFragment extends ActivityFragment {
    private static final String DEFAULT_LANDSCAPE_ID = "com.yowindow.village";
    private MainMenu mainMenu;
    private GameSurfaceView surface;
    private ForecastStageScreen screen;
    private LocationSearchController locationSearch;
    private PermissionRequest permissionRequest;
    private final ActivityLauncher launcher = new ActivityLauncher();
    /**
     * Rebuilds the selected location's landscape and swaps it in only when its info is a different
     * object from the shown landscape's.
     */
    private final EventListener<Event> landscapeListener = e -> {
        Landscape landscape = createLandscape();
        if (landscape.info != screen.yoStage.getLandscape().info) screen.yoStage.setLandscape(landscape);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        LocationManager locations = Host.geti().getSettings().getLocations();
        WeatherLocation location = locations.getSelectedLocation();
        // With nothing selected, the bundled default location is read, stored as home and
        // selected, so the getSelectedLocation calls below have a location.
        if (location == null) {
            location = LocationInfoLoadTask.read(readDefaultLocation());
            locations.setHomeLocationId(location.getId());
            locations.add(locations.getHomeId(), location);
            locations.select(locations.getHomeId());
        }
        // the shown location, over the info of the one the repository holds
        location = new WeatherLocation(location.getInfo());
        // The app model gets the manager and the shown copy; later picks write into this copy
        // through setInfo instead of replacing it.
        MainApp app = new MainApp(requireActivity(), new AppModel(locations, location));
        setApp(app);
        surface = new GameSurfaceView(app);
        ((ViewGroup) view.findViewById(R.id.gl_container)).addView(surface);

        float density = getResources().getDisplayMetrics().density;
        Stage stage = new Stage(surface.renderer, new UiManager(density));
        // The stage is sized to the full display first; the layout listener then sets it to the
        // view's own bounds on each layout.
        stage.setSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        view.addOnLayoutChangeListener((v, left, top, right, bottom, l, t, r, b) -> stage.setSize(right - left, bottom - top));
        GameSession session = new GameSession(stage);
        app.setView(session);
        AppStage appStage = new AppStage(app);
        session.glScreen = appStage;
        // the shown landscape's info is known before the start hides the egg hunt's eggs
        Landscape landscape = createLandscape();
        appStage.start();
        stage.addChild(appStage.getStage());
        screen = new ForecastStageScreen(app);
        // The forecast screen holds the landscape stage, which landscapeListener uses to read and
        // swap the shown landscape.
        screen.yoStage = appStage.getStage();
        session.screen = screen;
        stage.addChild(screen);
        new GameManager(app).attachLandscape(landscape);
        // The listener sits on this selected object, so onLocationSelected and onDestroyView must
        // remove it from the same object.
        locations.getSelectedLocation().onChange.add(landscapeListener);
        screen.getLocationHeaderController().actionEvent.add(e -> openLocationSearch());
        WeatherManager.update(location, false);
        return view;
    }

    /**
     * The selected location's landscape (the repository's object, whose info the shown location shares): its
     * own, for home the home landscape setting, else the default.
     */
    private Landscape createLandscape() {
        LocationManager locations = getApp().getAppModel().getLocationManager();
        String id = locations.getSelectedLocation().getLandscapeId();
        // The home setting is used only when the location names no landscape and the selected id
        // equals the home id. A home location without its own landscape gets the home landscape;
        // any other location without one gets the default.
        if (id == null && locations.getHomeId().equals(locations.getSelectedId())) {
            id = Host.geti().getSettings().getPresenter().getStore().getHomeLandscape();
        }
        if (id == null) id = DEFAULT_LANDSCAPE_ID;
        // Unknown ids get a bare info registered, so later calls with the same id find that entry.
        if (LandscapeInfoCollection.get(id) == null) {
            LandscapeInfoCollection.put(new LandscapeInfo(id));
        }
        return new Landscape(LandscapeInfoCollection.get(id));
    }

    private JsonObject readDefaultLocation() {
        // Reads the whole raw resource as UTF-8 text and parses it as a JSON object; read errors
        // become IllegalStateException, which stops onCreateView.
        try (InputStream in = getResources().openRawResource(R.raw.default_location)) {
            return JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(new String(in.readAllBytes(), "UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ForecastStageScreen getScreen() {
        return screen;
    }

    /** Opens the location search over the screen; a pick becomes the shown location. */
    public void openLocationSearch() {
        // The controller is built and wired once, so reopening it adds no second set of listeners.
        if (locationSearch == null) {
            locationSearch = new LocationSearchController(this);
            locationSearch.setActivityLauncher(launcher);
            locationSearch.setActivityCallback((id, home) -> onLocationSelected(id, home));
            locationSearch.permissionEvents.add(e -> {
                permissionRequest = (PermissionRequest) e;
                requestPermissions(permissionRequest.getPermissions(), 1);
            });
            // Settings opened from the search share the weather-settings request code, so their
            // return reloads the weather.
            locationSearch.propertiesEvents.add(e -> startActivityForResult(new Intent(requireContext(), CurrentWeatherLocationSettingsActivity.class)
                .putExtras(e.getArgs()), REQUEST_WEATHER_SETTINGS));
        }
        // Opens only when not already shown, so repeated header taps do nothing more.
        if (!locationSearch.isShown()) locationSearch.open(false);
    }

    public LocationSearchController getLocationSearch() {
        return locationSearch;
    }

    private void onLocationSelected(String locationId, boolean home) {
        LocationManager locations = Host.geti().getSettings().getLocations();
        // The id is resolved through the manager before the lookup; an id the repository doesn't
        // know is ignored.
        WeatherLocation picked = LocationRepository.find(locations.resolveId(locationId));
        if (picked == null) return;
        WeatherLocation location = getApp().getAppModel().getLocation();
        // The shown copy keeps its identity and takes the picked info, so holders of the app
        // model's location see the change.
        location.setInfo(picked.getInfo());
        location.update();
        // A home pick is stored and selected under the home id instead of its own.
        String id = home ? locations.getHomeId() : picked.getId();
        // The listener leaves the old selected object before select runs; afterwards
        // getSelectedLocation returns the new one.
        locations.getSelectedLocation().onChange.remove(landscapeListener);
        locations.add(id, picked);
        Host.geti().getComponent().getSettingsPresenter().select(id);
        picked.onChange.add(landscapeListener);
        // The listener is run once by hand, so the landscape matches the new selection without
        // waiting for a change event; it ignores its argument.
        landscapeListener.onEvent(null);
        getApp().updateWeather();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the last stored request, whatever the request code.
        permissionRequest.getCallback().onResult(grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locationSearch != null && locationSearch.isShown()) locationSearch.onConfigurationChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The launcher gets the first claim on results; unclaimed ones reach ActivityFragment,
        // which reloads weather for REQUEST_WEATHER_SETTINGS.
        if (!launcher.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (locationSearch != null) locationSearch.release();
        surface.dispose();
        // The listener is removed before app.dispose, since the location manager is reached
        // through the app model.
        getApp().getAppModel().getLocationManager().getSelectedLocation().onChange.remove(landscapeListener);
        getApp().dispose();
        super.onDestroyView();
    }

    public MainMenu getMainMenu() {
        if (mainMenu == null) mainMenu = new MainMenu(this);
        return mainMenu;
    }

    /** Stops drawing the GL screen. */
    public void stopScreen() {
        // Pauses the app's renderer only; the surface and stage stay in place.
        getApp().getRenderer().pause();
    }

    /** Opens the weather report page of the shown location on the app's server. */
    public void openWeatherReport() {
        String id = getApp().getAppModel().getLocation().getId();
        // The id is URL-encoded, so an id holding spaces or '&' stays one query value.
        BrowserUtil.openUrl(requireActivity(), Uri.parse(ServerConfig.serverUrl + "report/?location=" + Uri.encode(id)));
    }
}
