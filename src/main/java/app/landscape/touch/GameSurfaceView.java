/*
 * Hosts the GL renderer in an Android surface view and routes input to the game stage. Touches are
 * copied and queued to the renderer's thread for the stage, while touchSignal reports them on the
 * UI thread. With Debug.keepAlive, the GL thread keeps running after onPause until the renderer's
 * pause signal arrives. onResume then restarts it only if it was actually suspended.
 */
package app.landscape.touch;

import android.annotation.TargetApi;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import kotlin.Unit;

import common.core.Log;
import lib.core.Threads;
import lib.core.display.TouchEvent;
import rs.lib.mp.Debug;
import core.base.gl.GlRenderer;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.event.Signal;

import app.main.MainApp;

import rs.lib.gl.GlSurfaceRenderer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameSurfaceView extends GLSurfaceView {
	private MainApp app;

	public Signal touchSignal = new Signal();

	private EventListener<Event> createdListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			onSurfaceCreated(e);
		}
	};

	public Signal createdSignal = new Signal();
	/**
	 * Under keep-alive this does the real GL pause on the main thread. It acts only while the view
	 * is still paused and not already suspended.
	 */
	private EventListener<Event> pauseListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			Threads.get().main.execute(() -> pauseNow());
		}

		private Unit pauseNow() {
			if (!paused) {
				return null;
			}
			if (suspended) {
				return null;
			}
			suspended = true;
			GameSurfaceView.super.onPause();
			return null;
		}
	};
	public GlRenderer renderer;
	private boolean paused = false;
	private boolean suspended = false;

	public GameSurfaceView(MainApp app) {
		super(app.getContext());
		this.app = app;

		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer.
		setEGLContextClientVersion(2);
		renderer = new GlSurfaceRenderer(this, "app");

		renderer.pauseSignal.add(pauseListener);
		renderer.debugEnabled = Debug.debugRender;
		renderer.surfaceCreated.add(createdListener);

		try {
			// Asks for 8-bit RGBA, no depth buffer and one stencil bit. A failure is only logged.
			super.setEGLConfigChooser(8, 8, 8, 8, 0, 1);
		} catch (Exception e) {
			Log.error(e);
		}
		setRenderer(renderer);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Debug.preserveContext) {
				setPreserveEGLContextOnPause(true);
			}
		}
	}

	private void onSurfaceCreated(Event e) {
		createdSignal.dispatch(new Event("created"));
	}

	/**
	 * Runs on the GL thread. The copy is recycled once it reaches the stage, or when there is none.
	 */
	private void dispatchTouch(MotionEvent e, long time) {
		if (renderer.getThreadController() == null) {
			e.recycle();
			return;
		}

		Stage stage = app.getGameSession().getStage();
		if (stage == null) {
			e.recycle();
			return;
		}
		stage.onTouch(e, time);
		e.recycle();
	}

	public void dispose() {
		renderer.pauseSignal.remove(pauseListener);
		renderer.surfaceCreated.remove(createdListener);
		renderer.dispose();
		renderer = null;
	}

	public ThreadController getThreadController() {
		return renderer.getThreadController();
	}

	@Override
	public void onPause() {
		paused = true;
		if (!Debug.keepAlive) {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (paused) {
			paused = false;
		}
		// Without keep-alive the surface always resumes. With it, the surface resumes only after
		// pauseNow really suspended it.
		if (!Debug.keepAlive || suspended) {
			super.onResume();
			suspended = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Copied because the framework may reuse the original event after this returns. The copy
		// goes to the GL thread with a UI-thread timestamp. Every touch is consumed.
		MotionEvent copy = MotionEvent.obtain(e);
		long ts = System.currentTimeMillis();
		getThreadController().execute(() -> dispatchTouch(copy, ts));
		touchSignal.dispatch(new TouchEvent(e, System.currentTimeMillis()));
		return true;
	}
}
