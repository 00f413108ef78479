package yo.lib.gl.stage.landscape;

/** A landscape's declared data: its name, picture resource and default view. */
public class LandscapeManifest {
    private final String name;
    /**
     * 0 until set.
     */
    public int drawableId;
    public final LandscapeViewManifest defaultView = new LandscapeViewManifest();

    public LandscapeManifest(String name) {
        // LandscapeInfo passes its id as the name.
        this.name = name;
    }

    public String getName() { return name; }
    public LandscapeViewManifest getDefaultView() { return defaultView; }
}
