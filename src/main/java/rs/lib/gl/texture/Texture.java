package rs.lib.gl.texture;

/** A named image region of an atlas, with its size in pixels. */
public class Texture {
    public final String name;
    public final float width;
    public final float height;

    /**
     * All fields are final, so a texture never changes after construction.
     */
    public Texture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
