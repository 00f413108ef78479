package yo.activity.guide;

/** The step telling of a landscape (its trial): the landscape and its picture. */
public class LandscapeGuideStep extends GuideStep {
    public final GuideManager manager;
    public final String landscapeId;
    public final int drawableId;

    public LandscapeGuideStep(GuideManager manager, String landscapeId, int drawableId) {
        // Every landscape step has the id "landscape"; landscapeId tells them apart.
        super("landscape");
        this.manager = manager;
        this.landscapeId = landscapeId;
        this.drawableId = drawableId;
    }
}
