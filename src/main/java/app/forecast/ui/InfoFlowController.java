/*
 * Stacks four containers inside one container below the toolbar: a landscape panel, a status
 * indicator, a weather state panel and a moment panel. When a child changes visibility or size,
 * the container and host are invalidated and the container's visibility is recomputed. Weather
 * panel actions open settings or an error dialog on the main thread, but only when the fragment is
 * an ActivityFragment. layoutChildren places the visible children one under another, choosing for
 * each the first row with enough free width. dispose removes the listeners and disposes the
 * children.
 */
package app.forecast.ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.main.model.AppModel;

import common.core.Log;
import lib.core.Env;
import lib.core.Threads;

import kotlin.Unit;

import rs.lib.gl.ui.Container;
import rs.lib.gl.ui.layout.FlowLayout;
import rs.lib.mp.CrashReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.ui.screen.UiManager;

import yo.activity.ActivityFragment;
import yo.host.Host;
import yo.host.data.prefs.GuidePrefs;
import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.TimeIndicator;
import yo.lib.gl.ui.weather.WeatherStatePanel;
import yo.lib.model.location.moment.MomentModel;

/**
 * Holds the info-flow views (weather state panel, indicator, moment panel) and lays them out.
 */
public class InfoFlowController {
	private AbstractStageScreen host;
	public Container container;
	private LandscapePanel landscapePanel;
	private StatusIndicator indicatorRef;
	private WeatherStatePanel weatherPanel;
	private MomentPanel momentPanel;

	/**
	 * The list order is the stacking order used by layoutChildren.
	 */
	private ArrayList<Container> children = new ArrayList<Container>();

	public InfoFlowController (AbstractStageScreen host) {
		this.host = host;
		AppModel visualController = host.getApp().getAppModel();
		FlowLayout layout = new FlowLayout();
		layout.setGap(5);

		container = new Container();
		container.name = "info-flow";

		// The landscape slot holds a StageBoundSyncer, which disables its content while the app is
		// inactive.
		this.landscapePanel = new StageBoundSyncer(this.host.getApp());
		this.children.add(this.landscapePanel);
		
		this.indicatorRef = new StatusIndicator(this.host);
		this.children.add(this.indicatorRef);

		MomentModel model = visualController.getMomentModel();
		this.weatherPanel = new WeatherStatePanel(model);
		boolean showFeedback = Host.getInstance().getRemoteConfig().getBoolean("show_weather_error_feedback");
		// Error feedback is shown only when the remote flag is on and the build is neither debug
		// nor test.
		this.weatherPanel.setShowWeatherErrorFeedback(showFeedback && !Log.isDebug && !Log.isTest);
		this.children.add(this.weatherPanel);
		weatherPanel.setHudReadConflict(this.host.getHudReadConflict());

		// settingsListener casts the fragment to ActivityFragment, so the action listeners are
		// added only in that case.
		boolean isActivity = host.getApp().getFragment() instanceof ActivityFragment;
		this.weatherPanel.setEditable(isActivity);
		if (isActivity) {
			this.weatherPanel.getOnAction().add(settingsListener);
			this.weatherPanel.getOnErrorAction().add(this.errorListener);
		}

		this.momentPanel = new MomentPanel(host);
		UiManager uiManager = this.host.getStage().getUiManager();
		this.momentPanel.setStyle(uiManager.getTheme().getDefaultStyle());
		this.children.add(this.momentPanel);

		// Each child gets the visibility and resize listeners and is added to the container in
		// list order.
		int n = children.size();
		for (int i = 0; i < n; i++) {
			Container child = children.get(i);
			child.onVisibleChange.add(this.visibleChangeListener);
			child.onResize.add(this.resizeListener);
			container.addChild(child);
		}
		// Any movement of the HUD swipe controller cancels a pending press on the weather panel.
		this.host.getHud().getSwipeController().onPositionChange.add(this.pressListener);
		this.host.stateChanged.add(weatherListener);
		updateVisibility();
	}

