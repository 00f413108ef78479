package yo.activity.guide;

/** A step of the user guide, known by its id. */
public class GuideStep {
    /**
     * One shared instance; equals is not overridden, so compare by identity or by id.
     */
    public static final GuideStep PANEL_CLOSED = new GuideStep("panelClosed");
    public final String id;

    public GuideStep(String id) {
        this.id = id;
    }
}
