package yo.activity.guide;

/** A guide text shown on the overlay; modal ones block the HUD, closable ones have a close. */
public class GuideMessage {
    public final GuideOverlay overlay;
    public boolean modal;
    public boolean closable;
    public boolean cancelable;
    /**
     * Empty by default, so show never passes a null text to the label.
     */
    public String text = "";

    public GuideMessage(GuideOverlay overlay) {
        this.overlay = overlay;
    }
}
