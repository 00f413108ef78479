/*
 * Keeps the one focused control, which Control.setFocused reports here, passes key events to it,
 * and finds a control to its left when asked.
 */
package rs.lib.gl.ui;

import java.util.ArrayList;

import rs.lib.mp.display.Container;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Point;
import rs.lib.pixi.RsKeyEvent;

/** Keyboard focus: the one focused control gets the keys; focus can move left. */
public class Keyboard {
    private Control focused;

    public Control getFocused() { return focused; }

    void onFocusChange(Control control, boolean value) {
        if (value) {
            Control old = focused;
            // The new control is stored before the old is unfocused, so the old one's callback
            // with false finds focused not equal to it and leaves the new focus alone.
            focused = control;
            if (old != null && old != control) old.setFocused(false);
        } else if (focused == control) {
            focused = null;
        }
    }

    public void dispatch(RsKeyEvent e) {
        if (focused != null) focused.onKey(e);
    }

    /** Focuses the nearest focusable shown control left of the focused one. */
    public void moveFocusLeft() {
        if (focused == null || focused.getStage() == null) return;
        ArrayList<Control> all = new ArrayList<>();
        collect(focused.getStage(), all);
        // Controls are compared by the global x of their origins only; the y positions play no
        // part.
        float fx = focused.localToGlobal(new Point(), new Point()).x;
        Control best = null;
        float bestX = -Float.MAX_VALUE;
        for (Control c : all) {
            float x = c.localToGlobal(new Point(), new Point()).x;
            // The nearest one to the left wins: with the focused control at 200 and others at 50,
            // 120 and 260, the one at 120 is chosen.
            if (c != focused && x < fx && x > bestX) {
                best = c;
                bestX = x;
            }
        }
        if (best != null) best.setFocused(true);
    }

    private static void collect(Container parent, ArrayList<Control> out) {
        // A hidden container hides its whole subtree, and focusable controls are still searched
        // into for nested controls.
        if (!parent.isVisible()) return;
        for (DisplayObject c : parent.getChildren()) {
            if (c instanceof Control && ((Control) c).isFocusable() && c.isVisible()) out.add((Control) c);
            if (c instanceof Container) collect((Container) c, out);
        }
    }
}
