/*
 * Creates a time indicator bound to the moment and refreshes it on each moment change until
 * dispose.
 */
package app.forecast.ui;

import app.main.MainApp;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.ui.TimeIndicator;
import yo.lib.model.location.moment.MomentModel;

/** Keeps the HUD's time indicator on the app's moment. */
public class TimeIndicatorController {
    private final MomentModel momentModel;
    private final TimeIndicator timeIndicator;
    private final EventListener<Event> momentListener = e -> update();

    public TimeIndicatorController(MainApp app) {
        momentModel = app.getAppModel().getMomentModel();
        timeIndicator = new TimeIndicator(momentModel.moment);
        // No update runs here, so the indicator keeps its initial state until the first moment
        // change or an explicit update call.
        momentModel.moment.onChange.add(momentListener);
    }

    public TimeIndicator getTimeIndicator() { return timeIndicator; }

    public void update() {
        timeIndicator.update();
    }

    public void dispose() {
        momentModel.moment.onChange.remove(momentListener);
    }
}
