/*
 * Keeps a lazily built forecast panel and the app's moment model in two-way sync, and caps how
 * many days the panel shows. obtainForecastPanel builds the panel once. Listeners then copy moment
 * changes in each direction, and the syncing flag stops the panel's echo of an app change from
 * flowing back to the app. dispose detaches all three listeners and drops the panel, so a later
 * obtainForecastPanel builds a new one.
 */
package app.forecast.ui;

import app.main.MainApp;
import app.main.model.AppModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;

import yo.host.Host;
import yo.lib.gl.ui.forecastPanel.ForecastPanel;

public class ForecastPanelController {
	
	private MainApp app;
	private ForecastPanel panel;
	/**
	 * Starts true so the initial copy in createPanel is ignored by panelToAppListener. It is
	 * cleared only once the panel is fully wired.
	 */
	private boolean syncing = true;
	
	public ForecastPanelController(MainApp app) {
		this.app = app;
	}
	
	private ForecastPanel createPanel() {
		float scale = this.app.getView().getStage().getUiManager().getDensity();
		AppModel visualController = app.getAppModel();
		visualController.getMomentModel().moment.onChange.add(this.appToPanelListener);
		this.panel = new ForecastPanel(visualController.getLocation());
		this.panel.setAutoSwipeToSelection(true);
		this.panel.getMoment().onChange.add(this.panelToAppListener);
		// This assign fires panelToAppListener, but syncing is still true, so playback is not
		// stopped and nothing is written back to the app.
		this.panel.getMoment().assign(visualController.getMomentModel().moment);
		// The margin is 20 density units, so a density of 2 gives 40.
		this.panel.sideMargin = (int)(20 * scale);
		this.syncing = false;

		updateDayCount();
		Host.getInstance().getModel().getLimits().onChange.add(this.dayCountListener);

		return this.panel;
	}

	public void dispose() {
		if (this.panel == null) return;
		Host.getInstance().getModel().getLimits().onChange.removeListener(dayCountListener);
		this.app.getAppModel().getMomentModel().moment.onChange.removeListener(this.appToPanelListener);
		this.panel.getMoment().onChange.removeListener(this.panelToAppListener);
		this.panel.dispose();
		this.panel = null;
	}

	public ForecastPanel getForecastPanel() {
		return this.panel;
	}
	
	public ForecastPanel obtainForecastPanel () {
		if (this.panel == null) {
			this.panel = this.createPanel();
		}
		return this.panel;
	}

	private EventListener dayCountListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// Limit changes are ignored once the app is disposed. Otherwise updateDayCount runs
			// through the GL thread controller, because it touches the panel.
			if ((app.isDisposed()))return;
			if ((app.getGlThreadController() == null)) throw new RuntimeException("App.glThreadController is null");
			app.getGlThreadController().invoke(() -> { updateDayCount(); return null; });
		}
	};

	private EventListener appToPanelListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// Setting syncing around the assign makes the panel's onChange a no-op in
			// panelToAppListener, which breaks the app-to-panel-to-app loop.
			syncing = true;
			Moment moment = app.getAppModel().getMomentModel().moment;
			panel.getMoment().assign(moment);
			syncing = false;
		}
	};
	
	private EventListener panelToAppListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			if (syncing) return;
			// A user change on the panel stops playback and then writes to the app moment. That
			// write fires appToPanelListener, which copies the value back with syncing set, so the
			// loop ends there.
			app.getView().screen.getPlayController().stop();
			Moment moment = panel.getMoment();
			app.getAppModel().getMomentModel().moment.assign(moment);
		}
	};
	
	private void updateDayCount() {
		yo.host.data.LimitsModel config = Host.getInstance().getModel().getLimits();
		// -1 is passed when the host is not limited. A limit of 3 days passes 3.
		int dayCount = -1;
		if (config.isLimited()) {
			dayCount = config.getDayCount();
		}
		panel.setLimitedDayCount(dayCount);
	}
	
}
