package yo.lib.gl.stage.sky.model;

import rs.lib.animator.ObjectAnimator;

/** The sky's model: the white overlay's alpha and its animator. */
public class SkyModel {
    private float whiteAlpha = 1;
    /**
     * Starts at 1; the animator drives this model's whiteAlpha.
     */
    public final ObjectAnimator whiteAlphaAnimator = ObjectAnimator.ofFloat(this, "whiteAlpha");

    public float getWhiteAlpha() { return whiteAlpha; }
    public void setWhiteAlpha(float value) { whiteAlpha = value; }
}
