/*
 * Tracks a highlight flag on top of the base skin; each change invalidates the control, so its
 * next layout reads the new content alpha.
 */
package rs.lib.gl.ui;

/** The default skin; while highlighted its content shows at full alpha. */
public class AlphaSkin extends ButtonSkin {
    private boolean highlighted;

    public AlphaSkin(Control control) {
        super(control);
    }

    public void startHighlight() {
        highlighted = true;
        control.invalidate();
    }

    public void stopHighlight() {
        highlighted = false;
        control.invalidate();
    }

    public boolean isHighlighted() { return highlighted; }

    @Override
    public float getContentAlpha() {
        // A highlight overrides the style, suspended and pressed factors; without it the base
        // computation applies.
        return highlighted ? 1 : super.getContentAlpha();
    }
}
