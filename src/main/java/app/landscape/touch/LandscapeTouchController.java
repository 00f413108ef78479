/*
 * Turns the raw touch stream of the app view's touch surface into landscape gestures: a one-finger
 * horizontal or upward swipe seeks the displayed time and can fling, a downward drag is reported
 * through the drag signals, a two-finger scroll pans the landscape view, a pinch zooms it, and a
 * timer splits taps into single and double taps. Motion events arrive through touchListener, which
 * feeds both Android detectors before routing each action to its own handler. The handlers keep
 * the per-gesture flags and post the visible work (signals, seeking, panning, zooming, tap
 * actions) to the app's thread controller. The state read by isDragging and getPressPoint is
 * written only by those posted tasks. Touches are handled only after attach has created the
 * detectors, fling tracker and tap timer on the main thread, and dispose unhooks them there after
 * marking the controller disposed.
 */
package app.landscape.touch;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import app.main.MainApp;
import app.main.model.AppModel;

import common.core.Log;
import lib.core.Device;
import lib.core.Threads;
import lib.core.display.TouchEvent;
import core.lib.gesture.FlingTracker;
import rs.lib.mp.event.Signal;

import kotlin.Unit;

import rs.lib.gl.ui.DisplayUtil;
import rs.lib.mp.CrashReporter;
import rs.lib.mp.Debug;
import rs.lib.mp.ErrorUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Stage;
import rs.lib.mp.time.Timer;
import rs.lib.mp.user.UserActivity;

import yo.activity.ActivityFragment;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeTransform;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * Controller of landscape touch. 
 */
public class LandscapeTouchController {
	private MainApp app;
	private Stage stage;
	/**
	 * Collects the motion of a horizontal scroll; it is created in attachDetectors and disposed in
	 * release, and its onFling events feed postFling.
	 */
	private FlingTracker touchTracker;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Restarted on every press with the system double-tap timeout as its delay; its tick is where
	 * a single tap is decided.
	 */
	private Timer doubleTapTimer;
	
	/**
	 * Dispatched when a horizontal scroll starts.
	 */
	public Signal onScrollStart = new Signal<>();
	
	/**
	 * Dispatched when the press ends after a horizontal scroll.
	 */
	public Signal onScrollEnd = new Signal<>();
	
	/**
	 * Dispatched when a vertical drag starts.
	 */
	public Signal onDragStart = new Signal<>();
	
	/**
	 * Dispatched with the touch event while a vertical drag goes on.
	 */
	public Signal onMove = new Signal<>();
	
	/**
	 * Dispatched when a vertical drag ends.
	 */
	public Signal onDragEnd = new Signal<>();
	
	/**
	 * Dispatched when transforming of the landscape (pan, zoom) starts or stops.
	 */
	public Signal onTransformChange = new Signal<>();
	
	/**
	 * If enabled, taps are handled.
	 */
	public boolean enabled = true;
	
	/**
	 * Press point and drag flag returned by getPressPoint and isDragging; only tasks run on the
	 * thread controller write them, which is why both getters assert that thread.
	 */
	private GestureState state = new GestureState();
	
	/**
	 * When this flag is on, touch events are ignored until the next press.
	 */
	private boolean gestureLocked = false;

	
	// touch configuration
	private boolean touchDown = false;
	/**
	 * At most one of these is set, once a one-finger move passes the touch slop; they stay set
	 * until release, cancel or a two-finger gesture clears them, and while either is set, pan and
	 * zoom are ignored.
	 */
	private boolean horizontalScroll = false;
	private boolean verticalScroll = false;
	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener();
	
	/**
	 * Is one finger touch detected.
	 */
	private boolean singleTouch;
	/**
	 * Id of the pointer whose position drives onDrag; it is taken from pointer 0 on press and
	 * handed to the remaining finger in onPointerUp.
	 */
	private int activePointerId;
	
	/**
	 * Is multi-touch detected.
	 */
	private boolean multiTouch = false;
	
	/**
	 * Is pinch scale detected.
	 */
	private boolean scaleActive = false;
	
