package rs.lib.mp.text.font;

/** A font size for text labels; text is measured from it. */
public class FontStyle {
    /**
     * In pixels. Typeface scales it by the screen density.
     */
    public final float size;

    public FontStyle(float size) {
        this.size = size;
    }
}
