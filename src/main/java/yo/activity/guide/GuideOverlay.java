/*
 * Shows a guide message's text in a single label that is reused on the app view's screen. Each
 * show replaces the current message, close detaches the label, and dispose is just close.
 */
package yo.activity.guide;

import app.main.MainApp;
import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Screen;
import rs.lib.mp.text.font.FontStyle;

/** Shows one guide message at a time on the HUD screen. */
public class GuideOverlay {
    private final MainApp app;
    private final TextLabel label = new TextLabel(new FontStyle(16));
    private GuideMessage message;

    public GuideOverlay(MainApp app) {
        this.app = app;
        label.name = "guide-message";
    }

    public GuideMessage getMessage() { return message; }

    public void show(GuideMessage value) {
        message = value;
        label.setText(value.text);
        Screen screen = app.getView().screen;
        // The parent check keeps a repeated show from adding the label a second time.
        if (label.parent == null) screen.addChild(label);
    }

    public void close() {
        if (message == null) return;
        message = null;
        if (label.parent != null) label.parent.removeChild(label);
    }

    public void dispose() {
        close();
    }
}
