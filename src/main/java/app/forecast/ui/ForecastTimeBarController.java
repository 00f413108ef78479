/*
 * Builds a time bar on first request and ties it to the app in several ways. Moment changes flow
 * both ways, stage light changes tint the bar, host limits cap its day count, and read options set
 * tomorrow visibility and the minimal hours. createTimeBar pushes the current state into the bar
 * and registers five listeners, which dispose removes again. Limit and option events are handed to
 * the GL thread controller before they touch the bar.
 */
package app.forecast.ui;

import app.main.MainApp;
import app.main.model.AppModel;
import app.main.session.GameSession;

import common.core.Log;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;

import yo.host.Host;
import yo.host.data.prefs.ForecastPrefs;
import yo.lib.gl.stage.model.YoStageModelDelta;
import yo.lib.gl.ui.timeBar.TimeBar;
import yo.lib.model.repository.Options;

public class ForecastTimeBarController {

	private MainApp app;
	private TimeBar timeBar;
	
	public ForecastTimeBarController(MainApp app) {
		this.app = app;
	}
	
	private TimeBar createTimeBar() {
		AppModel visualController = app.getAppModel();
		GameSession stageController = app.getView();
		timeBar = new TimeBar(visualController.getLocation(), visualController.getMomentModel());
		stageController.screen.yoStage.getStageModel().onChange.add(this.stageModelListener);
		visualController.getMomentModel().moment.onChange.add(this.appMomentListener);
		// The bar's moment is copied from the app before timeBarMomentListener is added, so this
		// first copy neither stops playback nor calls setMoment.
		timeBar.getMoment().assign(visualController.getMomentModel().moment);
		timeBar.getMoment().onChange.add(this.timeBarMomentListener);

		updateBarLight();
		updateDayCount();
		Host.getInstance().getModel().getLimits().onChange.add(this.dayCountListener);

		updateTomorrowVisibility();
		Options.getRead().onChange.add(this.tomorrowListener);

		return timeBar;
	}

	public void dispose() {
		// The limits listener is removed before the null check, so this also runs when the bar was
		// never built.
		Host.getInstance().getModel().getLimits().onChange.removeListener(dayCountListener);
		if (this.timeBar == null) return;
		this.timeBar.getMoment().onChange.removeListener(this.timeBarMomentListener);
		this.app.getAppModel().getMomentModel().moment.onChange.removeListener(this.appMomentListener);
		this.app.getView().screen.yoStage.getStageModel().onChange.remove(stageModelListener);

		Options.getRead().onChange.remove(tomorrowListener);
	}

	public TimeBar getTimeBar() {
		return timeBar;
	}

	public TimeBar obtainTimeBar () {
		if (this.timeBar == null) {
			this.timeBar = this.createTimeBar();
		}
		return this.timeBar;
	}

	private EventListener dayCountListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// The update is posted to the GL thread controller rather than run in the event's own
			// call.
			app.getGlThreadController().post(() -> { updateDayCount(); return null; });
		}
	};
	
	private EventListener tomorrowListener = new EventListener() {
		@Override
		public void onEvent(Object event) {
			app.getGlThreadController().post(() -> { updateTomorrowVisibility(); return null; });
		}
	};
	
	private EventListener stageModelListener = (EventListener<Event>) (e) -> {
		onStageModelChanged(e);
	};
	
	private EventListener appMomentListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// The bar listener is detached around the copy so an app-driven change is not sent
			// back to the time controller or allowed to stop playback. It is re-added afterwards.
			timeBar.getMoment().onChange.removeListener(timeBarMomentListener);
			AppModel tvc = app.getAppModel();
			timeBar.getMoment().assign(tvc.getMomentModel().moment);
			timeBar.getMoment().onChange.add(timeBarMomentListener);
		}
	};
	
	private EventListener timeBarMomentListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			MainApp app = ForecastTimeBarController.this.app;
			// A user change on the bar stops playback first, then hands the bar's moment to the
			// time controller.
			app.getView().screen.getPlayController().stop();
			Moment m = timeBar.getMoment();
			app.getTimeController().setMoment(m);
		}
	};
	
	private void onStageModelChanged(Event e) {
		// Stage model events carry a YoStageModelDelta in the DataEvent data. Only a full change
		// or a light change re-tints the bar.
		YoStageModelDelta delta = (YoStageModelDelta)((DataEvent)e).data;
		if(delta.all || delta.light){
			updateBarLight();
		}
	}
	
	private void updateDayCount() {
		yo.host.data.LimitsModel config = Host.getInstance().getModel().getLimits();
		// -1 is sent when the host is not limited; otherwise the limit's day count is sent.
		int dayCount = -1;
		if (config.isLimited()) {
			dayCount = config.getDayCount();
		}
		timeBar.setLimitedDayCount(dayCount);
	}
	
	private void updateTomorrowVisibility() {
		timeBar.setTomrrowVisible(ForecastPrefs.isTomorrowVisible());
		timeBar.setMinimalHoursToFillScreen(ForecastPrefs.getMinimalHoursToFillScreen());
	}
	
	private void updateBarLight(){
		GameSession sc = this.app.getView();
		if(sc == null){
			Log.error("ForecastTimeBarView.updateBarLight(), view is null");
		}
		// The bar is tinted with the stage's current ambient light color.
		int color = sc.screen.yoStage.getModel().light.getAmbientLightColor();
		timeBar.setLight(color);
	}
}
