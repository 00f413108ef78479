/*
 * Wraps one content container, takes its size on each layout and validates it first so that size
 * is current.
 */
package rs.lib.gl.ui;

/** A control around one content container, sized to it. */
public class Panel extends Control {
    protected Container content;

    public Panel(Container content) {
        this.content = content;
        addChild(content);
    }

    public Container getContent() {
        return content;
    }

    @Override
    public void validate() {
        content.validate();
        super.validate();
    }

    @Override
    protected void doLayout() {
        // Validated here too, because a layout may run before the content's own validate.
        content.validate();
        width = content.getWidth();
        height = content.getHeight();
        super.doLayout();
    }
}