	/**
	 * Is transform change detected.
	 */
	private boolean transforming = false;
	

	/**
	 * True while the current press began within the double-tap timeout of the previous one; its
	 * moves are ignored and its release confirms the double tap.
	 */
	private boolean doubleTapPending = false;
	/**
	 * Display object hit by the latest press, set on the thread controller; any hit suppresses
	 * taps and the scroll and drag signals for that press.
	 */
	private DisplayObject pressedTarget;
	
	/**
	 * Both Android detectors see each event before the per-action handlers, so the pinch and
	 * two-finger state is current when those handlers run; an action that can't be read stays -1,
	 * is reported, and matches no case.
	 */
	private EventListener touchListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event eventArg) {
			if (disposed) return;
			MotionEvent event = ((TouchEvent)eventArg).getMotionEvent();
			int action = -1;
			
			try {
				action = event.getActionMasked();
			}
			catch (IllegalArgumentException e) {
				CrashReporter.putParam("e", event.toString());
				CrashReporter.report(e);
			}
			
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					onDown2(event);
					return;
					
				case MotionEvent.ACTION_POINTER_DOWN:
					onPointerDown(event);
					return;
					
				case MotionEvent.ACTION_MOVE:
					onMoveEvent(event);
					return;
					
				case MotionEvent.ACTION_POINTER_UP:
					onPointerUp(event);
					return;
					
				case MotionEvent.ACTION_UP:
					onUp(event);
					return;
							
				case MotionEvent.ACTION_CANCEL:
					onCancelEvent(event);
					return;
			}
		}
	};
	/**
	 * Sends each fling velocity from the tracker into the same seek path as a live horizontal
	 * scroll.
	 */
	private EventListener flingListener = (EventListener<Event>)(Event eventArg) -> { onFling(eventArg); };
	/**
	 * Reference position of the one-finger gesture; null when no press is active or after a
	 * two-finger gesture took over.
	 */
	private Point lastTouchPoint;
	/**
	 * Set by attachDetectors; release does nothing unless it is set.
	 */
	private boolean started;
	/**
	 * Set at once by dispose, before the main-thread release runs; touchListener returns on it so
	 * events arriving in between never reach the cleared detectors.
	 */
	private boolean disposed;
	
	public LandscapeTouchController(MainApp app, Stage stage) {
		this.app = app;
		this.stage = stage;
	}
	
	private void onHoverMove(float mouseX, float mouseY) {
		// does nothing
	}
	
	/**
	 * A press while a double tap was pending, or while a scroll flag was still set, counts as
	 * neither tap; skipNextTap then makes the next timer tick fire no single tap.
	 */
	private void onDown2(MotionEvent event) {
		this.touchDown = true;
		this.gestureLocked = false;
		// Save the ID of this pointer (in case of dragging)
		int pointer = event.getActionIndex();
		final float x = event.getX(pointer);
		final float y = event.getY(pointer);
		
		this.activePointerId = event.getPointerId(0);
		this.lastTouchPoint = new Point(x, y);
		
		this.touchTracker.reset();
		
		if (doubleTapPending || this.horizontalScroll || this.verticalScroll) {
			doubleTapPending = false;
			skipNextTap = true;
		}
			
		else {
			// A running timer means the previous press began less than the double-tap timeout ago,
			// so this press is the second tap.
			doubleTapPending = doubleTapTimer.isRunning();
		}

		this.touchTracker.onDown(event);
		
		// Both branches restart the timer from this press; a second tap also resets the tracker,
		// since its moves are ignored.
		if (doubleTapPending) {
			cancelTouchTracking();
			this.doubleTapTimer.reset();
			this.doubleTapTimer.start();
		}
		else {
			this.doubleTapTimer.reset();
			this.doubleTapTimer.start();
		}
		
		// Hit testing and press state are handled on the thread controller, using the coordinates
		// captured here.
		app.getThreadController().post(() -> onPressAt(x, y));
	}

	private void onCancelEvent(MotionEvent event) {
		// Cleared before the lock check, as in onUp, so a locked gesture still ends any pan or
		// pinch transform.
		if (multiTouch) setMultiTouch(false);
		if (gestureLocked) return;
		touchTracker.onCancel(event);
		// A cancelled stream ends its scroll or drag as a release does, without fling or tap.
		boolean horizontal = horizontalScroll;
		boolean vertical = verticalScroll;
		// resetTouch clears the flags, so their values were captured first for the posted
		// endPress.
		resetTouch();
		app.getThreadController().post(() -> endPress(horizontal, vertical));
	}
	
	/**
	 * Only the active pointer drives onDrag, and only while exactly one finger with id 0 is down;
	 * moves are dropped while locked, during a second tap, or when the active pointer is absent
	 * from the event.
	 */
	private void onMoveEvent(MotionEvent event) {
		if (gestureLocked) return;
		
		if (doubleTapPending) return;
		int pointerIndex = event.findPointerIndex(activePointerId);
		
		if (pointerIndex == -1) return;
		
		if (pointerIndex >= event.getPointerCount()) {
			Log.warn("unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + event.getPointerCount() + ", myActivePointerId=" + this.activePointerId);
			return;
		}
		
		float x = 0;
		float y = 0;
		try {
			x = event.getX(pointerIndex);
			y = event.getY(pointerIndex);
		} 
		catch (Exception e) {
			// An out-of-range pointer access fails loudly when debugging is enabled and is skipped
			// otherwise.
			if (Debug.enabled) throw new RuntimeException("2, unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + event.getPointerCount() + ", e2..." + "\n" + ErrorUtil.getStackTrace(e));
			return;
		}

		this.singleTouch = event.getPointerCount() == 1 && event.getPointerId(0) == 0;

		if (singleTouch) onDrag(event, x, y);
	}

	private void onPointerDown(MotionEvent event) {
		if (gestureLocked) return;
	}

	/**
	 * When the active finger lifts, the other of the first two pointers becomes active and the
	 * reference point moves to it. Example: if index 0 lifts, index 1 takes over.
	 */
	private void onPointerUp(MotionEvent event) {
		if (gestureLocked) return;
		
		final int pointerIndex = event.getActionIndex();
		if (lastTouchPoint == null) return;
		final int pointerId = event.getPointerId(pointerIndex);
		
		if (activePointerId != pointerId) return;
		// This was our active pointer going up. Choose a new
		// active pointer and adjust accordingly.
		if (event.getPointerCount() == 0) return;
		
		final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		lastTouchPoint.setX(event.getX(newPointerIndex));
		lastTouchPoint.setY(event.getY(newPointerIndex));
		activePointerId = event.getPointerId(newPointerIndex);
	}

	private void onUp(MotionEvent event) {
		// A locked gesture still ends its multi-touch, so the next one-finger scroll seeks.
		if (multiTouch) setMultiTouch(false);
		if (gestureLocked) return;
		// The tracker sees the release before fling() runs for a horizontal scroll; the resulting
		// velocity comes back through flingListener.
		this.touchTracker.onUp(event);

		this.touchDown = false;
		lastTouchPoint = null;
		
		boolean horizontal = horizontalScroll;
		
		if (horizontalScroll) {
			this.touchTracker.fling();
			horizontalScroll = false;
		}
		boolean vertical = verticalScroll;
		if (verticalScroll) {
			verticalScroll = false;
		}
		
		// If the second press lifts before the timer expires, stopping the timer keeps it from
		// firing a single tap and the double tap is confirmed; if it already expired while the
		// finger was down, no tap of either kind runs.
		if (doubleTapPending) {
			if (doubleTapTimer.isRunning()) {
				doubleTapTimer.stop();
				onTapConfirmed();
			}
			
			doubleTapPending = false;
		}
		app.getThreadController().post(() -> endPress(horizontal, vertical));
	}
	
	/**
	 * Runs on the thread controller. When a pan or pinch ends, it stores the view's transform for
	 * the current orientation (1 for landscape, 2 otherwise) and re-applies the info and the
	 * collection on the main thread. If the view has no default transform, the end is dropped
	 * without dispatching onTransformChange; otherwise the signal fires on both start and end.
	 */
	private void setTransforming(boolean b) {
		if (transforming == b) return;
		transforming = b;
		if (!b) {
			int orientation = stage.isLandscape() ? 1 : 2;
			Landscape landscape = app.getView().glScreen.getStage().getLandscape();
			
			LandscapeView view = landscape.getView();

			if (view.defaultTransform == null) {
				return;
			}
			
			LandscapeInfo info = landscape.info;
			LandscapeInfo.OrientationInfo oi = info.getOrientationInfo(orientation);
			// An orientation with no saved transform gets one on its first save.
			if (oi.transform == null) oi.transform = new LandscapeTransform();
			// save the current view transform for this orientation
			LandscapeTransform viewTransform = view.getTransform();
			if (viewTransform != null) oi.transform.assign(viewTransform);
			
			Threads.get().main.post(() -> {
				info.invalidateAll();
				info.apply();
				LandscapeInfoCollection.apply();
				return null;
			});
		}
		
		onTransformChange.dispatch(null);
	}
	
	
	private void onTapConfirmed() {
		if (gestureLocked) return;
		if (!enabled) return;
		app.getThreadController().execute(() -> handleTap());
	}
	
	/**
	 * On TV or desktop the host fragment handles the tap; elsewhere the time controller does.
	 */
	private void handleTap() {
		if (pressedTarget != null) return;
		if (Device.isTv || Device.isDesktop) {
			ActivityFragment about = (ActivityFragment) app.getHost();
			about.onLandscapeTap();
		}
		else {
			app.getTimeController().onTap();
		}
	}
	
	/**
	 * Live horizontal moves and tracker flings both seek through here, as a pixel distance along x
	 * that is applied on the thread controller.
	 */
	private void postFling(float vx) {
		app.getThreadController().execute(() -> flingBy(vx));
	}
	
	private void onFling(Event e) {
		FlingTracker.FlingEvent ae = (FlingTracker.FlingEvent)e;
		postFling(ae.velocity);
	}
	
	/**
	 * A fling that arrives after the next press was locked is dropped.
	 */
	private void flingBy(float vx) {
		if (gestureLocked) return;
		applyScroll(vx);
	}
	
	/**
	 * Classifies the one-finger gesture once it moves beyond Device.touchSlop from the press
	 * point, then seeks on horizontal moves and reports every move.
	 */
	private void onDrag(MotionEvent event, float x, float y) {
		Point lastPoin = lastTouchPoint;
		
		boolean h = false;
		boolean v = false;
		
		if (lastPoin != null && !horizontalScroll && !verticalScroll)  {
			float dx = x - lastPoin.getX();
			float dy = y - lastTouchPoint.getY();
			if (Math.sqrt((dx * dx) + (dy * dy)) > Device.touchSlop) {
				// A mostly sideways move, or any upward one, is a horizontal scroll; a vertical
				// drag needs a downward move that is at least as vertical as sideways. Example:
				// dx=3, dy=-10 gives horizontal, dx=3, dy=10 gives vertical.
				if (Math.abs(dx) > Math.abs(dy) || dy < 0) {
					horizontalScroll = true;
				}
				else {
					verticalScroll = true;
				}
			}
			
			if (horizontalScroll || verticalScroll) {
				h = horizontalScroll;
				v = verticalScroll;
				// Stopping the timer means a press that became a scroll or drag never fires a
				// single tap.
				this.doubleTapTimer.stop();
			}
		}
		
		if (horizontalScroll) {
			// Only x advances, so each move seeks by its own horizontal step.
			float vx = x - lastTouchPoint.getX();
			lastTouchPoint.setX(x);
			postFling(vx);
			this.touchTracker.onMove(event);
		}
		
		boolean d = verticalScroll;
		TouchEvent ce = new TouchEvent(event, System.currentTimeMillis());
		boolean h2 = h;
		boolean v2 = v;
		// h2 and v2 are true only on the move that starts a scroll, so onScrollStart and onDragStart
		// fire once per gesture; d stays true for every move of a vertical drag.
		app.getThreadController().post(() -> notifyPress(h2, v2, d, ce));
	}

	/**
	 * The next timer tick consumes this flag and fires no single tap.
	 */
	private boolean skipNextTap = false;
	
	/**
	 * Single-tap path: the timer ran out with no finger down and no skip pending.
	 */
	private void onTapTimeout() {
		if (!enabled) return;
		
		app.getThreadController().post(() -> runPending());
	}

	/**
	 * multiTouch and scaleActive are combined in updateTransforming; each setter recomputes only
	 * on a real change, and setTransforming also ignores a repeated value.
	 */
	private void setMultiTouch(boolean b) {
		if (multiTouch == b) return;
		multiTouch = b;
		updateTransforming();
	}

	private void setScaling(boolean b) {
		if (scaleActive == b) return;
		scaleActive = b;
		updateTransforming();
	}

	private void updateTransforming() {
		boolean b = multiTouch || scaleActive;
		app.getThreadController().execute(() -> setTransforming(b));
		Log.info("LandscapeTransforming change, b=" + b);
	}

	
	/**
	 * Right-to-left locales negate the distance, so the same swipe moves time the other way; each
	 * seek also counts as user activity.
	 */
	private void applyScroll(float vx) {
		if (Translator.isRtl) vx = -vx;
		seekByDistance(vx);
		UserActivity.get().getTracker().touch();
	}
	
	/**
	 * Holder for the press point and drag flag read through getPressPoint and isDragging.
	 */
	private static class GestureState {
		public Point point;
		public boolean dragging;
	}
	
	/**
	 * GestureDetector reports distance as the previous minus the current position, so negating it
	 * gives the fingers' movement and the view pans with them.
	 */
	private Unit pan(float f1, float f2) {
		panView(-f1, -f2);
		return null;
	}
	
	/**
	 * A scroll with more than one pointer switches to multi-touch, drops the one-finger reference
	 * and pans the landscape view.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e2.getPointerCount() > 1 && !multiTouch) {
				setMultiTouch(true);
			}
			
			if (!multiTouch) return false;
			
			// A one-finger scroll or drag that is already running keeps the gesture; a second
			// finger doesn't turn it into a pan.
			if (verticalScroll || horizontalScroll) return false;
	
			// reset vars on scrolling inside container
			if (lastTouchPoint != null) {
				// With lastTouchPoint null, onDrag cannot start a scroll or drag and onPointerUp
				// does nothing until the next press.
				resetTouch();
			}
	
			if (!multiTouch) setMultiTouch(true);
	
			app.getThreadController().post(() -> pan(distanceX, distanceY));

			return true;
		}
	};
	
	/**
	 * Pan and zoom do nothing until the view has a default transform.
	 */
	private void panView(float dx, float dy) {
		LandscapeView view = app.getView().glScreen.getStage().getLandscape().getView();
		if (view.defaultTransform == null) return;
		view.shiftPan(dx, dy);
	}
	
	/**
	 * Limits each pinch step to between 0.9 and 1.1, so one event changes the zoom by at most 10
	 * percent; a factor of 1.25 becomes 1.1 and 0.8 becomes 0.9.
	 */
	private float clampScale(ScaleGestureDetector detector) {
		float scale = detector.getScaleFactor();
		if (scale < 0.9f) scale = 0.9f;
		else if (scale > 1.1f) scale = 1.1f;
		return scale;
	}
	
	/**
	 * Skipped while a one-finger scroll or drag owns the gesture; otherwise it drops the
	 * one-finger state and posts a zoom about the pinch focus point.
	 */
	private void scaleAt(ScaleGestureDetector detector) {
		if (verticalScroll || horizontalScroll) return;
		if (lastTouchPoint != null) resetTouch();
		float scale = clampScale(detector);
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		
		app.getThreadController().post(() -> zoomBy(scale, x, y));
	}
	
	private Unit zoomBy(float scale, float x, float y) {
		zoomView(scale, x, y);
		return null;
	}
	
	/**
	 * Wraps a pinch in setScaling so transforming stays true throughout, and applies a zoom step
	 * on begin, on each update and on end.
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = clampScale(detector);
			scaleAt(detector);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			float scale = clampScale(detector);
			int x = Device.touchSlop;
		
			Log.info("gesture.onScaleBegin(), scale=" + scale);
			
			setScaling(true);
			scaleAt(detector);
			
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			float scale = clampScale(detector);
			scaleAt(detector);
			setScaling(false);
			Log.info("gesture.onScaleEnd(), scale=" + scale);
		}
	}

	/**
	 * Callable from any thread; on the main thread it only resets the fling tracker and leaves the
	 * scroll flags and the timer as they are.
	 */
	public void cancel() {
		Threads.get().main.post(() -> cancelInternal());
	}

	/**
	 * Drops the one-finger gesture state; the double-tap state and the gesture lock are not
	 * touched.
	 */
	private void resetTouch() {
		lastTouchPoint = null;
		touchDown = false;
		verticalScroll = false;
		horizontalScroll = false;
	}
	
	public boolean isTransforming() {
		return transforming;
	}
	
	/**
	 * Must be called on the thread controller's thread, where notifyPress and endPress write the
	 * flag.
	 */
	public boolean isDragging() {
		app.getThreadController().assertThread();
		return state.dragging;
	}

	/**
	 * The touch listener is only added later, on the main thread, so touches before that task runs
	 * are not seen.
	 */
	public void attach() {
		Threads.get().main.post(() -> attachInternal());
	}
	
	/**
	 * Throws if the app or its view is already gone; unhooking the listeners and stopping the
	 * timer are left to releaseAll on the main thread.
	 */
	public void dispose() {
		disposed = true;
		if (this.app == null) throw new RuntimeException("myApp is null");
		if (app.getView() == null) throw new RuntimeException("myApp.getView() is null");
		if (gestureDetector != null) gestureDetector = null;
		if (scaleDetector != null) scaleDetector = null;

		Threads.get().main.enqueue(() -> releaseAll());
	}

	/**
	 * Undoes only what attachDetectors set up, which is why it checks started.
	 */
	private void release() {
		if (!started) return;
		
		this.doubleTapTimer.stop();
		this.doubleTapTimer = null;
		
		app.getView().touchSurface.onMotion.remove(touchListener);
		touchTracker.onFling.remove(flingListener);
		touchTracker.dispose();
		touchTracker = null;
	}

	/**
	 * Creates the gesture detectors and attaches the controller listeners.
	 */
	private void attachDetectors() {
		// A dispose that ran before this task prevents attaching.
		if (disposed) return;
		started = true;
		// gestures
		this.gestureDetector = new GestureDetector(app.getContext(), gestureListener);
		
		scaleDetector = new ScaleGestureDetector(app.getContext(), scaleListener);
		// Quick scale (double-tap-and-drag) exists from API 19; it is turned off unless
		// Debug.quickScale is set, so it does not clash with this controller's own double-tap
		// timing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Debug.quickScale) {
			scaleDetector.setQuickScaleEnabled(false);
		}
		
		app.getView().touchSurface.onMotion.add(touchListener);
		this.touchTracker = new FlingTracker();
		touchTracker.onFling.add(flingListener);
		// The timer is built with the system double-tap timeout, and its tick listener is the
		// single-tap decision point.
		doubleTapTimer = new Timer(ViewConfiguration.getDoubleTapTimeout(), 1);
		doubleTapTimer.getOnTick().add(tapTimeoutListener);
	}
	
	/**
	 * A tick while a finger is down fires nothing, since a held finger is not a tap.
	 */
	private EventListener tapTimeoutListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (skipNextTap) {
				skipNextTap = false;
			}
			else if (!touchDown) {
				onTapTimeout();
			}
		}
	};
	
	public Point getPressPoint() {
		app.getThreadController().assertThread();
		return state.point;
	}
	
	/**
	 * The new zoom is the current one times the clamped step, anchored at the focus point: a zoom
	 * of 2.0 with a step of 1.1 becomes 2.2.
	 */
	private void zoomView(float scale, float x, float y) {
		LandscapeView view = app.getView().glScreen.getStage().getLandscape().getView();
		if (view.defaultTransform == null) return;
		
		float oldScale = view.getZoom();
		view.setZoom(oldScale * scale, x, y);
	}
	
	private void cancelTouchTracking() {
		if (touchTracker == null) return;
		touchTracker.reset();
	}
	
	/**
	 * Locks the rest of the current gesture until the next press, unless the app is disposed.
	 */
	private Unit lockIfBusy() {
		if (app.isDisposed()) return null;
		gestureLocked = true;
		return null;
	}
	
	/**
	 * A hit on an object outside the landscape stage clears the press point and locks the gesture
	 * on the main thread; with no hit, or a hit inside the stage, the press point is stored for
	 * getPressPoint.
	 */
	private Unit onPressAt(float x, float y) {
		onHoverMove(x, y);
		
		pressedTarget = stage.getRenderer().hitTest(x, y);
		
		YoStage me = app.getView().glScreen.getStage();
	
		if (pressedTarget != null) {
			if(!DisplayUtil.contains(me, pressedTarget)) {
				state.point = null;
				Threads.get().main.post(() -> lockIfBusy());
				return null;
			}
		}
		
		state.point = new Point(x, y);
		return null;
	}
	
	/**
	 * Sends the end signals for a press that hit nothing, using flags captured before the handlers
	 * reset them.
	 */
	private Unit endPress(boolean horizontal, boolean vertical) {
		if (pressedTarget != null) return null;

		state.point = null;
		
		if (horizontal) {
			this.onScrollEnd.dispatch(null);
		}
		
		if (vertical) {
			state.dragging = false;
			this.onDragEnd.dispatch(null);
		}
		return null;
	}
	
	private Unit releaseAll() {
		release();
		return null;
	}
	
	/**
	 * A press that onPressAt rejected, or one that hit a display object, sends no signals;
	 * dragging is copied to state so isDragging follows the drag move by move.
	 */
	private Unit notifyPress(boolean horizontal, boolean vertical, boolean dragging, TouchEvent eve) {
		if (pressedTarget != null) return null;
		if (state.point == null) return null;
		
		if (horizontal) {
			onScrollStart.dispatch(null);
		}
		if (vertical) {
			onDragStart.dispatch(null);
		}
		state.dragging = dragging;
		if (dragging) onMove.dispatch(eve);
		return null;
	}
	
	/**
	 * Runs the app's single tap action.
	 */
	private Unit runPending() {
		// Reached only from a timer tick that finds no finger down.
		app.getActions().onSingleTap.run();
		return null;
	}
	
	
	/**
	 * Seeks moment based on pan distance.
	 * 
	 * @param distance Distance in pixels that has been panned
	 */
	private void seekByDistance(float distance) {
		AppModel model = app.getModel();
		// Pixels become inches through Device.dpi, and each inch is worth hoursPerScreen hours (5
		// unless a debug value is set) in milliseconds. Example: at 320 dpi a 32-pixel move is 0.1
		// inch, and 0.1 × 5 × 3,600,000 = 1,800,000 ms, so the moment moves 30 minutes; a negative
		// distance moves it back.
		long milliseconds = (long) (distance / Device.dpi * (long) ((Debug.isEnabled() && !Float.isNaN(Debug.hoursPerScreen) ? Debug.hoursPerScreen : 5L) * 3.6E06F));
		long newMoment = model.getMomentModel().moment.getTimeMs() + milliseconds;
		
		app.getTimeController().setTime(newMoment);
	}
	
	private Unit attachInternal() {
		attachDetectors();
		return null;
	}
	
	private Unit cancelInternal() {
		cancelTouchTracking();
		return null;
	}
}
