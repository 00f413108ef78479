package rs.lib.mp.event;

/** The same listener under the name most callers use. */
public interface EventListener<T> extends Listener<T> {
}
