/*
 * Disables the landscape panel's content whenever the app is not active. While the panel is on
 * stage, it listens to app state and settings changes, reads app.isActive and applies the result
 * on the GL thread. Attaching and detaching the listeners, and clearing the app reference, are
 * posted to the main thread.
 */
package app.forecast.ui;

import app.main.MainApp;

import lib.core.Threads;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class StageBoundSyncer extends LandscapePanel {
	private MainApp app;
	private EventListener stateChangeListener = (EventListener<Event>) (e) -> {
		onStateChanged(e);
	};
	private EventListener settingsChangeListener = (EventListener<Event>) (e) -> {
		onSettingsChanged(e);
	};
	/**
	 * Starts true, and setActive skips unchanged values, so the content is only toggled on an
	 * actual transition.
	 */
	private boolean active = true;
	
	public StageBoundSyncer(MainApp app) {
		super(app.getView().screen.yoStage);
		this.app = app;
	}
	
	private void onStateChanged(Event e) {
		refreshState();
	}
	
	private void onSettingsChanged(Event e) {
		refreshState();
	}
	
	private void refreshState() {
		boolean on = this.app.isActive();
		// isActive is read on the calling thread, and the GL thread only applies the captured
		// value.
		this.app.getGlThreadController().post(() -> { applyVisibility(on); return null; });
	}
	
	private Unit applyVisibility(boolean on) {
		setActive(on);
		return null;
	}
	
	private void setActive(boolean on) {
		if (active == on) return;
		active = on;
		applyActive();
	}
	
	private void applyActive() {
		content.setDisabled(!active);
	}
	
	@Override
	public void doDispose() {
		super.doDispose();
		// The app reference is cleared on the main thread, after any attach that was already
		// posted there.
		Threads.get().main.post(() -> { return clearApp(); });
	}
	
	private Unit clearApp() {
		app = null;
		return null;
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		Threads.get().main.post(() -> { return attachListeners(); });
		
	}
	
	private Unit attachListeners() {
		// If disposal already cleared the app, attaching is skipped.
		if (app == null) return null;
		app.onStateChange.add(this.stateChangeListener);
		app.onSettingsChange.add(this.settingsChangeListener);
		refreshState();
		return null;
	}

	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
		Threads.get().main.post(() ->{ return detachListeners(); });
	}
	
	private Unit detachListeners() {
		app.onStateChange.remove(this.stateChangeListener);
		app.onSettingsChange.remove(this.settingsChangeListener);
		return null;
	}
}
