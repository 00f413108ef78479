/*
 * Keeps one process-wide online flag. start reads the current default network once, then registers
 * a default-network callback whose changes are posted to the main thread. setConnected dispatches
 * on onChange only when the flag actually flips, so repeated availability reports cause no
 * duplicate events.
 */
package rs.lib.mp.network.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.event.Signal;

/** Whether the device is online; onChange carries the new state (Boolean) on the main thread. */
public class ConnectionMonitor {
    private static final Signal<Object> onChange = new Signal<>();
    private static boolean connected;

    public static Signal<Object> getOnChange() { return onChange; }
    public static boolean isConnected() { return connected; }

    public static void setConnected(boolean value) {
        // An unchanged value returns early, so listeners hear only real transitions.
        if (connected == value) return;
        connected = value;
        onChange.dispatch(value);
    }

    /** Follows the system's default network from now on. */
    public static void start(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each callback change is posted to the main looper before it touches the flag, so
        // onChange listeners run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        // The first state is set directly on the calling thread; it dispatches at once only when a
        // network is already active, since the flag starts false.
        setConnected(cm.getActiveNetwork() != null);
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) { main.post(() -> setConnected(true)); }

            @Override
            public void onLost(Network network) { main.post(() -> setConnected(false)); }
        });
    }
}
