/*
 * A vertical panel that the user swipes between two positions: index 0 is open and index 1 is
 * collapsed. It uses a SwipeController that is attached to the panel only while swiping is
 * enabled. Each position change moves the panel and turns its y into a 0 to 1 progress value,
 * which the host uses for alpha. A swipe start asks the host to lay out the inspector. A swipe end
 * stores the open state in the guide prefs and may start the panel-closed guide step.
 * setPanelVisible animates first and changes visibility only when the swipe ends.
 */
package app.forecast.ui;

import androidx.fragment.app.Fragment;

import lib.core.Threads;
import rs.lib.mp.event.Signal;

import kotlin.Unit;

import rs.lib.gl.ui.Container;
import rs.lib.gl.ui.SwipeController;
import rs.lib.gl.ui.SwipeEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.activity.ActivityFragment;
import yo.activity.guide.GuideManager;
import yo.activity.guide.GuideScript;
import yo.activity.guide.GuideStep;
import yo.host.Host;
import yo.host.data.prefs.GuidePrefs;

/**
 * Vertical panel which can be swiped up and down.
 */
public class SwipePanel extends Container {

	public Signal onOpened = new Signal<>();
	public Signal onProgress = new Signal<>();
	private final AbstractStageScreen host;
	
	protected SwipeController swipeController;
	
	private boolean animating = false;
	private boolean pendingVisibility = false;
	private float progress = 0;
	private boolean swipeEnabled = false;
	
	public SwipePanel (AbstractStageScreen host) {
		this.host = host;
		setInteractive(true);
		
		swipeController = new SwipeController();
		swipeController.setDirection("vertical");
		swipeController.onSwipeStart.add(swipeListener);
		swipeController.onPositionChange.add(scrollListener);
		swipeController.onSwipeEnd.add(this.stopListener);
		// The panel starts collapsed at index 1. The length of 400 is the swipe distance until
		// setSwipeLimit changes it.
		swipeController.setInitialIndex(1);
		swipeController.setIndexCount(2);
		swipeController.setLength(400);
		swipeController.setMinOffset(0);
		swipeController.setMaxOffset(0);
		// Zero offsets and no inertia mean the panel stops exactly at one of the two positions.
		swipeController.inertia = false;
	}

