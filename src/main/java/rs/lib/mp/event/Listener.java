package rs.lib.mp.event;

/** Receives the values a {@link Signal} dispatches. */
public interface Listener<T> {
    /**
     * The single method, so a lambda can stand for a Listener.
     */
    void onEvent(T e);
}
