package app.forecast.event;

import app.main.MainApp;
import q.b.widgets.WidgetContainer;

/** The screen's event box: the container of the seasonal widgets. */
public class EventBox extends WidgetContainer {
    public EventBox(MainApp app) {
        // Adds nothing to the widget container but a type for the screen.
        super(app);
    }
}
