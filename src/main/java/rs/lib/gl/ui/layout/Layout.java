/*
 * Base of the layouts. A subclass's apply takes the visible children from shown, places them using
 * the gap and the left and right paddings, then hands the content size to fit, which resizes only
 * an auto-sized container.
 */
package rs.lib.gl.ui.layout;

import java.util.ArrayList;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.display.DisplayObject;

/** Places the shown children of a layout container. */
public abstract class Layout {
    /**
     * Space put only between neighbouring children, never before the first or after the last; the
     * paddings cover the ends.
     */
    protected float gap;
    protected float paddingLeft;
    protected float paddingRight;

    public void setGap(float value) { gap = value; }
    public float getGap() { return gap; }
    public void setPaddingLeft(float value) { paddingLeft = value; }
    public void setPaddingRight(float value) { paddingRight = value; }

    public abstract void apply(LayoutContainer container);

    /**
     * Builds a new list of the children whose isVisible is true, in child order, so a hidden child
     * gets no place and adds nothing to the size.
     */
    protected static ArrayList<DisplayObject> shown(LayoutContainer c) {
        ArrayList<DisplayObject> result = new ArrayList<>();
        for (DisplayObject o : c.getChildren()) {
            if (o.isVisible()) result.add(o);
        }
        return result;
    }

    /** Gives an auto-sized container its content size; a set size stays. */
    protected static void fit(LayoutContainer c, float w, float h) {
        if (c.isAutoSize()) c.setSize(w, h);
    }
}
