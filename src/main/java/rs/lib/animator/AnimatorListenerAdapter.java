package rs.lib.animator;

/** An {@link Animator.Listener} doing nothing, to override in part. */
public class AnimatorListenerAdapter implements Animator.Listener {
    /**
     * All four callbacks are empty; override only the ones needed.
     */
    @Override public void onAnimationStart(Animator animator) {}
    @Override public void onAnimationEnd(Animator animator) {}
    @Override public void onAnimationCancel(Animator animator) {}
    @Override public void onAnimationRepeat(Animator animator) {}
}
