package yo.lib.gl.ui.timeBar;

import rs.lib.mp.display.DisplayObject;

/** The time bar's cursor; its alpha follows the HUD's swipe phase (0 hidden, 1 shown). */
public class TimeBarCursor extends DisplayObject {
    public void setAlphaPhase(float phase) {
        // Clamped, so a phase of 1.3 gives alpha 1 and a phase of -0.2 gives 0.
        setAlpha(Math.max(0, Math.min(1, phase)));
    }
}
