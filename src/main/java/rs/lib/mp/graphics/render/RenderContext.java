package rs.lib.mp.graphics.render;

import rs.lib.mp.display.Stage;

/**
 * Stand-in for the GL render context: the renderer is not rebuilt, so this only names the stage
 * the frames are drawn for.
 */
public class RenderContext {
    /**
     * Stage passes itself here, so this is never null for a stage-built context.
     */
    public final Stage stage;

    public RenderContext(Stage stage) {
        this.stage = stage;
    }
}
