package rs.lib.gl.ui;

/**
 * A full-stage UI layer. It keeps the screen's mode (0 the normal app, others set by the host),
 * its display mode (0 normal) and whether the user is editing on it.
 */
public class Screen extends Control {
    private int mode;
    private int displayMode;
    private boolean editing;

    public int getMode() { return mode; }

    /**
     * Each setter here invalidates only on a real change.
     */
    public void setMode(int value) {
        if (mode == value) return;
        mode = value;
        invalidate();
    }

    public int getDisplayMode() { return displayMode; }

    public void setDisplayMode(int value) {
        if (displayMode == value) return;
        displayMode = value;
        invalidate();
    }

    public boolean isEditing() { return editing; }

    /**
     * A repeated value causes no layout.
     */
    public void setEditing(boolean value) {
        if (editing == value) return;
        editing = value;
        invalidate();
    }
}
