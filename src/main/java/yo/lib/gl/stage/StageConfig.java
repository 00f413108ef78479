package yo.lib.gl.stage;

import yo.lib.model.location.moment.MomentModel;

/** What the host asks of a stage: the moment to show and whether parallax may be used at all. */
public class StageConfig {
    public final MomentModel momentModel;
    /**
     * When false, YoStage never enables parallax.
     */
    public final boolean parallaxSupported;

    public StageConfig(MomentModel momentModel, boolean parallaxSupported) {
        this.momentModel = momentModel;
        this.parallaxSupported = parallaxSupported;
    }
}
