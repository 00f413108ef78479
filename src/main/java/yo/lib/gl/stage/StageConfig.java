package yo.lib.gl.stage;

/** What the host asks of a stage: whether parallax may be used at all. */
public class StageConfig {
    public final boolean parallaxSupported;

    public StageConfig(boolean parallaxSupported) {
        this.parallaxSupported = parallaxSupported;
    }
}
