package yo.lib.gl.ui;

import rs.lib.gl.ui.Container;

/** The inspector's folder: open or closed; in between, its content shows by the phase. */
public class InspectorFolder extends Container {
    /**
     * Starts open.
     */
    private boolean open = true;

    public boolean isOpen() { return open; }

    public void setOpen(boolean value) { open = value; }
}
