/*
 * Places a text label by its centre and drives it with one linear Animator. The animator's apply
 * step sets the scale and, in the last quarter, the alpha. Its end listener removes the message
 * and signals the finish. The colour, alpha, scales, duration and target are read only when start
 * runs, so setting them afterwards does not change a message already started.
 */
package app.forecast;

import lib.core.display.text.TextLabel;
import rs.lib.animator.Animator;
import rs.lib.gl.ui.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.text.font.FontStyle;

/**
 * A short text shown over the scene. start() puts it on its parent, centred at the target point,
 * and grows it from the start to the finish scale over the duration; in the last quarter it fades
 * out (onHideStart), then it leaves the parent (onFinish).
 */
public class ForecastMessage extends Container {
    /**
     * A value for mode, which this class only stores.
     */
    public static final int SKY_MODE = 1;
    public final Signal<Event> onFinish = new Signal<>();
    public final Signal<Event> onHideStart = new Signal<>();
    public final TextLabel txt;
    private final Container parentContainer;
    private float targetX;
    private float targetY;
    private int textColor = 0xffffff;
    private float textAlpha = 1;
    private int mode;
    private float startScale = 1;
    private float finishScale = 1;
    /**
     * Length of the animation in milliseconds.
     */
    private long duration = 3000;
    /**
     * Set once so that onHideStart fires a single time. It is never reset, so a second start sends
     * no second onHideStart.
     */
    private boolean hiding;

    public ForecastMessage(FontStyle textStyle, Container parent) {
        this.parentContainer = parent;
        txt = new TextLabel(textStyle);
        addChild(txt);
    }

    public TextLabel getTxt() { return txt; }
    public float getTargetX() { return targetX; }
    public void setTargetX(float v) { targetX = v; }
    public float getTargetY() { return targetY; }
    public void setTargetY(float v) { targetY = v; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int v) { textColor = v; }
    public float getTextAlpha() { return textAlpha; }
    public void setTextAlpha(float v) { textAlpha = v; }
    public int getMode() { return mode; }
    public void setMode(int v) { mode = v; }
    public void setStartScale(float v) { startScale = v; }
    public void setFinishScale(float v) { finishScale = v; }
    public void setDuration(long v) { duration = v; }

    public void start() {
        txt.setColor(textColor);
        txt.setAlpha(textAlpha);
        // The pivot is at the label's centre, so the scale grows about the middle and the text's
        // centre lands on the target point.
        setPivotX(txt.getWidth() / 2);
        setPivotY(txt.getHeight() / 2);
        setX(targetX);
        setY(targetY);
        // Added before the animation starts, so the message is on screen from the first frame.
        parentContainer.addChild(this);
        Animator animator = new Animator() {
            @Override
            protected float ease(float f) {
                // Linear: the fraction is used as it is.
                return f;
            }

            @Override
            protected void apply(float f) {
                // Linear between the two scales: from 1 to 2, halfway gives 1.5.
                float s = startScale + (finishScale - startScale) * f;
                setScaleX(s);
                setScaleY(s);
                if (f >= 0.75f) {
                    if (!hiding) {
                        hiding = true;
                        onHideStart.dispatch(new Event("hideStart"));
                    }
                    // Alpha falls from 1 at f = 0.75 to 0 at f = 1; at f = 0.875 it is 0.5.
                    setAlpha((1 - f) * 4);
                }
            }
        };
        animator.setDuration(duration);
        animator.addListener(new rs.lib.animator.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // parent is the container the message was added to; a message that was already
                // removed is not removed again.
                if (parent != null) parent.removeChild(ForecastMessage.this);
                // Sent after the removal, so listeners find the message already off the scene.
                onFinish.dispatch(new Event("finish"));
            }
        });
        animator.start();
    }
}
