/*
 * Runs one landscape game at a time on the game session's screen, plus the session renderer and
 * lazily built guide widgets. attachLandscape must run first: it initializes and sizes the screen
 * and subscribes to stage events. startGame hides the HUD, adds and starts the game, then a
 * main-thread post sets the finished flag. The game's stateChanged event restores the HUD and
 * posts clearing of that flag, and each flag change dispatches finishedSignal.
 */
package app.game;

import kotlin.Unit;

import common.core.Log;
import lib.core.Threads;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Signal;

import app.main.MainApp;
import app.main.stage.game.LandscapeGame;
import app.forecast.ui.AbstractStageScreen;
import q.b.widgets.WidgetContainer;
import app.main.session.GameSession;
import app.main.session.LandscapeRenderer;

import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.graphics.render.RenderContext;

import yo.activity.guide.GuideDialog;
import yo.activity.guide.GuideMenu;
import yo.activity.guide.GuideOverlay;
import yo.host.stage.HostSession;
import yo.lib.gl.stage.landscape.Landscape;

public class GameManager {
	private MainApp app;
	private Stage engine;
	private boolean disposed;
	private LandscapeGame currentGame;
	private EventListener<Event> sizeListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			onSurfaceEvent(e);
		}
	};
	private GuideDialog guideDialog;
	private GuideMenu guideMenu;
	private GuideOverlay guideOverlay;
	/**
	 * Runs on each stateChanged dispatch of the started game. It re-enables the HUD and event box
	 * that startGame turned off, and gives the game disposeGameTask so it can tear itself down.
	 */
	private EventListener<Event> gameStartListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			AbstractStageScreen screen = app.getGameSession().screen;
			screen.getHud().setVisible(true);
			screen.getEventBox().setEnabled(true);
			currentGame.setDisposeTask(disposeGameTask);
			Threads.get().main.post(() -> resetFinished());
		}

		private Unit resetFinished() {
			finished = false;
			finishedSignal.dispatch(null);
			return null;
		}
	};
	
	/**
	 * Clears currentGame, which is one of the two conditions startGame checks before accepting a
	 * new game.
	 */
	private Runnable disposeGameTask = new Runnable() {
		
		@Override
		public void run() {
			GameSession session = app.getGameSession();
			AbstractStageScreen screen = session.screen;
			screen.removeGame();
			currentGame.dispose();
			currentGame = null;
			
		}
	};
	
	public Runnable onGameReady = () -> {
		
	};
	
	public Signal finishedSignal = new Signal();
	private boolean finished = false;
	private HostSession host;
	private LandscapeRenderer renderer;
	
	public GameManager(MainApp app) {
		this.app = app;
	}
	
	private Unit markFinished() {
		finished = true;
		finishedSignal.dispatch(null);
		return null;
	}

	private void onSurfaceEvent(Event e) {
		updateSurfaceSize();
	}

	/**
	 * Main-thread target of requestFinish. It ignores the call after dispose, with no game, or
	 * once the game reports finished.
	 */
	private Unit finishGame() {
		if (disposed) {
			return null;
		}
		
		if (currentGame == null || currentGame.isFinished()) {
			return null;
		}
		
		currentGame.finish();
		return null;
	}

	private void updateSurfaceSize() {
		GameSession session = app.getGameSession();
		Stage stage = session.getStage();
		AbstractStageScreen view = session.screen;

		int w = (int) stage.getWidth();
		int h = (int) stage.getHeight();
		
		// Debug override: a 1080 by 1920 stage gives a 1080 by 1080 view. Stage sizes are cast to
		// int.
		if (Debug.squareSurface) {
			h = w;
		}
		
		view.setSize(w, h);
		view.apply();
	}

	/**
	 * Stores the stage so dispose can unsubscribe, and initializes the screen before its first
	 * sizing. The renderer is built over the screen's stage only after the landscape is set.
	 */
	public void attachLandscape(Landscape landscape) {
		GameSession session = app.getGameSession();
		Stage stage = session.getStage();
		this.engine = stage;
		
		AbstractStageScreen screen = session.screen;
		RenderContext rc = stage.getRenderContext();

		screen.initialize();
		updateSurfaceSize();
		
		stage.events.add(sizeListener);
		screen.yoStage.setLandscape(landscape);
		renderer = new LandscapeRenderer(rc, screen.yoStage);
		renderer.init();
	}
	
	/**
	 * Sets disposed first, so finishGame and requestFinish do nothing afterwards. Guide widgets
	 * and the host are nulled, so the lazy getters would create new ones.
	 */
	public void dispose() {
		disposed = true;
		if (renderer != null) {
			renderer.dispose();
		}
		if (engine != null) {
			engine.events.remove(sizeListener);
		}
		if (guideDialog != null) {
			guideDialog.dispose();
			guideDialog = null;
		}
		if (guideMenu != null) {
			guideMenu.release();
			guideMenu = null;
		}
		
		if (guideOverlay != null) {
			guideOverlay.dispose();
			guideOverlay = null;
		}
		
		if (host != null) {
			host.release();
			host = null;
		}
	}

	public void startGame(LandscapeGame game) {
		// Rejects a new game while one is held, or while the finished flag set after a previous
		// start is still true.
		if (currentGame != null || finished) {
			Log.warn("Game is not null");
			return;
		}
		currentGame = game;
		GameSession session = app.getGameSession();
		AbstractStageScreen screen = session.screen;
		screen.getHud().setVisible(false);
		WidgetContainer eventBox = screen.getEventBox();
		if (eventBox != null) {
			eventBox.setEnabled(false);
		}
		
		screen.addGame(game);
		game.stateChanged.add(gameStartListener);
		game.start();
		Threads.get().main.post(() -> markFinished());
	}

	public LandscapeGame getCurrentGame() {
		return currentGame;
	}

	public HostSession getHost() {
		return host;
	}

	public boolean hasGame() {
		return currentGame != null;
	}

	/**
	 * Queues finishGame on the app handler and returns the flag as it is now, before the queued
	 * call has run.
	 */
	public boolean requestFinish() {
		if (disposed) {
			return false;
		}
		if (app.getHandler() == null) {
			return false;
		}
		app.getHandler().post(() -> finishGame());
		return finished;
	}

	/**
	 * Each guide getter creates its widget on the first call and returns that same instance until
	 * dispose clears it.
	 */
	public GuideMenu getGuideMenu() {
		if (guideMenu == null) {
			guideMenu = new GuideMenu(app);
		}
		return guideMenu;
	}

	public GuideDialog getGuideDialog() {
		if (guideDialog == null) {
			guideDialog = new GuideDialog(app);
		}
		return guideDialog;
	}

	public GuideOverlay getGuideOverlay() {
		if (guideOverlay == null) {
			guideOverlay = new GuideOverlay(app);
		}
		return guideOverlay;
	}


	public void setHost(HostSession controller) {
		this.host = controller;
		
	}
}
