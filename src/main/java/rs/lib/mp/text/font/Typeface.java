/*
 * Builds two font sizes scaled by screen density, 16 and 12 per unit of density; with density 2
 * the default style is 32 and the small one 24.
 */
package rs.lib.mp.text.font;

/** The UI's font family: its default and small font styles. */
public class Typeface {
    private final FontStyle defaultStyle;
    private final FontStyle smallStyle;

    public Typeface(float density) {
        defaultStyle = new FontStyle(16 * density);
        smallStyle = new FontStyle(12 * density);
    }

    public FontStyle getFontStyle() { return defaultStyle; }
    public FontStyle getDefaultFont() { return defaultStyle; }
    public FontStyle getDefault() { return defaultStyle; }
    public FontStyle getSmallFontStyle() { return smallStyle; }
}
