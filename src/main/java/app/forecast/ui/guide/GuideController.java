package app.forecast.ui.guide;

import app.forecast.ui.GuideButtonController;
import rs.lib.gl.ui.Button;

/**
 * A guide pointing at the guide button: while started, its text shows as the button's hint.
 * Only one runs at a time (the button controller holds it); onFinish runs when it is disposed.
 */
public class GuideController {
    private final GuideButtonController buttonController;
    private final Runnable onFinish;
    private String text = "";
    private boolean started;

    public GuideController(GuideButtonController buttonController, Runnable onFinish) {
        this.buttonController = buttonController;
        this.onFinish = onFinish;
    }

    public void setText(String value) {
        // null is kept as empty text.
        text = value == null ? "" : value;
        // Before start the text is only stored; start shows it.
        if (started) showText();
    }

    public void start() {
        buttonController.setGuideController(this);
        started = true;
        showText();
    }

    private void showText() {
        Button button = buttonController.getGuideButton();
        button.getHint().setText(text);
        button.setHintShown(true);
    }

    public void dispose() {
        // Before start, or on a second call, nothing happens, so onFinish runs at most once per
        // start.
        if (!started) return;
        started = false;
        Button button = buttonController.getGuideButton();
        button.getHint().setText("");
        button.setHintShown(false);
        // A guide that has since taken the button keeps it.
        if (buttonController.getGuideController() == this) buttonController.setGuideController(null);
        if (onFinish != null) onFinish.run();
    }
}
