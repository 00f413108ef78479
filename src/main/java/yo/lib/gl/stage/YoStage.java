/*
 * Holds the landscape as the stage's bottom child, a model built from the config's moment model,
 * and the parallax flag. setLandscape sizes a new landscape to the stage, and the setSize override
 * passes each later resize on, so the landscape keeps the stage's size.
 */
package yo.lib.gl.stage;

import android.content.Context;

import core.base.gl.GlRenderer;
import rs.lib.mp.display.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.model.YoStageModel;

/**
 * The scene: the landscape shown and the model (of the config's moment) it shows. Setting another landscape replaces the
 * child and fires onLandscapeChange. Parallax is on only where the config supports it.
 */
public class YoStage extends Container {
    public Context activityContext;
    public final TextureController textureController = new TextureController();
    public final Signal<Event> onLandscapeChange = new Signal<>();
    private final GlRenderer renderer;
    private final StageConfig config;
    private final YoStageModel model;
    private Landscape landscape;
    private boolean parallaxEnabled;

    public YoStage(Context context, GlRenderer renderer, StageConfig config) {
        this.renderer = renderer;
        this.config = config;
        // The model is made once here, so getModel and getStageModel return the same object.
        model = new YoStageModel(config.momentModel);
    }

    public YoStageModel getModel() { return model; }
    public YoStageModel getStageModel() { return model; }
    public GlRenderer getRenderer() { return renderer; }
    public Landscape getLandscape() { return landscape; }

    public void setLandscape(Landscape value) {
        // Setting the same landscape again does nothing and fires nothing. Setting null removes
        // the current landscape and still fires the event.
        if (landscape == value) return;
        if (landscape != null) removeChild(landscape);
        landscape = value;
        if (value != null) {
            // Index 0 puts the landscape behind any other children.
            addChildAt(value, 0);
            // The new landscape takes the stage's current size, and Landscape.setSize fires its
            // onResize only if that size differs.
            value.setSize(width, height);
        }
        onLandscapeChange.dispatch(new Event("landscapeChange"));
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);
        if (landscape != null) landscape.setSize(w, h);
    }

    public void setParallaxEnabled(boolean value) {
        // A request to enable is dropped when the config lacks support; for example, true with
        // parallaxSupported false gives false.
        parallaxEnabled = value && config.parallaxSupported;
    }

    public boolean isParallaxEnabled() { return parallaxEnabled; }
}
