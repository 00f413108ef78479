package app.forecast.ui;

import app.main.MainApp;

/**
 * The header's controller context: the app, the header's button bar (as its UI and action bar)
 * and the header buttons' sizes in dp.
 */
public class AppContext {
    public float buttonSize = 48;
    public float iconSize = 24;
    private final MainApp app;
    private final TransparentButtonBar bar;

    public AppContext(MainApp app, TransparentButtonBar bar) {
        this.app = app;
        this.bar = bar;
    }

    public MainApp getApp() { return app; }
    /**
     * The UI and the action bar are the same button bar object.
     */
    public TransparentButtonBar getUi() { return bar; }
    public TransparentButtonBar getActionBar() { return bar; }
}
