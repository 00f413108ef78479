/*
 * Holds a node's transform and look, and links it to its parent and stage. Width and height are
 * stored unscaled: the getters multiply them by the absolute scale, and hitTest compares against
 * the unscaled size in local space. localToGlobal and globalToLocal walk the parent chain up to,
 * but not through, a Stage, applying position, pivot and scale at each level; rotation is stored
 * but neither conversion uses it. setStage is package-private and is called by Container when a
 * subtree is attached or detached, and dispose runs doDispose at most once.
 */
package rs.lib.mp.display;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A node of the display list: position, size, scale, pivot, rotation, alpha, colour and
 * visibility; its parent and stage; hit tests and the touches the stage sends it.
 */
public class DisplayObject {
    public String name;
    public Container parent;
    public Object data;
    /** Touches that hit this object (RsMotionEvent). */
    public final Signal<Event> onMotion = new Signal<>();
    private final Signal<Event> onAddedToStage = new Signal<>();
    protected Stage stage;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    private float scaleX = 1;
    private float scaleY = 1;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float alpha = 1;
    private int color = 0xffffff;
    private float[] colorTransform;
    private boolean visible = true;
    private boolean interactive;
    private boolean disposed;

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }

    /**
     * For example, width 100 with scaleX -2 reports 200: a negative scale flips the node but never
     * gives a negative size.
     */
    public float getWidth() { return width * Math.abs(scaleX); }
    public void setWidth(float value) { width = value; }
    public float getHeight() { return height * Math.abs(scaleY); }
    public void setHeight(float value) { height = value; }

    /**
     * Goes through setWidth and setHeight, so a subclass's overrides of those setters apply here
     * too.
     */
    public void setSize(float w, float h) {
        setWidth(w);
        setHeight(h);
    }

    public float getScaleX() { return scaleX; }
    public void setScaleX(float v) { scaleX = v; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float v) { scaleY = v; }
    /**
     * Returns only the x scale; a different y scale does not show in it.
     */
    public float getScale() { return scaleX; }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float v) { pivotX = v; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float v) { pivotY = v; }
    public float getRotation() { return rotation; }
    public void setRotation(float radians) { rotation = radians; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float value) { alpha = value; }

    public int getColor() { return color; }
    public void setColor(int value) { color = value; }
    public float[] getColorTransform() { return colorTransform; }
    public void setColorTransform(float[] value) { colorTransform = value; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean value) { interactive = value; }

    public Stage getStage() { return stage; }

    public Signal<Event> getOnAddedToStage() { return onAddedToStage; }

    /** Whether a stage point lies inside this object, which must be shown along with its parents. */
    public boolean hitTest(float stageX, float stageY) {
        for (DisplayObject o = this; o != null; o = o.parent) {
            // A hidden ancestor makes the whole subtree miss, even when this object itself is
            // visible.
            if (!o.visible) return false;
        }
        Point p = globalToLocal(new Point(stageX, stageY), new Point());
        // The bounds are inclusive and unscaled: the local point (width, height) still hits,
        // because globalToLocal has already divided out the scale.
        return p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height;
    }

    public Point localToGlobal(Point p, Point out) {
        float px = p.x;
        float py = p.y;
        // The loop stops at a Stage, so the stage's own position is never applied.
        for (DisplayObject o = this; o != null && !(o instanceof Stage); o = o.parent) {
            // Each level maps a point from its own space into its parent's. For example, with x
            // 10, pivot 5 and scale 2, local 7 becomes 10 + (7 - 5) * 2 = 14.
            px = o.x + (px - o.pivotX) * o.scaleX;
            py = o.y + (py - o.pivotY) * o.scaleY;
        }
        out.x = px;
        out.y = py;
        return out;
    }

    public Point globalToLocal(Point p, Point out) {
        float px = p.x;
        float py = p.y;
        // Recurses to the parent first, so the outermost non-Stage ancestor is undone first and
        // this node last, the reverse of localToGlobal.
        if (parent != null && !(parent instanceof Stage)) {
            Point q = parent.globalToLocal(p, new Point());
            px = q.x;
            py = q.y;
        }
        // A zero scale would divide by zero, so the coordinate becomes 0. Reversing the example
        // above, 14 gives (14 - 10) / 2 + 5 = 7.
        out.x = scaleX == 0 ? 0 : (px - x) / scaleX + pivotX;
        out.y = scaleY == 0 ? 0 : (py - y) / scaleY + pivotY;
        return out;
    }

    void setStage(Stage value) {
        // Setting the same stage again does nothing, so no second addedToStage event fires.
        if (stage == value) return;
        // Moving straight from one stage to another runs the removal hook while the old stage is
        // still set. The new stage is assigned before the added hook and the event, so both can
        // read it.
        if (stage != null) {
            doStageRemoved();
            stage = null;
        }
        if (value != null) {
            stage = value;
            doStageAdded();
            onAddedToStage.dispatch(new Event("addedToStage"));
        }
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    public boolean isDisposed() { return disposed; }

    public void dispose() {
        // The flag is set before doDispose, so a dispose call made again from a hook returns at
        // once.
        if (disposed) return;
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }
}
