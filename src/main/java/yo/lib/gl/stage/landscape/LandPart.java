package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.DisplayObject;

/** The land of a landscape: its picture, scale, height and the sky's horizon level in it. */
public class LandPart {
    public DisplayObject dob;
    /**
     * Multiplied by the view's zoom when the transform is applied.
     */
    public float scale = 1;
    public float height;
    public float skyHorizonLevel;
}
