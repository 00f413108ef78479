package rs.lib.mp.event;

/**
 * Receives what a {@link Signal} dispatches. {@link Listener} is the same type under the other
 * name the code uses.
 */
public interface EventListener<T> extends Listener<T> {
    /**
     * Same signature as Listener.onEvent, so one lambda satisfies both.
     */
    void onEvent(T value);
}
