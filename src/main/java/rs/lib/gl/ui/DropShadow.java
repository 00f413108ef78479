package rs.lib.gl.ui;

/** A text shadow: colour, alpha and offset. */
public class DropShadow {
    public final int color;
    public final float alpha;
    /**
     * The offsets may change after construction; the colour and alpha may not.
     */
    public float distanceX;
    public float distanceY;

    public DropShadow(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }
}
