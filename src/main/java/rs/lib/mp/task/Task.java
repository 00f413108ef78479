package rs.lib.mp.task;

import java.util.ArrayList;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Asynchronous work. Subclasses do it in doStart and call done (or fail); children are the parts
 * it is made of. onFinishSignal fires once at the end.
 */
public abstract class Task {
    public final Signal<Event> onFinishSignal = new Signal<>();
    public final Signal<Event> onProgressSignal = new Signal<>();
    public final ArrayList<Object> children = new ArrayList<>();
    private boolean running;
    private boolean finished;
    private RsError error;

    public void start() {
        if (running || finished) return;
        running = true;
        doStart();
    }

    protected abstract void doStart();

    protected void done() {
        if (finished) return;
        running = false;
        finished = true;
        onFinishSignal.dispatch(new Event("finish"));
    }

    protected void fail(RsError e) {
        error = e;
        done();
    }

    public boolean isRunning() { return running; }
    public boolean isFinished() { return finished; }
    public RsError getError() { return error; }
}