	private EventListener settingsListener = new EventListener<String>() {
		@Override
		public void onEvent(final String id) {
			// This runs on the main thread. ACTION_CURRENT_SETTINGS opens the current settings.
			// Any other id is reported to the crash reporter and then falls back to the general
			// settings.
			Threads.get().main.invoke(() -> {
				ActivityFragment activity = (ActivityFragment)host.getApp().getFragment();
				if (WeatherStatePanel.ACTION_CURRENT_SETTINGS.equals(id)) {
					activity.openCurrentSettings();
				} else {
					CrashReporter.report(new IllegalMonitorStateException("Unexpected event id"));
					activity.openSettings();
				}
				return null;
			});
		}
	};

	private EventListener errorListener = new EventListener() {
		@Override
		public void onEvent(Object varg) {
			// The error is read before the thread hop, so the dialog shows the error current at
			// the time of the event.
			final RsError error = weatherPanel.getCurrentError();
			Threads.get().main.invoke(() -> { return showError(error); });
		}

		private Unit showError (RsError error) {
			Activity activity = host.getApp().getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Translator.translate("Error"));
			// The dialog prefers the details and uses the summary when the details are null.
			String message = error.getDetails();
			if (message == null) message = error.getSummary();
			builder.setMessage(message );
			builder.create().show();
			return null;
		}
	};

	private final EventListener<Event> weatherListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			updateVisibility();
		}
	};

	private EventListener visibleChangeListener = (EventListener<Event>) e -> {
		onVisibleChanged(e);
	};

	private EventListener resizeListener = (EventListener<Event>) e -> {
		onResized(e);
	};

	/**
	 * Shared by the visibility and resize handlers.
	 */
	private void refreshViews () {
		container.invalidate();
		host.invalidate();
		updateVisibility();
	}

	private EventListener pressListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			weatherPanel.cancelPress();
		}
	};

	private void onVisibleChanged (Event e) {
		refreshViews();
	}

	private void onResized (Event e) {
		refreshViews();
	}

	private void updateVisibility() {
		// The container is visible when info flow is enabled by Env or the guide pref, the host
		// mode is 0 and the host is not editing. For example, mode 0 while editing gives hidden.
		boolean visible = (Env.isInfoFlowEnabled || GuidePrefs.isInfoFlowVisible()) && this.host.getMode() == 0 && !this.host.isEditing();
		container.setVisible(visible);
	}

	public void dispose () {
		// children is set to null at the end, so this object cannot be laid out or disposed again.
		int n = this.children.size();
		for (int i = 0; i < n; i++) {
			Container child = this.children.get(i);
			child.onVisibleChange.remove(this.visibleChangeListener);
			child.onResize.remove(this.resizeListener);
			child.dispose();
		}
		this.children.clear();
		this.children = null;

		this.weatherPanel.getOnAction().removeListener(this.settingsListener);
		this.weatherPanel.getOnErrorAction().removeListener(this.errorListener);
		this.weatherPanel = null;

		this.landscapePanel = null;
		this.momentPanel = null;

		this.indicatorRef = null;

		this.host.stateChanged.remove(this.weatherListener);
		this.host.getHud().getSwipeController().onPositionChange.remove(this.pressListener);
	}

	/**
	 * toolBarHeight is the y of the first child. Each later child goes below the previous one,
	 * separated by verticalGap.
	 */
	public void layoutChildren (float toolBarHeight) {
		boolean isRtl = Translator.isRtl;
		float density = this.host.getStage().getUiManager().getDensity();
		FlowLayout layout = new FlowLayout();
		layout.setGap(5);
		Container primaryPanel = new Container();
		primaryPanel.name = "info-flow";
		float verticalGap = 4 * density;
		float horizontalGap = 16 * density;
		float stageWidth = this.host.getWidth();
		Container liveButton = this.host.getLiveButtonController().button();

		// While the LIVE button is visible, the time controller is updated before positions are
		// read.
		if (liveButton.isVisible()) {
			host.getApp().getTimeController().update();
		}
		float secondRowY = toolBarHeight;
		boolean isFirst = true;
		int i;
		int n = this.children.size();
		float totalHeight = 0;
		for (i = 0; i < n; i++) {
			Container child = this.children.get(i);
			if (!child.isVisible()) continue;
			boolean isMoment = child == momentPanel && momentPanel.isVisible();
			// By default a child is centred on the stage.
			float x = stageWidth / 2 - child.getWidth() / 2;
			if (Env.isCompactLayout) {
				if (isMoment) {
					// In compact layout the moment panel is inset by two gaps on each side. With
					// stage width 1000 and density 2, the gap is 32, so the width is 872 and x is
					// 64.
					momentPanel.setWidth(stageWidth - horizontalGap * 4);
					x = 2 * horizontalGap;
				}

				if (isFirst) {
					isFirst = false;
				} 
			}
			else {
				Container timeDateBox = this.host.getInspectorFolderController().getTimeDateBox();
				TemperatureIndicator temperatureIndicator = this.host.getInspectorFolderController().getTemperatureIndicator();
				// When the inspector folder is closed, the temperature indicator serves as the
				// right-hand box.
				if (!this.host.getInspectorFolderController().getFolder().isOpen()) {
					timeDateBox = temperatureIndicator;
				}
				// maxAvailableWidth is the span from the right box's left edge to the stage edge,
				// and leftSpace is the right edge of the time indicator.
				float maxAvailableWidth = stageWidth - timeDateBox.getX();
				TimeIndicator timeIndicator = this.host.getTimeIndicatorController().getTimeIndicator();
				float leftSpace = timeIndicator.getX() + timeIndicator.getWidth();
				// Each fallback is tried in order: beside the time indicator, beside the list
				// button, below the LIVE button, then under the right box using full width.
				if (stageWidth - (leftSpace + maxAvailableWidth + horizontalGap * 2) < child.getWidth()) {
					// place at the second row, next to the LIVE button
					float liveButtonRight = liveButton.getX() + liveButton.getWidth();
					// With stage 1000, leftSpace 200, the right box at 700 and a gap of 32, the
					// free width is 1000 - (200 + 300 + 64) = 436. A 500-wide child fails that
					// test and tries the LIVE button row next.
					secondRowY = liveButton.getY();
					if (stageWidth - (liveButtonRight + maxAvailableWidth + horizontalGap * 2) < child.getWidth()) {
						// second row is not available - bring down below the LIVE button
						secondRowY = liveButton.getY() + liveButton.getHeight() + verticalGap;
						if (stageWidth - (maxAvailableWidth + horizontalGap * 2) < child.getWidth()) {
							// place under time-date box
							secondRowY = timeDateBox.getY() + timeDateBox.getHeight() + verticalGap;
							// Zeroing maxAvailableWidth lets the free space run to the stage's
							// right edge.
							maxAvailableWidth = 0;
						}
					}
				}

				// position in free space
				float freeSpaceWidth = stageWidth - (leftSpace + maxAvailableWidth + horizontalGap * 2);
				// The child is centred in the free space. It is then pulled left if it would come
				// within one gap of the right box, and clamped so it never starts left of 0.
				x = leftSpace + horizontalGap + freeSpaceWidth / 2 - child.getWidth() / 2;
				if (child.getWidth() + x > timeDateBox.getX() - horizontalGap) {
					x = timeDateBox.getX() - horizontalGap - child.getWidth();
				}
				if (x < 0)
					x = 0;
				
				if (isMoment) {
					float panelMaxX = 200 * density;
					// In wide layout the moment panel is pinned at 200 density units and stretched
					// to one double gap short of the right box. With density 2 and the box at
					// 1200, x is 400 and the width is 1200 - 400 - 64 = 736.
					x = panelMaxX;
					float w = (timeDateBox.getX()) - panelMaxX - 2 * horizontalGap;
					child.setWidth(w);
				}
			}
			
			// Positions are truncated to whole pixels.
			child.setX((int) x);
			child.setY((int) secondRowY);
			totalHeight += child.getHeight() + verticalGap;
			// The next child starts below everything placed so far, whatever row fallback was
			// chosen for this child.
			secondRowY = toolBarHeight + totalHeight;
		}
		// The height includes one trailing verticalGap per visible child.
		container.setHeight(totalHeight);
	}

	public void refresh () {
		updateVisibility();
	}
}
