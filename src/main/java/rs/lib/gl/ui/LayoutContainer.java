/*
 * Lets a Layout place its children, with children validated before the layout runs.
 */
package rs.lib.gl.ui;

import rs.lib.gl.ui.layout.Layout;

/** A control whose children its layout places; with auto size it takes their size. */
public class LayoutContainer extends Control {
    private Layout layout;
    private boolean autoSize = true;

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() { return layout; }

    public void setLayout(Layout value) {
        layout = value;
        invalidate();
    }

    public boolean isAutoSize() { return autoSize; }

    public void setAutoSize(boolean value) {
        autoSize = value;
        invalidate();
    }

    @Override
    public void validate() {
        // Children are laid out first so the layout reads their current sizes; super.validate then
        // visits them again, which does nothing for those already valid.
        for (rs.lib.mp.display.DisplayObject c : getChildren()) {
            if (c instanceof Container) ((Container) c).validate();
        }
        super.validate();
    }

    @Override
    protected void doLayout() {
        // A null layout leaves the children where they are.
        if (layout != null) layout.apply(this);
        super.doLayout();
    }
}
