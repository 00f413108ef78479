package rs.lib.mp.event;

import java.util.ArrayList;

/**
 * A list of listeners that each dispatch calls in the order they were added. Listeners added
 * with addOnce are removed before they are called.
 */
public class Signal<T> {
    private final ArrayList<Listener<T>> listeners = new ArrayList<>();
    private final ArrayList<Listener<T>> once = new ArrayList<>();

    public void add(Listener<T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void addOnce(Listener<T> listener) {
        add(listener);
        once.add(listener);
    }

    public void remove(Listener<T> listener) {
        listeners.remove(listener);
        once.remove(listener);
    }

    public void removeListener(Listener<T> listener) {
        remove(listener);
    }

    public boolean has(Listener<T> listener) {
        return listeners.contains(listener);
    }

    public boolean hasListener(Listener<T> listener) {
        return has(listener);
    }

    public void removeAll() {
        listeners.clear();
        once.clear();
    }

    public void dispatch() {
        dispatch(null);
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) return;
        ArrayList<Listener<T>> copy = new ArrayList<>(listeners);
        for (Listener<T> l : copy) {
            if (once.remove(l)) listeners.remove(l);
            else if (!listeners.contains(l)) continue;
            l.onEvent(value);
        }
    }
}
