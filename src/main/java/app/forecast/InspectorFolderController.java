/*
 * Builds the inspector folder, with the date indicator inside a time-date box, plus the
 * temperature indicator, and redraws them when the moment model changes. The phase lives in one
 * field. setPhase clamps it and fades the box. The ObjectAnimator drives the phase through the
 * "phase" property, and when it ends it calls finish. finish snaps the phase to 0 or 1 and opens
 * or closes the folder. dispose removes the model listener.
 */
package app.forecast;

import app.main.MainApp;
import rs.lib.animator.Animator;
import rs.lib.animator.AnimatorListenerAdapter;
import rs.lib.animator.ObjectAnimator;
import rs.lib.gl.ui.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.ui.InspectorFolder;
import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.TimeIndicator;
import yo.lib.model.location.moment.MomentModel;

/**
 * The weather inspector: a folder holding the time-date box and the temperature indicator. Its
 * phase runs from 0 (closed) to 1 (open) and sets the folder's content alpha. A drag moves the
 * phase (startDrag, then phase), after which it finishes at an end or animates to one.
 */
public class InspectorFolderController {
    private final InspectorFolder folder = new InspectorFolder();
    private final Container timeDateBox = new Container();
    private final TimeIndicator dateIndicator;
    private final TemperatureIndicator temperatureIndicator;
    private final MomentModel momentModel;
    private final ObjectAnimator animator;
    /**
     * Starts at 1, but setPhase does not run at construction, so the box keeps its own alpha until
     * the first phase change.
     */
    private float phase = 1;
    private boolean dragging;
    /**
     * Kept in a field so that dispose removes the same listener that was added.
     */
    private final EventListener<Event> modelListener = e -> update();

    public InspectorFolderController(MainApp app) {
        momentModel = app.getAppModel().getMomentModel();
        dateIndicator = new TimeIndicator(momentModel.moment);
        temperatureIndicator = new TemperatureIndicator(momentModel.getWeather());
        timeDateBox.addChild(dateIndicator);
        folder.addChild(timeDateBox);
        folder.addChild(temperatureIndicator);
        momentModel.onChange.add(modelListener);
        // Animations last 300 ms; the property name goes with getPhase and setPhase.
        animator = ObjectAnimator.ofFloat(this, "phase").setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // The end of each animation snaps the phase to an end and sets the folder's state
                // to match.
                finish();
            }
        });
        // Sizes the box from the date indicator before the first layout.
        update();
    }

    public InspectorFolder getView() { return folder; }
    public InspectorFolder getFolder() { return folder; }
    public Container getTimeDateBox() { return timeDateBox; }
    public TemperatureIndicator getTemperatureIndicator() { return temperatureIndicator; }

    public float getPhase() { return phase; }

    public void setPhase(float value) {
        // Clamped to 0..1: a drag to 1.3 gives 1, and a drag to -0.2 gives 0.
        phase = Math.max(0, Math.min(1, value));
        timeDateBox.setAlpha(phase);
        // Hidden at 0, so a fully faded box is not drawn.
        timeDateBox.setVisible(phase > 0);
    }

    /**
     * True during a drag as well as while the animator runs.
     */
    public boolean isAnimating() { return dragging || animator.isRunning(); }

    public void startDrag(boolean open) {
        // A drag takes over from a running animation.
        if (animator.isRunning()) animator.cancel();
        dragging = true;
    }

    public void animateTo(boolean open) {
        // Ends the drag and animates the phase toward 1 or 0.
        dragging = false;
        animator.setTargetValue(open ? 1 : 0);
        animator.start();
    }

    /** Settles at the nearer end. */
    public void finish() {
        dragging = false;
        // Halfway or more counts as open: 0.5 opens, 0.49 closes.
        boolean open = phase >= 0.5f;
        setPhase(open ? 1 : 0);
        folder.setOpen(open);
        // The temperature indicator can expand only while the folder is open.
        temperatureIndicator.setExpandable(open);
    }

    public void update() {
        dateIndicator.update();
        // The box takes the date indicator's size, so that layout can right-align it.
        timeDateBox.setSize(dateIndicator.getWidth(), dateIndicator.getHeight());
        temperatureIndicator.update();
    }

    public void dispose() {
        // Stops the indicators from following the model, and cancels any running animation.
        momentModel.onChange.remove(modelListener);
        animator.cancel();
    }
}
