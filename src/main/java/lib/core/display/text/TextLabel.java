/*
 * Text display object whose size is estimated from character counts, not from rendered glyphs.
 * Each setter that changes the text, font or max width measures again at once. The shadow and
 * textAlign are only stored here.
 */
package lib.core.display.text;

import rs.lib.gl.ui.DropShadow;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.text.font.FontStyle;

/**
 * A text display object. It is measured from its font size (half the size a character, 1.2 the
 * size a line) and wraps at its max width.
 */
public class TextLabel extends DisplayObject {
    public int textAlign;
    private FontStyle fontStyle;
    private String text = "";
    private float maxWidth = Float.NaN;
    private DropShadow shadow;

    public TextLabel(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
        measure();
    }

    public String getText() { return text; }

    public void setText(String value) {
        // Null becomes empty, so measure never sees null; empty text still measures one line high.
        text = value == null ? "" : value;
        measure();
    }

    public void setFontStyle(FontStyle value) {
        fontStyle = value;
        measure();
    }

    public FontStyle getFontStyle() { return fontStyle; }

    public void setMaxWidth(float value) {
        maxWidth = value;
        measure();
    }

    public void setShadow(DropShadow value) { shadow = value; }
    public DropShadow getShadow() { return shadow; }

    private void measure() {
        float size = fontStyle.size;
        int lines = 1;
        float w = 0;
        // The limit of -1 keeps trailing empty lines, so "a\n" counts as two lines.
        for (String line : text.split("\n", -1)) {
            float lw = line.length() * size * 0.5f;
            // A NaN or non-positive max width turns wrapping off.
            if (!Float.isNaN(maxWidth) && maxWidth > 0 && lw > maxWidth) {
                // At size 20 with max width 100, a 25-character line is 250 wide, so ceil(2.5) = 3
                // rows add 2 lines and the width is capped at 100.
                lines += (int) Math.ceil(lw / maxWidth) - 1;
                lw = maxWidth;
            }
            w = Math.max(w, lw);
        }
        lines += text.split("\n", -1).length - 1;
        width = w;
        // For that single line the height is 3 × 20 × 1.2 = 72.
        height = lines * size * 1.2f;
    }
}
