/*
 * Built once from the display density, which sizes the typeface that the theme is then built on.
 * Every scale getter returns that density. Style values are stored as plain objects and read back
 * through typed casts.
 */
package rs.lib.mp.ui.screen;

import java.util.HashMap;

import rs.lib.gl.ui.GlTheme;
import rs.lib.gl.ui.Keyboard;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.text.font.Typeface;

/**
 * The UI's scale (density, under each name the callers use), fonts, theme, style values ("color",
 * "alpha") and keyboard focus. onChange fires when a style value changes.
 */
public class UiManager {
    private final float density;
    private final Typeface typeface;
    private final GlTheme theme;
    private final Keyboard keyboard = new Keyboard();
    private final HashMap<String, Object> styleValues = new HashMap<>();
    private final Signal<Event> onChange = new Signal<>();

    public UiManager(float density) {
        this.density = density;
        typeface = new Typeface(density);
        theme = new GlTheme(typeface);
        // The defaults are boxed as an Integer and a Float; getColor and getAlpha read any Number,
        // so either type can be stored under either key.
        styleValues.put("color", 0xffffff);
        styleValues.put("alpha", 0.8f);
    }

    public float getDensity() { return density; }
    public float getDpiScale() { return density; }
    public float getDpScale() { return density; }
    public float getScale() { return density; }
    /**
     * This is the rounded density, never below 1: density 0.75 gives 1 and 2.6 gives 3.
     */
    public int getIntScale() { return Math.max(1, Math.round(density)); }

    public Typeface getTypeface() { return typeface; }
    public Typeface getFonts() { return typeface; }
    public Typeface getFontStyles() { return typeface; }
    public FontStyle getTextStyle() { return typeface.getDefault(); }
    public GlTheme getTheme() { return theme; }
    public Keyboard getKeyboard() { return keyboard; }
    public Signal<Event> getOnChange() { return onChange; }

    public Object getStyleValue(String key) {
        Object v = styleValues.get(key);
        // An unknown key throws with its name instead of returning null, so the typed getters
        // never unbox null.
        if (v == null) throw new IllegalArgumentException("No style value " + key);
        return v;
    }

    public void setStyleValue(String key, Object value) {
        // onChange fires on every call, even when the key already held an equal value.
        styleValues.put(key, value);
        onChange.dispatch(new Event("change"));
    }

    /**
     * A value that is not a Number makes these casts throw ClassCastException; a Float stored
     * under a color key is truncated by intValue.
     */
    public int getColor(String key) { return ((Number) getStyleValue(key)).intValue(); }
    public float getAlpha(String key) { return ((Number) getStyleValue(key)).floatValue(); }
    public float getFloat(String key) { return getAlpha(key); }
}
