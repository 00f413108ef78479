package rs.lib.gl.ui.layout;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.display.DisplayObject;

/**
 * Each child placed alone in the container by align, a 3x3 grid read row by row: 1 top left,
 * 2 top centre, 3 top right, 4 middle left, 5 centre, 6 middle right, 7..9 the bottom row.
 */
public class RootLayout extends Layout {
    private int align = 1;

    public void setAlign(int value) { align = value; }

    @Override
    public void apply(LayoutContainer c) {
        // An auto-sized container takes the largest child width and height, which may come from
        // different children.
        float w = 0;
        float h = 0;
        for (DisplayObject o : shown(c)) {
            w = Math.max(w, o.getWidth());
            h = Math.max(h, o.getHeight());
        }
        fit(c, w, h);
        // Column and row 0 to 2 give offset 0, half or all of the free space. For example, align 6
        // gives col 2 and row 1: x is the free width and y is half the free height.
        int col = (align - 1) % 3;
        int row = (align - 1) / 3;
        for (DisplayObject o : shown(c)) {
            o.setX((c.getWidth() - o.getWidth()) * col / 2);
            o.setY((c.getHeight() - o.getHeight()) * row / 2);
        }
    }
}
