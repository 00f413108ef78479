package rs.lib.mp.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * Work done off the main thread (doRun); onFinishSignal tells of its end on the main thread, after
 * success, error or cancel. An error is first dispatched on onErrorSignal: when a listener consumes it
 * and the user may retry, the task waits for TaskEvent.ErrorEvent.retry instead of finishing.
 * children are the parts the work is made of.
 */
public abstract class Task {
	/**
	 * Unbounded cached pool, so each start runs at once on a free or new thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public final Signal<Event> onFinishSignal = new Signal<>();
	public final Signal<Event> onErrorSignal = new Signal<>();
	public final Signal<Event> onProgressSignal = new Signal<>();
	public final ArrayList<Object> children = new ArrayList<>();
	private boolean manual;
	private boolean userCanRetryAfterError;
	private boolean started;
	private boolean finished;
	private boolean cancelled;
	private RsError error;

	/**
	 * Marks a task that the user asked for.
	 */
	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public boolean isManual() {
		return manual;
	}

	public void setUserCanRetryAfterError(boolean value) {
		userCanRetryAfterError = value;
	}

	public void start() {
		// Set before doRun begins, so cancel works during the run.
		started = true;
		EXECUTOR.execute(() -> {
			RsError result = null;
			try {
				doRun();
			} catch (IOException e) {
				// Any IOException, timeouts included, becomes a network error. Any other Exception
				// becomes a generic "error".
				result = new RsError(RsError.NETWORK, e.toString());
			} catch (Exception e) {
				result = new RsError("error", e.toString());
			}
			final RsError taskError = result;
			// finish and every signal run on the main thread.
			ThreadController.getMain().post(() -> {
				finish(taskError);
				return kotlin.Unit.INSTANCE;
			});
		});
	}

	/**
	 * A running task finishes at once, cancelled; a finished one stays as it is.
	 */
	public void cancel() {
		if (!started || finished) return;
		cancelled = true;
		finish(null);
	}

	protected abstract void doRun() throws Exception;

	private void finish(RsError error) {
		// Drops a second call, e.g. the worker ending after a cancel.
		if (finished) return;
		// A cancelled task skips onErrorSignal.
		if (error != null && !cancelled) {
			this.error = error;
			TaskEvent event = new TaskEvent(this);
			onErrorSignal.dispatch(event);
			// When the error is consumed and retry is allowed, the task stays unfinished and keeps
			// its error until retry is called.
			if (event.isConsumed() && userCanRetryAfterError) return;
		}
		finished = true;
		// Null after success or cancel.
		this.error = error;
		onFinishSignal.dispatch(new TaskEvent(this));
	}

	void retry(boolean again, boolean manual) {
		// Acts only on a task left waiting after an error.
		if (finished || error == null) return;
		if (!again) {
			// Giving up finishes the task with the stored error.
			finished = true;
			onFinishSignal.dispatch(new TaskEvent(this));
			return;
		}
		this.manual = manual;
		// Cleared before start, so the rerun begins without an error.
		error = null;
		start();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isFinished() {
		return finished;
	}

	public RsError getError() {
		return error;
	}

	/**
	 * A cancelled task is never a success, even though its error is null.
	 */
	public boolean isSuccess() {
		return finished && !cancelled && error == null;
	}
}
