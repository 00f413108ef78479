package yo.lib.gl.stage.landscape;

/** A landscape view's declared settings: the land level where HUD text conflicts, -1 for none. */
public class LandscapeViewManifest {
    /**
     * -1 means no conflict level.
     */
    public int hudConflictLevel = -1;

    public int getHudConflictLevel() { return hudConflictLevel; }
}
