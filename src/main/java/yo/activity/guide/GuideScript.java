package yo.activity.guide;

/** A guide script: the step it shows; with autoStart it shows it as soon as it runs. */
public class GuideScript {
    public boolean autoStart;
    private final GuideManager manager;
    private GuideStep step;

    public GuideScript(GuideManager manager) {
        this.manager = manager;
    }

    public void setStep(GuideStep value) { step = value; }

    public void start() {
        // Without a step this does nothing; each call shows the step again.
        if (step != null) manager.showStep(step);
    }
}
