package lib.core.display;

import rs.lib.gl.texture.Texture;
import rs.lib.mp.display.DisplayObject;

/** A display object showing one texture; its size is the texture's times its scale. */
public class Sprite extends DisplayObject {
    private final Texture texture;

    public Sprite(Texture texture) {
        this.texture = texture;
        // The size is taken once, from the texture, which never changes afterwards.
        width = texture.width;
        height = texture.height;
    }

    public Texture getTexture() {
        return texture;
    }
}
