/*
 * Keeps an ordered child list and keeps each child's parent and stage links in step with it.
 * Adding moves the child out of any old parent, inserts it at a clamped index and pushes this
 * container's stage down its subtree; removing clears both links. findHit walks the children from
 * last to first so the top-most one wins, and dispose disposes every child before itself.
 */
package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/** A display object holding children, drawn in order (the last on top). */
public class Container extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        // A child already in this container is removed first, which fires doChildrenChanged an
        // extra time and shrinks the list before the index is clamped.
        if (child.parent != null) child.parent.removeChild(child);
        // The index is clamped into the list: -1 puts the child first, and 9 in a list of 3
        // appends it at 3.
        children.add(Math.max(0, Math.min(index, children.size())), child);
        child.parent = this;
        setStageDeep(child, stage);
        doChildrenChanged();
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        child.parent = null;
        setStageDeep(child, null);
        doChildrenChanged();
    }

    public boolean contains(DisplayObject child) {
        for (DisplayObject o = child; o != null; o = o.parent) {
            if (o == this) return true;
        }
        return false;
    }

    protected void doChildrenChanged() {
    }

    /**
     * When attaching, a node gets the stage before its children do; when detaching, its children
     * are cleared before the node itself. The copy of the child list lets a stage hook change the
     * children during the walk.
     */
    static void setStageDeep(DisplayObject o, Stage stage) {
        if (stage != null) o.setStage(stage);
        if (o instanceof Container) {
            for (DisplayObject c : new ArrayList<>(((Container) o).children)) setStageDeep(c, stage);
        }
        if (stage == null) o.setStage(null);
    }

    /** The top-most shown interactive object under a stage point, or null. */
    public DisplayObject findHit(float stageX, float stageY) {
        if (!isVisible()) return null;
        for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject c = children.get(i);
            // A container child is searched through its own findHit, which checks its children
            // before itself.
            if (c instanceof Container) {
                DisplayObject hit = ((Container) c).findHit(stageX, stageY);
                if (hit != null) return hit;
            } else if (c.isInteractive() && c.hitTest(stageX, stageY)) {
                return c;
            }
        }
        return isInteractive() && hitTest(stageX, stageY) ? this : null;
    }

    @Override
    protected void doDispose() {
        // Iterates a copy so a child's dispose hook can change this list.
        for (DisplayObject c : new ArrayList<>(children)) c.dispose();
        super.doDispose();
    }
}
