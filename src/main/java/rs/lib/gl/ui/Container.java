/*
 * Adds a lazy layout cycle to the display container: invalidate marks this container and its
 * ancestors, and validate runs doLayout where marked and then walks into child containers. init
 * runs doInit once, called from doStageAdded, and ends by invalidating. The width and height are
 * plain fields changed through setSize, which invalidates and announces onResize.
 */
package rs.lib.gl.ui;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A UI container: it is set up once (doInit), laid out again after invalidate (doLayout, run by
 * validate or apply), and tells of visibility and size changes. A disabled container takes no
 * touches.
 */
public class Container extends rs.lib.mp.display.Container {
    public final Signal<Event> onVisibleChange = new Signal<>();
    public final Signal<Event> onResize = new Signal<>();
    private boolean initialized;
    /**
     * Starts invalid, so the first validate always runs doLayout.
     */
    private boolean invalid = true;
    private boolean disabled;

    @Override
    public void setVisible(boolean value) {
        // The guard makes onVisibleChange fire only on a real change.
        if (isVisible() == value) return;
        super.setVisible(value);
        onVisibleChange.dispatch(new Event("visibleChange"));
    }

    @Override
    public float getWidth() { return width; }

    @Override
    public float getHeight() { return height; }

    @Override
    public void setWidth(float value) {
        setSize(value, height);
    }

    @Override
    public void setHeight(float value) {
        setSize(width, value);
    }

    @Override
    public void setSize(float w, float h) {
        // Setting the same size does nothing: no invalidate and no onResize.
        if (width == w && height == h) return;
        width = w;
        height = h;
        invalidate();
        onResize.dispatch(new Event("resize"));
    }

    public ThreadController getThreadController() {
        return ThreadController.getMain();
    }

    public boolean isInitialized() { return initialized; }

    public void init() {
        if (initialized) return;
        initialized = true;
        doInit();
        // doAfterChildrenAdded runs here only when already on a stage; doInit always runs first.
        if (stage != null) doAfterChildrenAdded();
        invalidate();
    }

    protected void doInit() {
    }

    protected void doAfterChildrenAdded() {
    }

    @Override
    protected void doStageAdded() {
        init();
    }

    public boolean isInvalid() { return invalid; }

    /** Marks this container for layout, and its parents, which size around it. */
    public void invalidate() {
        invalid = true;
        // Propagation stops at the first ancestor already invalid.
        if (parent instanceof Container && !((Container) parent).invalid) ((Container) parent).invalidate();
    }

    public void invalidateAll() {
        invalidate();
        for (DisplayObject c : getChildren()) {
            if (c instanceof Container) ((Container) c).invalidateAll();
        }
    }

    /** Lays out this container and then its children, where invalid. */
    public void validate() {
        if (invalid) {
            // Cleared before doLayout, so an invalidate made during the layout marks the container
            // again for the next validate.
            invalid = false;
            doLayout();
        }
        // Children are validated after this container's own layout, so they see the sizes it set.
        for (DisplayObject c : getChildren()) {
            if (c instanceof Container) ((Container) c).validate();
        }
    }

    public void apply() {
        validate();
    }

    protected void doLayout() {
    }

    @Override
    protected void doChildrenChanged() {
        invalidate();
    }

    public boolean isDisabled() { return disabled; }

    public void setDisabled(boolean value) {
        disabled = value;
    }

    public void setEnabled(boolean value) {
        setDisabled(!value);
    }

    @Override
    public DisplayObject findHit(float stageX, float stageY) {
        // A disabled container returns no hit for itself or anything inside it.
        return disabled ? null : super.findHit(stageX, stageY);
    }

    @Override
    public void dispose() {
        if (isDisposed()) return;
        // Subclasses get a hook before the children are disposed; a second dispose returns early.
        doBeforeChildrenDispose();
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }
}
