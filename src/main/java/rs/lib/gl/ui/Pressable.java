package rs.lib.gl.ui;

/** A skin that shows a pressed state. */
public interface Pressable {
    /**
     * ButtonSkin ignores a repeated value.
     */
    void setPressed(boolean value);
}
