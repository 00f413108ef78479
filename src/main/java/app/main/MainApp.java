/*
 * Holds the app's shared objects and hands them out through getters, several of which are aliases
 * of the same field. The GL session and the hosting fragment are set after construction, so
 * methods that reach through them return null or fail before then. Options changes are relayed as
 * onSettingsChange from construction until dispose.
 */
package app.main;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.main.model.AppModel;
import app.main.session.GameSession;
import core.base.gl.GlRenderer;
import lib.core.Device;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;
import yo.lib.gl.stage.StageConfig;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The one app object of the main screen: its model, time control, GL session and the fragment
 * hosting it. onStateChange fires when the app turns active or inactive, onSettingsChange when the
 * options change. The GL work runs on the GL thread controller (the main thread in this build).
 */
public class MainApp {
    /** What a tap on the landscape does. */
    public static class Actions {
        /**
         * Does nothing until the hosting screen replaces it.
         */
        public Runnable onSingleTap = () -> {
        };
    }

    public final Signal<Event> onStateChange = new Signal<>();
    public final Signal<Event> onSettingsChange = new Signal<>();
    private final Context context;
    private final AppModel model;
    private final TimeController timeController;
    private final Actions actions = new Actions();
    private final StageConfig stageConfig;
    /**
     * Passes the options event itself on to this app's listeners.
     */
    private final EventListener<Event> optionsListener = e -> onSettingsChange.dispatch(e);
    private GameSession view;
    private Fragment fragment;
    private int mode;
    private int appRole;
    private int refreshMode;
    private boolean active;
    private boolean disposing;
    private boolean disposed;

    public MainApp(Context context, AppModel model) {
        this.context = context;
        this.model = model;
        // Both are built on the same moment model, so a time set through the controller is the
        // time the stage config sees.
        timeController = new TimeController(model.getMomentModel().moment);
        stageConfig = new StageConfig(model.getMomentModel(), true);
        Device.init(context);
        // Removed again in dispose.
        Options.getRead().onChange.add(optionsListener);
    }

    public Context getContext() { return context; }
    public AppModel getAppModel() { return model; }
    /**
     * Returns the same object as getAppModel.
     */
    public AppModel getModel() { return model; }
    public TimeController getTimeController() { return timeController; }
    public Actions getActions() { return actions; }
    public StageConfig getStageConfig() { return stageConfig; }

    public void setView(GameSession value) { view = value; }
    public GameSession getView() { return view; }
    /**
     * These getters all return the session set by setView.
     */
    public GameSession getGameSession() { return view; }
    public GameSession getRoot() { return view; }
    public GameSession getScreenController() { return view; }

    /**
     * Needs a session set by setView first; before that the view field is null.
     */
    public GlRenderer getRenderer() { return view.getStage().getRenderer(); }

    public void setFragment(Fragment value) { fragment = value; }
    public Fragment getFragment() { return fragment; }
    public Fragment getHost() { return fragment; }

    public Activity getActivity() {
        // Returns null when no fragment is set or the fragment is not attached to an activity.
        return fragment != null ? fragment.getActivity() : null;
    }

    public boolean isFinishing() {
        Activity a = getActivity();
        // Counts as finishing while disposing or while there is no activity, so callers stop their
        // work in both cases.
        return disposing || a == null || a.isFinishing();
    }

    /** 0 the app; the other modes are set by the hosting screen. */
    public int getMode() { return mode; }
    public void setMode(int value) { mode = value; }
    public int getAppRole() { return appRole; }
    public void setAppRole(int value) { appRole = value; }
    public int getRefreshMode() { return refreshMode; }
    public void setRefreshMode(int value) { refreshMode = value; }

    public ThreadController getGlThreadController() {
        // Returns null until setView has supplied a session.
        return view != null ? view.getStage().getRenderer().getThreadController() : null;
    }

    public ThreadController getThreadController() { return getGlThreadController(); }
    public ThreadController getMainThread() { return ThreadController.getMain(); }
    public ThreadController getHandler() { return ThreadController.getMain(); }

    public boolean isActive() { return active; }

    public void setActive(boolean value) {
        // Only a real change dispatches, so calling setActive(true) twice sends one event.
        if (active == value) return;
        active = value;
        onStateChange.dispatch(new Event("stateChange"));
    }

    /** Loads the shown location's weather now, as asked by the user. */
    public void updateWeather() {
        WeatherManager.update(model.getLocation(), true);
    }

    public boolean isDisposing() { return disposing; }
    public boolean isDisposed() { return disposed; }

    public void dispose() {
        // disposing is set first so that isFinishing reports true during the teardown.
        disposing = true;
        Options.getRead().onChange.remove(optionsListener);
        disposed = true;
    }
}
