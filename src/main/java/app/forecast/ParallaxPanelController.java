/*
 * Applies the parallax setting to the scene's stage when start runs, and again on each options
 * change until dispose removes the listener.
 */
package app.forecast;

import app.main.MainApp;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.host.settings.helper.ParallaxHelper;
import yo.lib.model.repository.Options;

/** Turns the scene's parallax on and off with the parallax option, from start to dispose. */
public class ParallaxPanelController {
    private final MainApp app;
    private final EventListener<Event> optionsListener = e -> apply();

    public ParallaxPanelController(MainApp app) {
        this.app = app;
    }

    public void start() {
        Options.getRead().onChange.add(optionsListener);
        apply();
    }

    private void apply() {
        // Nothing is applied while the view or its GL screen is absent; the next options change
        // tries again.
        if (app.getView() == null || app.getView().glScreen == null) return;
        // Reads the option afresh each time rather than keeping a copy.
        app.getView().glScreen.getStage().setParallaxEnabled(ParallaxHelper.isParallaxEnabled());
    }

    public void dispose() {
        Options.getRead().onChange.remove(optionsListener);
    }
}
