/*
 * Subclasses supply createStage and may override the two hooks. start creates the stage only when
 * none exists yet.
 */
package yo.host.stage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.YoStage;
import yo.lib.model.repository.Options;

/**
 * Owns the scene (YoStage): creates it on start, follows its landscape changes
 * (onLandscapeChanged) and the parallax option (updateParallax) until disposed.
 */
public abstract class StageScreen {
    protected YoStage stage;
    protected boolean disposed;
    private int refreshMode;
    /**
     * The listeners are kept in fields so that dispose removes the same instances that start
     * added.
     */
    private final EventListener<Event> landscapeListener = e -> onLandscapeChanged();
    private final EventListener<Event> optionsListener = e -> updateParallax();

    protected abstract YoStage createStage();

    protected void onLandscapeChanged() {
    }

    protected void updateParallax() {
    }

    public YoStage getStage() { return stage; }

    public void setRefreshMode(int value) { refreshMode = value; }
    public int getRefreshMode() { return refreshMode; }

    public void start() {
        if (stage == null) stage = createStage();
        stage.onLandscapeChange.add(landscapeListener);
        Options.getRead().onChange.add(optionsListener);
        // Applies the parallax option once at start, since the listener only reacts to later
        // option changes.
        updateParallax();
    }

    public void dispose() {
        // The flag marks the screen as gone for subclasses; the stage itself stays referenced.
        disposed = true;
        if (stage != null) stage.onLandscapeChange.remove(landscapeListener);
        Options.getRead().onChange.remove(optionsListener);
    }
}