	private final EventListener swipeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			SwipeEvent event = (SwipeEvent)e;
			animating = true;
			// Progress comes from the current y. For a toggle swipe, the host is told the opposite
			// of the current open state, which is where the panel is heading.
			float p = computeProgress(getY());
			boolean open = isOpen();
			if (event.isToggle) {
				open = !isOpen();
			}
			host.updateInspectorLayout(p, open);
			onOpened.dispatch(null);
		}
	};
	
	private EventListener scrollListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			float y = swipeController.getPosition();
			applyY(y);
		}
	};
	
	private EventListener stopListener = new EventListener<Event>() {
		@Override
		public void onEvent(final Event e) {
			host.enableInteraction();
			final boolean isOpen = swipeController.getIndex() == 0;
			
			// The guide update is posted to the main thread, so completeTutorial re-checks
			// isDisposed before acting.
			Threads.get().main.post(() -> { return completeTutorial(isOpen); });
			
			animating = false;
			onProgress.dispatch(null);
		}
	};
	
	private Unit completeTutorial(boolean isOpen) {
		if (isDisposed()) return null;
		// It acts only when the state differs from the stored pref, so repeated ends in the same
		// position change nothing. Opening logs the tutorial-completion event. Closing starts the
		// PANEL_CLOSED guide step only if the guide is unfinished, the fragment is an
		// ActivityFragment and no GuideScript is already running.
		if (GuidePrefs.isPanelOpen() != isOpen) {
			GuidePrefs.setPanelOpen(isOpen);
			if (isOpen) {
				GuidePrefs.onPanelOpened();
				Host.getInstance().analytics.logEvent( "fb_mobile_tutorial_completion" );
			} else {
				GuidePrefs.onPanelClosed();
				Fragment f = host.getApp().getFragment();
				if (!GuidePrefs.isGuideDone() && f instanceof ActivityFragment) {
					ActivityFragment activity = (ActivityFragment)f;
					GuideManager gm = activity.getGuideManager();
					if (!(gm.getCurrentScript() instanceof GuideScript)) {
						GuideScript transaction = new GuideScript(gm);
						transaction.setStep(GuideStep.PANEL_CLOSED);
						transaction.autoStart = true;
						gm.runScript(transaction);
					}
				}
			}
		}
		return null;
	}

	public boolean isOpen () {
		return swipeController.getIndex() == 0;
	}
	
	@Override
	protected void doDispose () {
		swipeController.onSwipeStart.remove(swipeListener);
		swipeController.onPositionChange.remove(scrollListener);
		swipeController.onSwipeEnd.remove(this.stopListener);
		// The controller is detached through setSwipeEnabled, so the enabled flag stays
		// consistent.
		setSwipeEnabled(false);
		super.doDispose();
	}
	
	/**
	 * Set y and update the host's alpha phase
	 */
	private void applyY(float y) {
		// y is floored to a whole pixel, but progress uses the unfloored value.
		super.setY((float)Math.floor(y));
		float p = computeProgress(y);
		this.progress = p;
		
		host.updateAlphaPhase(p);
	}
	
	private float computeProgress(float y) {
		// y 0 gives 1. With length 400, y -100 gives 1 - 0.25 = 0.75. Any y of -400 or lower gives
		// 0, and any positive y gives 1.
		float p = -y / swipeController.getLength();
		p = Math.min(1, Math.max(0, p));	
		p = 1 - p;
		return p;
	}
	
	/**
	 * The control that takes the focus when the HUD gets it (TV): the first focusable one inside.
	 */
	public rs.lib.gl.ui.Control getDefaultFocus() {
		return findFocusable(this);
	}

	/**
	 * The search is depth-first in child order. A focusable Control is returned before its own
	 * children are searched, and null means none was found.
	 */
	private static rs.lib.gl.ui.Control findFocusable(rs.lib.mp.display.Container parent) {
		for (rs.lib.mp.display.DisplayObject child : parent.getChildren()) {
			if (child instanceof rs.lib.gl.ui.Control && ((rs.lib.gl.ui.Control) child).isFocusable()) return (rs.lib.gl.ui.Control) child;
			if (child instanceof rs.lib.mp.display.Container) {
				rs.lib.gl.ui.Control found = findFocusable((rs.lib.mp.display.Container) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	public SwipeController getSwipeController() {
		return swipeController;
	}
	
	public boolean isAnimating () {
		return animating;
	}
	
	@Override
	public boolean hitTest (float stageX, float stageY) {
		// only points above the swipe limit hit the panel
		boolean result = super.hitTest(stageX, stageY);
		return result && stageY < getSwipeLimit();
	}
	
	private float getSwipeLimit () {
		// The limit is the controller's length, so setSwipeLimit changes both the swipe distance
		// and the hit area.
		return swipeController.getLength();
	}
	
	public void collapse () {
		swipeController.scrollToIndex(1);
	}

	public void setPanelVisible (final boolean v) {
		final float dpi = getStage().getUiManager().getDensity();
		// While a visibility change is pending, later calls are ignored, even with the opposite
		// value.
		if (pendingVisibility) return;
		pendingVisibility = true;
		// A one-shot swipe-end listener applies the final visibility. Showing makes the panel
		// visible before scrolling back to its current index. Hiding moves it to -340 density
		// units (-680 at density 2) and only then hides it.
		swipeController.onSwipeEnd.addOnce((EventListener<Event>) e -> { onVisibilityChanged(v, e); });
		if (v) {
			setVisible(true);
			swipeController.scrollToIndex(swipeController.getIndex());
		} else {
			swipeController.moveTo(-340 * dpi);
		}
	}
	
	private void onVisibilityChanged (boolean v, Event e) {
		pendingVisibility = false;
		setVisible(v);
	}
	
	public void setSwipeLimit (float value) {
		// An unchanged value skips the controller update.
		if (swipeController.getLength() == value) return;
		swipeController.setLength(value);
		swipeController.update();
	}
	
	public void setSwipeEnabled (boolean value) {
		// Attach and detach happen only on an actual change of the flag.
		if (this.swipeEnabled == value) return;
		this.swipeEnabled = value;
		if (value) {
			swipeController.attach(this);
		} else {
			swipeController.detach();
		}
	}
}
