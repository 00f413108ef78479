package rs.lib.gl.ui.layout;

import java.util.ArrayList;

import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.display.DisplayObject;

/**
 * A row: children left to right with the gap between them and the paddings at the ends. align
 * places the row in a wider container (0 start, 1 centre, 2 end); verticalAlign places each child
 * in the row's height (0 top, 1 or 2 centre, 3 bottom).
 */
public class HorizontalLayout extends Layout {
    private int align;
    private int verticalAlign;

    public void setAlign(int value) { align = value; }
    public void setVerticalAlign(int value) { verticalAlign = value; }

    @Override
    public void apply(LayoutContainer c) {
        ArrayList<DisplayObject> items = shown(c);
        // For example, paddings 10 and 10 with children 40 and 60 and gap 5 give w = 125.
        float w = paddingLeft + paddingRight;
        float h = 0;
        for (int i = 0; i < items.size(); i++) {
            w += items.get(i).getWidth() + (i > 0 ? gap : 0);
            h = Math.max(h, items.get(i).getHeight());
        }
        // Sized before aligning, so an auto-sized row fills the container exactly and align shifts
        // nothing.
        fit(c, w, h);
        float x = paddingLeft;
        // In a fixed container narrower than the row, this offset is negative.
        if (!c.isAutoSize() && align == 1) x += (c.getWidth() - w) / 2;
        if (!c.isAutoSize() && align == 2) x += c.getWidth() - w;
        // Children align within the taller of the tallest child and the container.
        float rowH = Math.max(h, c.getHeight());
        for (DisplayObject o : items) {
            o.setX(x);
            float y = 0;
            // Values 1 and 2 both centre.
            if (verticalAlign == 1 || verticalAlign == 2) y = (rowH - o.getHeight()) / 2;
            else if (verticalAlign == 3) y = rowH - o.getHeight();
            o.setY(y);
            x += o.getWidth() + gap;
        }
    }
}
