/*
 * Shows the translated name of the YoStage's current landscape in a one-label horizontal layout,
 * and sizes the panel to that layout. The landscape listener is attached only while the panel is
 * on a stage, so a detached panel does not update. Attaching also refreshes at once, which picks
 * up any landscape change made while the panel was off stage.
 */
package app.forecast.ui;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.gl.ui.layout.HorizontalLayout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.text.font.FontStyle;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;

/** An info-flow panel naming the landscape shown; it follows landscape changes while on stage. */
public class LandscapePanel extends Container {
    protected final LayoutContainer content = new LayoutContainer(new HorizontalLayout());
    private final YoStage yoStage;
    private final TextLabel label = new TextLabel(new FontStyle(14));
    private final EventListener<Event> landscapeListener = e -> update();

    public LandscapePanel(YoStage yoStage) {
        this.yoStage = yoStage;
        content.addChild(label);
        addChild(content);
    }

    private void update() {
        Landscape landscape = yoStage.getLandscape();
        // No landscape gives an empty label rather than leaving the previous name.
        label.setText(landscape == null ? "" : Translator.translate(landscape.info.getManifest().getName()));
        content.invalidate();
        // Invalidating and then validating forces the layout to be measured now, so the width and
        // height read on the next line fit the new text.
        content.validate();
        setSize(content.getWidth(), content.getHeight());
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        yoStage.onLandscapeChange.add(landscapeListener);
        update();
    }

    @Override
    protected void doStageRemoved() {
        yoStage.onLandscapeChange.remove(landscapeListener);
        super.doStageRemoved();
    }

    @Override
    protected void doDispose() {
        yoStage.onLandscapeChange.remove(landscapeListener);
        super.doDispose();
    }
}
