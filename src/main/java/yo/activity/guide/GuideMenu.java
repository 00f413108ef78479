package yo.activity.guide;

import app.main.MainApp;

/** The guide's menu; this build opens none, so releasing it has nothing to let go. */
public class GuideMenu {
    private final MainApp app;

    public GuideMenu(MainApp app) {
        this.app = app;
    }

    /**
     * Has no effect; it may be called any number of times.
     */
    public void release() {
    }
}
