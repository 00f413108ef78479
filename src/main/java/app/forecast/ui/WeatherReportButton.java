/*
 * A compact antenna-icon button that is visible only in home mode, in display mode 0, and when the
 * HUD swipe controller is not in state 1. Home mode requires the app mode to be neither 2 nor 3,
 * the report config to be enabled, the selected location to be HOME, and both Env report flags to
 * be off. While the button is on a stage, location-manager and options changes recompute home
 * mode, and visibility is applied through the button's thread controller unless it has been
 * disposed. Stage addition and removal subscribe and unsubscribe on the main thread. A tap posts
 * analytics, marks the item clicked and opens the weather report through the fragment.
 */
package app.forecast.ui;

import app.main.MainApp;
import app.common.assets.Assets;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import lib.core.Device;
import lib.core.Env;
import lib.core.Threads;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.SwipeController;
import rs.lib.mp.Analytics;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.activity.MainFragment;
import yo.host.Host;
import yo.host.config.remote.ClickedItems;
import yo.lib.mp.model.location.LocationManager;
import yo.host.config.remote.ReportConfig;
import yo.lib.model.repository.Options;

public final class WeatherReportButton extends Button {
    private boolean homeMode;
    private final MainApp app;
    private final EventListener<Event> homeListener;
    private final EventListener<Event> optionsListener;

    public WeatherReportButton(MainApp app) {
        super();
        this.app = app;
        
        setInteractive(true);
        this.compact = true;
        
        setIcon(Assets.getInstance().uiAtlas.createSprite("antenna"));
        setHudReadConflict(app.getRoot().screen.getHudReadConflict());
        homeListener = new EventListener<Event>() {
            
            @Override
            public void onEvent(Event event) {
                updateHomeState();
            }
        };

        optionsListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                updateHomeState();
            }
        };
    }

    /**
     * Computes home mode on the calling thread and posts only the visibility change, which is
     * skipped if the button is disposed by the time it runs.
     */
    private final void updateHomeState() {
        Host host = Host.geti();
        // Only the selected home id counts as home.
        boolean isHome = Intrinsics.areEqual(host.getModel().getLocationManager().getSelectedId(), LocationManager.HOME);
        homeMode = (app.getMode() != 3) && (app.getMode() != 2) && ReportConfig.Companion.isEnabled() && isHome && !Env.reportButtonDisabled && !Env.reportButtonHidden;
        getThreadController().post(() -> {
            if (isDisposed()) return Unit.INSTANCE;
            updateVisibility();
            return Unit.INSTANCE;
        });
    }

    /**
     * Example: home mode in display mode 0 with swipe state 0 shows the button; swipe state 1
     * hides it even in home mode.
     */
    private final void updateVisibility() {
        AbstractStageScreen screen = app.getRoot().screen;
        SwipeController swipeController = app.getRoot().screen.getHud().getSwipeController();
        boolean swipe = (swipeController.getState() == 1);
        setVisible(homeMode && (screen.getDisplayMode() == 0) && !swipe);
    }

    public final MainApp getApp() {
        return app;
    }

    public final EventListener<Event> getHomeListener() {
        return homeListener;
    }

    /**
     * Re-applies the visibility rules.
     */
    public final void refreshVisibility() {
        updateVisibility();
    }

    @Override
    protected void doInit() {
        // doInit needs the stage for its scale and throws without one.
        Stage stage = getStage();
        if (stage == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        // The minimum size is 26 scaled units, or 40 on large screens, truncated to whole px; for
        // example scale 2 gives 52 or 80.
        float d = stage.getUiManager().getIntScale();
        float defaultSize = (int)(26 * d);
        if (Device.isLargeScreen) {
            defaultSize = (int)(40 * d);
        }
        setMinWidth(defaultSize);
        setMinHeight(defaultSize);
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();

        // Home mode is computed first, then both listeners are attached, all in one main-thread
        // task that stops early if the button is already disposed.
        Threads.Companion.get().main.post(() -> {
            if (isDisposed()) return Unit.INSTANCE;
            WeatherReportButton.this.updateHomeState();
            Host host = Host.geti();
            host.getModel().getLocationManager().onChange.add(getHomeListener());
            Options.getRead().onChange.add(optionsListener);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void doStageRemoved() {
        super.doStageRemoved();

        // Removal is posted to the main thread like the addition, so the two run in order.
        Threads.Companion.get().main.post(() -> {
            Host host = Host.geti();
            host.getModel().getLocationManager().onChange.remove(getHomeListener());
            Options.getRead().onChange.removeListener(optionsListener);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void doAction() {
        // Analytics and the clicked mark happen even when the fragment is null; only the opening
        // of the report is skipped.
        Threads.get().main.post(() -> {
            Analytics.Companion.logEvent("ugc_weather_button_action", null);
            ClickedItems.markClicked("reportWeatherButton");
            MainFragment activity = (MainFragment)getApp().getFragment();
            if (activity != null) {
                activity.openWeatherReport();
            }
            return Unit.INSTANCE;
        });
    }
}
