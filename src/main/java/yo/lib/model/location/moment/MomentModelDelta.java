package yo.lib.model.location.moment;

/** What changed in a moment model. */
public class MomentModelDelta {
    /**
     * The moment changed, so everything may differ.
     */
    public boolean all;
    /**
     * Only the location's weather changed.
     */
    public boolean weather;
}
