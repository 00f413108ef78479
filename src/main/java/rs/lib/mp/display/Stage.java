package rs.lib.mp.display;

import android.view.KeyEvent;
import android.view.MotionEvent;

import core.base.gl.GlRenderer;
import core.base.gl.TouchTarget;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.graphics.render.RenderContext;
import rs.lib.mp.ui.screen.UiManager;
import rs.lib.pixi.RsKeyEvent;
import rs.lib.pixi.RsMotionEvent;

/**
 * The root of the display list. It takes the surface's touches: a touch-down picks the top-most
 * interactive object under it, which then gets the whole gesture on its onMotion, passed up to
 * its parents until one marks it consumed; every touch also goes out on the stage's own onMotion.
 */
public class Stage extends Container implements TouchTarget {
    /** Size changes. */
    public final Signal<Event> events = new Signal<>();
    private final UiManager uiManager;
    private final GlRenderer renderer;
    private final RenderContext renderContext;
    private DisplayObject touchTarget;
    /**
     * NaN until the first touch.
     */
    public float lastTouchX = Float.NaN;
    public float lastTouchY = Float.NaN;

    public Stage(GlRenderer renderer, UiManager uiManager) {
        this.renderer = renderer;
        this.uiManager = uiManager;
        this.renderContext = new RenderContext(this);
        // The stage is its own stage, so children added to it receive this stage.
        this.stage = this;
        // A null renderer is accepted and leaves the stage unregistered.
        if (renderer != null) renderer.setStage(this);
    }

    public UiManager getUiManager() { return uiManager; }
    public GlRenderer getRenderer() { return renderer; }
    public RenderContext getRenderContext() { return renderContext; }

    /**
     * A square stage counts as portrait.
     */
    public boolean isLandscape() { return width > height; }
    public boolean isPortrait() { return !isLandscape(); }

    /** A tablet-sized stage: its shorter side is at least 600 dp. */
    public boolean isLarge() {
        // E.g. with a dp scale of 2, a 1200 by 2000 stage is large.
        return Math.min(width, height) >= 600 * uiManager.getDpScale();
    }

    @Override
    public void setSize(float w, float h) {
        // An unchanged size fires no resize event.
        if (width == w && height == h) return;
        width = w;
        height = h;
        events.dispatch(new Event("resize"));
    }

    @Override
    public void onTouch(MotionEvent e, long time) {
        lastTouchX = e.getX();
        lastTouchY = e.getY();
        int action = e.getActionMasked();
        // The target is picked only on touch-down and kept for the whole gesture, even if the
        // finger leaves it.
        if (action == MotionEvent.ACTION_DOWN) touchTarget = findHit(lastTouchX, lastTouchY);
        RsMotionEvent event = new RsMotionEvent(e, time);
        // Bubbles up to the stage, excluding it, and stops once a listener consumes the event.
        for (DisplayObject o = touchTarget; o != null && o != this && !event.isConsumed(); o = o.parent) {
            o.onMotion.dispatch(event);
        }
        // Signal skips every listener of an event that is already consumed, so a consumed touch
        // reaches none here.
        onMotion.dispatch(event);
        // Cleared after dispatch, so the up or cancel still reaches the target.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchTarget = null;
    }

    public void onKey(KeyEvent e) {
        uiManager.getKeyboard().dispatch(new RsKeyEvent(e));
    }
}
