package yo.lib.gl.stage.landscape;

import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * A landscape as shown: its land, sky and transform. The user pans and zooms it; zoom keeps the
 * focus point still and stays within 1..4.
 */
public class LandscapeView {
    public LandPart land;
    public final SkyModel skyModel = new SkyModel();
    public float vectorScale = 1;
    /** The transform that fits the landscape; null for a landscape that cannot be moved. */
    public LandscapeTransform defaultTransform;
    private final LandscapeTransform transform = new LandscapeTransform();

    public LandPart getLand() { return land; }
    public SkyModel getSkyModel() { return skyModel; }
    public float getVectorScale() { return vectorScale; }
    public LandscapeTransform getTransform() { return transform; }

    public void animateTransform(LandscapeTransform target, float seconds) {
        // Copied, so later changes to target don't move the view.
        transform.assign(target);
        applyTransform();
    }

    public void shiftPan(float dx, float dy) {
        transform.panX += dx;
        transform.panY += dy;
        applyTransform();
    }

    public float getZoom() { return transform.zoom; }

    public void setZoom(float zoom, float focusX, float focusY) {
        // Clamped before k is taken, so the pan follows the zoom actually applied.
        zoom = Math.max(1, Math.min(4, zoom));
        float k = zoom / transform.zoom;
        // Keeps the focus point still: going from zoom 1 to 2 with pan 0 and focus 100 gives pan
        // -100, and content point 100 stays at 100.
        transform.panX = focusX - (focusX - transform.panX) * k;
        transform.panY = focusY - (focusY - transform.panY) * k;
        transform.zoom = zoom;
        applyTransform();
    }

    private void applyTransform() {
        // Without land the transform is only kept; it is applied on the next change.
        if (land == null || land.dob == null) return;
        land.dob.setX(transform.panX);
        land.dob.setY(transform.panY);
        land.dob.setScaleX(land.scale * transform.zoom);
        land.dob.setScaleY(land.scale * transform.zoom);
    }
}
