package yo.activity.guide;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** Runs the user guide: the current script and the step shown (onStep carries it). */
public class GuideManager {
    public final Signal<Event> onStep = new Signal<>();
    private GuideScript currentScript;
    private GuideStep currentStep;

    public GuideScript getCurrentScript() { return currentScript; }
    public GuideStep getCurrentStep() { return currentStep; }

    public void runScript(GuideScript script) {
        currentScript = script;
        // The script becomes current even when it does not start.
        if (script.autoStart) script.start();
    }

    public void showStep(GuideStep step) {
        // Set before dispatch, so listeners reading getCurrentStep see this step.
        currentStep = step;
        onStep.dispatch(new DataEvent(step));
    }
}
