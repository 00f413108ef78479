package rs.lib.gl.ui.layout;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.display.DisplayObject;

/**
 * Rows of children left to right, a new row when the next child would pass the container's
 * width (an auto-sized container has one row).
 */
public class FlowLayout extends Layout {
    @Override
    public void apply(LayoutContainer c) {
        // With auto size there is no width limit, so everything stays in one row.
        float maxW = c.isAutoSize() ? Float.MAX_VALUE : c.getWidth();
        float x = paddingLeft;
        float y = 0;
        float rowH = 0;
        float w = 0;
        for (DisplayObject o : shown(c)) {
            // The first child of a row never wraps, even if it is wider than the container.
            if (x > paddingLeft && x + o.getWidth() + paddingRight > maxW) {
                x = paddingLeft;
                y += rowH + gap;
                rowH = 0;
            }
            o.setX(x);
            o.setY(y);
            x += o.getWidth() + gap;
            // Width runs to this child's right edge plus the right padding; the gap after the last
            // child is not counted.
            w = Math.max(w, x - gap + paddingRight);
            rowH = Math.max(rowH, o.getHeight());
        }
        // Height is the last row's top plus that row's tallest child.
        fit(c, w, y + rowH);
    }
}
