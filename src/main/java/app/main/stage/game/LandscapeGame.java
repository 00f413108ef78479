package app.main.stage.game;

import rs.lib.gl.ui.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A mini-game played over the landscape. finish() ends it: stateChanged fires, then the dispose
 * task, which its owner installs, runs on the main thread.
 */
public class LandscapeGame extends Container {
    public final Signal<Event> stateChanged = new Signal<>();
    private Runnable disposeTask;
    private boolean started;
    private boolean finished;

    public void setDisposeTask(Runnable task) { disposeTask = task; }

    public void start() {
        started = true;
    }

    public boolean isStarted() { return started; }
    public boolean isFinished() { return finished; }

    public void finish() {
        // A second finish is ignored, so the listeners and the dispose task run only once.
        if (finished) return;
        finished = true;
        stateChanged.dispatch(new Event("finish"));
        // Posted, so the dispose task runs after finish and its listeners have returned.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            // Read when the post runs, so a task set after finish still runs.
            if (disposeTask != null) disposeTask.run();
        });
    }
}
