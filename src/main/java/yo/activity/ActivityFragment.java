package yo.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.main.MainApp;
import rs.lib.gl.ui.Screen;
import yo.activity.guide.GuideManager;
import yo.activity.guide.GuideOverlay;
import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity;
import yo.host.ui.weather.CurrentWeatherSettingsActivity;

/**
 * The fragment hosting the app (MainApp): it opens the screens the HUD asks for (landscape
 * organizer, weather settings) and holds the guide and the app updater.
 */
public class ActivityFragment extends Fragment {
    private MainApp app;
    private final GuideManager guideManager = new GuideManager();
    private GuideOverlay guideController;
    private final AppUpdater appUpdater = new AppUpdater();
    private LandscapeOrganizer landscapeOrganizer;

    public MainApp getApp() { return app; }

    public void setApp(MainApp value) {
        app = value;
        value.setFragment(this);
        guideController = new GuideOverlay(value);
    }

    public GuideManager getGuideManager() { return guideManager; }
    public GuideOverlay getGuideController() { return guideController; }
    public AppUpdater getAppUpdater() { return appUpdater; }

    public LandscapeOrganizer getLandscapeOrganizer() {
        if (landscapeOrganizer == null) landscapeOrganizer = new LandscapeOrganizer(requireContext());
        return landscapeOrganizer;
    }

    /** The debug build's landscape entry: the organizer with every category. */
    public void openDebugLandscape() {
        getLandscapeOrganizer().open(null, null);
    }

    public void openCurrentSettings() {
        startActivity(new Intent(requireContext(), CurrentWeatherSettingsActivity.class));
    }

    public void openSettings() {
        startActivity(new Intent(requireContext(), CurrentWeatherLocationSettingsActivity.class));
    }

    /** A tap on the landscape (TV and desktop): shows or hides the HUD. */
    public void onLandscapeTap() {
        Screen screen = app.getView().screen;
        screen.setVisible(!screen.isVisible());
    }
}
