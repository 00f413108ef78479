/*
 * Adds interaction state to the container: pressed and focused flags, a lazily made skin, an
 * enlarged touch area, a read-conflict flag tied to a ConflictLine, and an alpha fade. Pressed
 * changes reach the skin and focus changes reach the stage keyboard, which keeps one control
 * focused. Each change that affects looks invalidates, and doLayout rechecks the read conflict.
 * Keys arrive through onKey from the keyboard.
 */
package rs.lib.gl.ui;

import rs.lib.animator.ObjectAnimator;
import rs.lib.gl.layout.ConflictLine;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.pixi.RsKeyEvent;

/**
 * An interactive UI container: a skin, pressed and focused states, a touch area at least
 * minTouchWidth x minTouchHeight, keys while focused, and the HUD read-conflict line it follows.
 */
public class Control extends Container {
    /**
     * Smallest touch area; when larger than the control, hitTest grows the area evenly around it.
     */
    public float minTouchWidth;
    public float minTouchHeight;
    /**
     * Protected so subclasses read the flags directly; setting them bypasses the skin and the
     * keyboard.
     */
    protected boolean myIsPressed;
    protected boolean myIsFocused;
    private boolean focusable;
    private ButtonSkin skin;
    private ConflictLine hudReadConflict;
    private boolean readConflict;
    private ObjectAnimator alphaAnimator;
    private final EventListener<Event> conflictListener = e -> updateReadConflict();

    public ButtonSkin getSkin() { return skin; }
    public void setSkin(ButtonSkin value) { skin = value; invalidate(); }

    public ButtonSkin getDefaultSkin() {
        // Created on first use; a skin set with setSkin is kept.
        if (skin == null) skin = new AlphaSkin(this);
        return skin;
    }

    public boolean isPressed() { return myIsPressed; }

    public void setPressed(boolean value) {
        if (myIsPressed == value) return;
        myIsPressed = value;
        if (skin != null) skin.setPressed(value);
        invalidate();
    }

    public boolean isFocused() { return myIsFocused; }

    public void setFocused(boolean value) {
        if (myIsFocused == value) return;
        myIsFocused = value;
        Stage s = getStage();
        // The keyboard records the focus and unfocuses any other control.
        if (s != null) s.getUiManager().getKeyboard().onFocusChange(this, value);
        invalidate();
    }

    public boolean isFocusable() { return focusable; }
    public void setFocusable(boolean value) { focusable = value; }

    /** Whether the stage's last touch point lies on this control. */
    public boolean isHit() {
        Stage s = getStage();
        return s != null && hitTest(s.lastTouchX, s.lastTouchY);
    }

    @Override
    public boolean hitTest(float stageX, float stageY) {
        if (super.hitTest(stageX, stageY)) return true;
        // If the control already meets both minimums there is nothing to add.
        if (minTouchWidth <= getWidth() && minTouchHeight <= getHeight()) return false;
        Point p = globalToLocal(new Point(stageX, stageY), new Point());
        // Half the shortfall is added on each side: width 30 with minTouchWidth 48 gives 9, so
        // local x from -9 to 39 is a hit.
        float dx = Math.max(0, minTouchWidth - getWidth()) / 2;
        float dy = Math.max(0, minTouchHeight - getHeight()) / 2;
        return p.x >= -dx && p.x <= getWidth() + dx && p.y >= -dy && p.y <= getHeight() + dy;
    }

    public void setHudReadConflict(ConflictLine line) {
        if (hudReadConflict != null) hudReadConflict.onChange.remove(conflictListener);
        hudReadConflict = line;
        if (line != null) line.onChange.add(conflictListener);
        updateReadConflict();
    }

    /** True while the conflict line crosses this control. */
    public boolean isReadConflict() { return readConflict; }

    private void updateReadConflict() {
        boolean v = false;
        // A y of -1 means no line, which counts as no conflict.
        if (hudReadConflict != null && hudReadConflict.getY() != -1) {
            Point p = localToGlobal(new Point(), new Point());
            int y = hudReadConflict.getY();
            // The line's y and the control's top are both in global coordinates, and the band
            // covers the control's height inclusive at both ends.
            v = y >= p.y && y <= p.y + getHeight();
        }
        // Invalidates only on a real change, so a line change that leaves the result the same
        // causes no layout.
        if (readConflict == v) return;
        readConflict = v;
        invalidate();
    }

    @Override
    protected void doLayout() {
        // Rechecked on each layout because a new position or height can move the control on or off
        // the line.
        updateReadConflict();
    }

    /** Fades the alpha to a target over 300 ms: shown at once, hidden once faded out. */
    public void setTargetAlpha(float value) {
        if (alphaAnimator == null) {
            // Made once and reused for every later target.
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha").setDuration(300);
            alphaAnimator.addListener(new rs.lib.animator.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(rs.lib.animator.Animator a) {
                    // Hides the control only when the fade ended at 0.
                    if (getAlpha() == 0) setVisible(false);
                }
            });
        }
        // A running fade is cancelled so the new target starts from the current alpha.
        if (alphaAnimator.isRunning()) alphaAnimator.cancel();
        // Made visible before a fade in, so the fade can be seen.
        if (value > 0) setVisible(true);
        // At the target already, no animation runs; a target of 0 just hides.
        if (getAlpha() == value) {
            if (value == 0) setVisible(false);
            return;
        }
        alphaAnimator.setTargetValue(value);
        alphaAnimator.start();
    }

    void onKey(RsKeyEvent e) {
        int code = e.keyEvent.getKeyCode();
        // Enter or the d-pad centre, on release only, counts as the control's action.
        if (e.keyEvent.getAction() == android.view.KeyEvent.ACTION_UP
                && (code == android.view.KeyEvent.KEYCODE_DPAD_CENTER || code == android.view.KeyEvent.KEYCODE_ENTER)) {
            doKeyAction(e);
        }
        // A subclass can consume the event in doKeyAction to keep it from doKeyEvent.
        if (!e.isConsumed()) doKeyEvent(e);
    }

    protected void doKeyAction(RsKeyEvent e) {
    }

    protected void doKeyEvent(RsKeyEvent e) {
    }

    @Override
    protected void doDispose() {
        // Detaches from the conflict line and cancels any fade before the base disposal.
        if (hudReadConflict != null) hudReadConflict.onChange.remove(conflictListener);
        if (alphaAnimator != null) alphaAnimator.cancel();
        super.doDispose();
    }
}
