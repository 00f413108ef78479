/*
 * Drives the first UI button, which opens the landscape organizer, and tints its icon according to
 * the guide state. show() sizes and skins the button, then subscribes actionListener to taps and
 * optionsListener to option changes; dispose() removes both and disposes any held GuideController.
 * A tap marks the guide opened and writes the options, and the resulting change event reruns
 * updateTintState, so the tint follows the stored open time. suspend() and resume() pin or release
 * the tinted state through keepVisible.
 */
package app.forecast.ui;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import app.common.assets.Assets;

import common.core.Log;
import lib.core.Threads;
import lib.core.display.Sprite;

import rs.lib.gl.texture.TextureAtlas;
import app.forecast.ui.guide.GuideController;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ButtonSkin;
import rs.lib.mp.Analytics;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.TimeUtil;

import yo.activity.ActivityFragment;
import yo.host.data.prefs.GuidePrefs;
import yo.lib.model.repository.Options;

public class GuideButtonController {
	public Runnable refreshAction;
	/**
	 * Both public fields hold this one Runnable, so running either of them posts openLandscape to
	 * the main thread.
	 */
	public Runnable openLandscapeAction = refreshAction = new Runnable() {

		@Override
		public void run() {
			Threads.get().main.post(() -> openLandscape());
		}

		private Unit openLandscape() {
			// Once the activity is finishing, nothing is opened.
			if(host.getApp().isFinishing()) return null;
			ActivityFragment f = (ActivityFragment)host.getApp().getFragment();
			// debug or test mode
			if (Log.isDebug || Log.isTest) {
				f.openDebugLandscape();
			} else {
				Map<String, String> event = new HashMap<>();
				event.put("name", "button_open_landscape");
				Analytics.track(Analytics.ACTION, event);
				f.getLandscapeOrganizer().open(null, null);
			}
			return null;
		}
	};
	private GuideController guideController;
	private boolean disposed = false;
	private boolean keepVisible;
	private boolean tinted = false;
	/**
	 * Option changes can arrive on any thread, so the work is queued to the UI thread controller
	 * and skipped once dispose has set disposed.
	 */
	private EventListener optionsListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			host.getUi().getThreadController().queueEvent(() -> onOptionsChange());
		}

		private Unit onOptionsChange() {
			if (disposed) return null;
			updateTintState();
			return null;
		}
	};

	private AppContext host;

	public GuideButtonController(AppContext host) {
		this.host = host;
	}

	private void setTinted(boolean tinted) {
		// Skips applyTint when the state is unchanged, so repeated option events don't repaint the
		// button.
		if(this.tinted == tinted) return;
		this.tinted = tinted;
		applyTint();
	}

	/**
	 * The button is tinted when suspend has pinned it, when the guide was never opened, or when
	 * the open time is unset or too old. For example, an open time 31 days ago makes now greater
	 * than localTime + 2592000000, so expired is true.
	 */
	private void updateTintState() {
		long now = TimeUtil.getNow();
		long localTime = GuidePrefs.getOpenTime();
		// expired when the stored time is unset or older than 30 days
		boolean expired;
		expired = TimeUtil.isNaN(localTime) || (now > localTime + 2592000000L);
		boolean complete = keepVisible || expired || !GuidePrefs.isOpened();
		setTinted(complete);
    }

	private void applyTint() {
		DisplayObject colorDisplayObject = host.getUi().firstButton.getColorTarget();
		// The tinted state also clears the color transform. The untinted state only resets the
		// color to 0xffffff and leaves the transform as it is.
		if (tinted) {
			colorDisplayObject.setColor(0);
			colorDisplayObject.setColorTransform(null);
		}
		else {
			colorDisplayObject.setColor(0xffffff);
		}
	}

	/**
	 * Undoes what show() registered; the options listener is removed only if the signal still
	 * holds it.
	 */
	public void dispose() {
		disposed = true;
		GuideController g = guideController;
		if (g != null){
			guideController.dispose();
			guideController = null;
		}
		host.getUi().firstButton.onAction.remove(actionListener);
		Signal<Event> onChange = Options.getRead().onChange;
		if (onChange.has(optionsListener)) {
			onChange.remove(optionsListener);
		}
	}

	public Button getGuideButton() {
		return host.getUi().firstButton;
	}

	public GuideController getGuideController () {
		return guideController;
	}

	public AbstractStageScreen getLandscapeStage() {
		AbstractStageScreen content = host.getApp().getScreenController().screen;
		return content;
	}

	/**
	 * Only one guide may be held at a time: setting a second non-null guide throws, while passing
	 * null clears the slot.
	 */
	public void setGuideController (GuideController v) {
		if (v != null && guideController != null) {
			throw new RuntimeException("myGuideController is already set");
		}
		guideController = v;
	}

	/**
	 * Preparing action to display this button
	 */
	public void show() {
		float scale = host.getApp().getScreenController().screen.getStage().getUiManager().getDpScale();
		TextureAtlas atlas = Assets.getInstance().uiAtlas;
		final Button sprite = host.getUi().firstButton;

		// Mode 2 hides the button, but it is still sized and its listeners are still registered
		// below.
		if (host.getApp().getMode() == 2) {
			sprite.setVisible(false);
		}
		// The minimum size is buttonSize scaled by the dp factor; for example, 48 at a dpScale of
		// 2 gives 96.
		sprite.setMinWidth(host.buttonSize*scale);
		sprite.setMinHeight(host.buttonSize*scale);
		sprite.setWidth(host.getUi().buttonWidth);

		Sprite image = new Sprite(atlas.getTexture("landscape"));
		image.setColor(0xffffff);
		sprite.setIcon(image);

		sprite.initSkin("alpha");

		sprite.onAction.add(this.actionListener);
		// The tint is computed once here, before the options listener exists, so the button starts
		// in the correct state.
		updateTintState();
		Options.getRead().onChange.add(this.optionsListener);
	}


	public void suspend() {
		((ButtonSkin)host.getUi().firstButton.getDefaultSkin()).suspend();
		// keepVisible forces complete to true, so suspend always leaves the button tinted, and
		// resume falls back to the tint given by the stored state.
		keepVisible = true;
		updateTintState();
	}

	public void resume() {
		((ButtonSkin)host.getUi().firstButton.getDefaultSkin()).resume();
		keepVisible = false;
		updateTintState();
	}


	private EventListener actionListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// markOpened is posted before openLandscapeAction posts its own work, and it does
			// nothing if the app has been disposed by the time it runs.
			Threads.get().main.post(() -> markOpened());
			openLandscapeAction.run();
		}

		private Unit markOpened() {
			if (host.getApp().isDisposed()) return null;
			GuidePrefs.markOpened();
			// Writes the opened mark to the options, which fires onChange and so refreshes the
			// tint through optionsListener.
			Options.getWrite().apply();
			return null;
		}
	};

}
