/*
 * Keeps option writes in a pending map in front of SharedPreferences. getRead() and getWrite()
 * hand out the same lazily made instance. Getters return a pending value first and the stored one
 * otherwise. apply() copies every pending value into the store, clears the map and then fires
 * onChange.
 */
package yo.lib.model.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.host.Host;

/**
 * The user's options: values written through getWrite() are seen at once and stored by apply(),
 * which then fires onChange on the read side (the same store).
 */
public class Options {
    private static Options instance;
    public final Signal<Event> onChange = new Signal<>();
    private final HashMap<String, Object> pending = new HashMap<>();

    public static Options getRead() {
        if (instance == null) instance = new Options();
        return instance;
    }

    public static Options getWrite() {
        return getRead();
    }

    private SharedPreferences prefs() {
        return Host.geti().getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = pending.get(key);
        // A pending value of the other type under this key makes the cast throw
        // ClassCastException.
        return v != null ? (Boolean) v : prefs().getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        Object v = pending.get(key);
        return v != null ? (Long) v : prefs().getLong(key, def);
    }

    public void putBoolean(String key, boolean value) { pending.put(key, value); }
    public void putLong(String key, long value) { pending.put(key, value); }

    public void apply() {
        SharedPreferences.Editor e = prefs().edit();
        for (Map.Entry<String, Object> entry : pending.entrySet()) {
            // Any pending value that isn't a Boolean is written as a long, since only putBoolean
            // and putLong fill the map.
            if (entry.getValue() instanceof Boolean) e.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            else e.putLong(entry.getKey(), (Long) entry.getValue());
        }
        e.apply();
        pending.clear();
        onChange.dispatch(new Event("change"));
    }
}
