/*
 * Hands out the typeface's default and small font styles; Button takes the small one for its hint.
 */
package rs.lib.gl.ui;

import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.text.font.Typeface;

/** The UI theme: the font styles controls take. */
public class GlTheme {
    private final Typeface typeface;

    public GlTheme(Typeface typeface) {
        this.typeface = typeface;
    }

    public FontStyle getDefaultStyle() { return typeface.getDefault(); }
    public FontStyle getSmallFontStyle() { return typeface.getSmallFontStyle(); }
}
