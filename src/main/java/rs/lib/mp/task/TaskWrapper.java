package rs.lib.mp.task;

/** A task standing for another piece of work, its target, run as part of this task. */
public class TaskWrapper extends Task {
    private final Task target;

    public TaskWrapper(Task target) {
        this.target = target;
        children.add(target);
    }

    public Task getTarget() { return target; }

    @Override
    protected void doRun() throws Exception {
        // Calls the target's doRun directly, so the target's own finish and error signals don't
        // fire.
        target.doRun();
    }
}
