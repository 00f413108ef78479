/*
 * Hooks the stage renderer's per-frame signal between init and dispose, and passes each frame's
 * data on to the YoStage model's ticker.
 */
package app.main.session;

import core.base.gl.GlRenderer;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.graphics.render.RenderContext;
import yo.lib.gl.stage.YoStage;

/** Stand-in for the landscape renderer: it draws nothing; each frame it ticks the scene's clock. */
public class LandscapeRenderer {
    private final RenderContext context;
    private final YoStage yoStage;
    private final EventListener<Event> frameListener = e -> onFrame((DataEvent) e);

    public LandscapeRenderer(RenderContext context, YoStage yoStage) {
        this.context = context;
        this.yoStage = yoStage;
    }

    public void init() {
        GlRenderer renderer = context.stage.getRenderer();
        // Without a renderer nothing is hooked, and frames never tick the clock.
        if (renderer != null) renderer.getOnRender().add(frameListener);
    }

    private void onFrame(DataEvent e) {
        // The event data is cast to Long as the frame time; frames that arrive before the stage
        // has a model are skipped.
        if (yoStage.getModel() != null) yoStage.getModel().ticker.tick((Long) e.data);
    }

    public void dispose() {
        GlRenderer renderer = context.stage.getRenderer();
        if (renderer != null) renderer.getOnRender().remove(frameListener);
    }
}
