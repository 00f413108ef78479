package rs.lib.gl.ui;

import rs.lib.mp.display.Container;
import rs.lib.mp.display.DisplayObject;

/** Display-list helpers. */
public class DisplayUtil {
    public static void addOrRemoveChild(Container container, DisplayObject child, boolean add) {
        addOrRemoveChild(container, child, add, -1);
    }

    /** Adds the child (at index, or on top when -1) or removes it; a present child stays where it is. */
    public static void addOrRemoveChild(Container container, DisplayObject child, boolean add, int index) {
        if (!add) {
            // Removes only from this container. A child of another container stays where it is.
            if (child.parent == container) container.removeChild(child);
            return;
        }
        // A child already here is not moved, and the index is ignored.
        if (child.parent == container) return;
        // A negative index adds the child on top.
        if (index < 0) container.addChild(child);
        else container.addChildAt(child, index);
    }

    public static void setSize(DisplayObject ob, float width, float height) {
        ob.setSize(width, height);
    }

    public static boolean contains(Container container, DisplayObject child) {
        return container.contains(child);
    }
}
