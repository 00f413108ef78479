package yo.lib.gl.stage.landscape;

/** How the landscape view is moved and zoomed: pan in pixels and a zoom factor. */
public class LandscapeTransform {
    public float panX;
    public float panY;
    public float zoom = 1;

    public void assign(LandscapeTransform t) {
        panX = t.panX;
        panY = t.panY;
        zoom = t.zoom;
    }

    /**
     * This overloads equals(Object) rather than overriding it; only an argument typed
     * LandscapeTransform reaches it.
     */
    public boolean equals(LandscapeTransform t) {
        return t != null && panX == t.panX && panY == t.panY && zoom == t.zoom;
    }
}
