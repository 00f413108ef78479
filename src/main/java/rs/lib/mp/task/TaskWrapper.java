package rs.lib.mp.task;

/** A task standing for another piece of work, its target; it finishes with it. */
public class TaskWrapper extends Task {
    private final Object target;

    public TaskWrapper(Object target) {
        this.target = target;
        children.add(target);
    }

    public Object getTarget() { return target; }

    @Override
    protected void doStart() {
        if (target instanceof Task) {
            Task t = (Task) target;
            t.onFinishSignal.add(e -> {
                if (t.getError() != null) fail(t.getError()); else done();
            });
            t.start();
        } else {
            done();
        }
    }
}
