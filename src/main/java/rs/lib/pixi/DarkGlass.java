package rs.lib.pixi;

import rs.lib.mp.display.DisplayObject;

/** A dimming sheet over the whole stage; while interactive it takes every touch. */
public class DarkGlass extends DisplayObject {
    @Override
    public float getWidth() {
        return getStage() != null ? getStage().getWidth() : width;
    }

    @Override
    public float getHeight() {
        return getStage() != null ? getStage().getHeight() : height;
    }

    @Override
    public boolean hitTest(float stageX, float stageY) {
        // Ignores the point: while visible and on a stage, every point hits.
        return isVisible() && getStage() != null;
    }
}
