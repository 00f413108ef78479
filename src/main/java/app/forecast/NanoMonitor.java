/*
 * Counts and logs slow frames from the stage ticker. The constructor subscribes to every tick, and
 * dispose unsubscribes.
 */
package app.forecast;

import common.core.Log;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.model.YoStageModel;

/** Watches the frame times of the stage's ticker and logs frames slower than 100 ms. */
public class NanoMonitor {
    private final YoStageModel model;
    private long slowFrames;
    private final EventListener<Event> tickListener = e -> onTick();

    public NanoMonitor(YoStageModel model) {
        this.model = model;
        model.ticker.onTick.add(tickListener);
    }

    private void onTick() {
        // A frame of exactly 100 ms is not counted; one of 101 ms is.
        if (model.ticker.deltaMs <= 100) return;
        // The count grows for the monitor's whole lifetime and is only logged.
        slowFrames++;
        Log.log("NanoMonitor", "slow frame " + model.ticker.deltaMs + " ms, count=" + slowFrames);
    }

    public void dispose() {
        model.ticker.onTick.remove(tickListener);
    }
}
