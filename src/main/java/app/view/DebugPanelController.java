/*
 * Adds a debug label to the session's HUD screen on start, rewrites it on every moment change, and
 * on dispose removes both the label and the listener. start needs the view and its screen to be
 * set.
 */
package app.view;

import app.main.MainApp;
import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Screen;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.time.Moment;

/** With debug on, a line on the HUD screen showing the moment's UTC time, live or not. */
public class DebugPanelController {
    private final MainApp app;
    private TextLabel label;
    private final EventListener<Event> momentListener = e -> update();

    public DebugPanelController(MainApp app) {
        this.app = app;
    }

    public void start() {
        // With debug off the label stays null, and dispose checks for that.
        if (!Debug.isEnabled()) return;
        Screen screen = app.getView().screen;
        label = new TextLabel(new FontStyle(12));
        label.name = "debug-panel";
        screen.addChild(label);
        app.getAppModel().getMomentModel().moment.onChange.add(momentListener);
        update();
    }

    private void update() {
        Moment m = app.getAppModel().getMomentModel().moment;
        // A live moment at 3600000 ms gives "moment 3600000 live".
        label.setText("moment " + m.getTimeMs() + (m.isLive() ? " live" : ""));
    }

    public void dispose() {
        if (label == null) return;
        app.getAppModel().getMomentModel().moment.onChange.remove(momentListener);
        if (label.parent != null) label.parent.removeChild(label);
        // Clearing the field makes a second dispose return early.
        label = null;
    }
}
