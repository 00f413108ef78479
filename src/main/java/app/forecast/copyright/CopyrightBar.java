/*
 * Adds a faint label to the screen and keeps it 4 px from the left and bottom edges. Its position
 * is recomputed on each resize and each text change. dispose removes both the resize listener and
 * the label.
 */
package app.forecast.copyright;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.text.font.FontStyle;

/** A small credit line at the bottom left of a screen, kept there as the screen resizes. */
public class CopyrightBar {
    private final Container screen;
    private final TextLabel label = new TextLabel(new FontStyle(10));
    private final EventListener<Event> resizeListener = e -> place();

    public CopyrightBar(Container screen) {
        this.screen = screen;
        label.name = "copyright";
        label.setAlpha(0.6f);
        screen.addChild(label);
        screen.onResize.add(resizeListener);
        place();
    }

    public void setText(String text) {
        label.setText(text);
        // Placed again, since new text can change the label's height.
        place();
    }

    private void place() {
        label.setX(4);
        // On a 600 px tall screen with a 14 px label, y is 582.
        label.setY(screen.getHeight() - label.getHeight() - 4);
    }

    public void dispose() {
        screen.onResize.remove(resizeListener);
        screen.removeChild(label);
    }
}
