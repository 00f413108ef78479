package yo.lib.gl.stage.model;

/** What changed in the stage model. */
public class YoStageModelDelta {
    /**
     * all: everything changed; light: the light changed.
     */
    public boolean all;
    public boolean light;
}
