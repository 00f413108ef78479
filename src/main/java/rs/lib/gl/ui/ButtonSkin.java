/*
 * Computes the alpha a control's content should use and owns a one-shot timer for the micro
 * animation. Each state change invalidates the control, which makes its layout read
 * getContentAlpha again.
 */
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

/**
 * A control's look: the alpha of its content from the pressed and suspended states and the
 * style's alpha key, and a short attention ("micro") animation.
 */
public class ButtonSkin implements Pressable {
    protected final Control control;
    private String alphaKey = "alpha";
    private boolean pressed;
    private boolean suspended;
    private Timer microTimer;
    private final EventListener<Event> microEnd = e -> stopAnimation();

    public ButtonSkin(Control control) {
        this.control = control;
    }

    public void setAlphaKey(String key) {
        alphaKey = key;
        control.invalidate();
    }

    @Override
    public void setPressed(boolean value) {
        if (pressed == value) return;
        pressed = value;
        control.invalidate();
    }

    public boolean isPressed() { return pressed; }

    public void suspend() {
        suspended = true;
        control.invalidate();
    }

    public void resume() {
        suspended = false;
        control.invalidate();
    }

    public boolean isSuspended() { return suspended; }

    /** The content alpha this skin asks for now. */
    public float getContentAlpha() {
        float a = 1;
        // Without a stage or with a null key the base is 1; otherwise the UI manager gives the
        // alpha for the key.
        if (control.getStage() != null && alphaKey != null) a = control.getStage().getUiManager().getAlpha(alphaKey);
        if (suspended) a *= 0.5f;
        // The factors multiply: a style alpha of 0.8 that is both suspended and pressed gives 0.8
        // × 0.5 × 0.6 = 0.24.
        if (pressed) a *= 0.6f;
        return a;
    }

    public void startMicroAnimation() {
        // Stops any earlier timer first, so only one timer and one listener exist at a time.
        stopAnimation();
        microTimer = new Timer(2000, 1);
        // The timer's tick calls stopAnimation through microEnd, which ends the animation.
        microTimer.getOnTick().add(microEnd);
        microTimer.start();
        control.invalidate();
    }

    public boolean isAnimating() {
        return microTimer != null && microTimer.isRunning();
    }

    public void stopAnimation() {
        if (microTimer == null) return;
        microTimer.stop();
        // The listener is detached and the timer dropped, so isAnimating returns false and a later
        // start makes a fresh timer.
        microTimer.getOnTick().remove(microEnd);
        microTimer = null;
        control.invalidate();
    }
}
