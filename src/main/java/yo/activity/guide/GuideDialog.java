package yo.activity.guide;

import app.main.MainApp;

/** The guide's dialog; this build opens none, so disposing it has nothing to close. */
public class GuideDialog {
    private final MainApp app;

    public GuideDialog(MainApp app) {
        this.app = app;
    }

    /**
     * Has no effect; it may be called any number of times.
     */
    public void dispose() {
    }
}
