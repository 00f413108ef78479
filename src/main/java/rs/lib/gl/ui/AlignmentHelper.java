package rs.lib.gl.ui;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Keeps a display object at a side of a screen while it runs: align 1 puts it at the right
 * edge, 2 at the bottom edge (both with a margin), following the screen's size.
 */
public class AlignmentHelper {
    private final DisplayObject target;
    private Container screen;
    private int align = 1;
    private boolean running;
    private final EventListener<Event> resizeListener = e -> apply();

    public AlignmentHelper(DisplayObject target) {
        this.target = target;
    }

    public void setScreen(Container value) {
        // Stopping first moves the resize listener from the old screen to the new one.
        boolean wasRunning = running;
        stop();
        screen = value;
        if (wasRunning) start();
    }

    public void setAlign(int value) {
        align = value;
        if (running) apply();
    }

    public void start() {
        // Without a screen, start does nothing and the helper stays stopped.
        if (running || screen == null) return;
        running = true;
        screen.onResize.add(resizeListener);
        apply();
    }

    public void stop() {
        if (!running) return;
        running = false;
        screen.onResize.remove(resizeListener);
    }

    public boolean isRunning() { return running; }

    private void apply() {
        // The margin is 16 dp. With dpScale 2, a 1000 px screen and a 100 px target, x is 868 and
        // y is 32. Without a stage the margin is 16 px.
        float margin = screen.getStage() != null ? 16 * screen.getStage().getUiManager().getDpScale() : 16;
        if (align == 1) {
            target.setX(screen.getWidth() - target.getWidth() - margin);
            target.setY(margin);
        } else {
            target.setY(screen.getHeight() - target.getHeight() - margin);
        }
    }
}
