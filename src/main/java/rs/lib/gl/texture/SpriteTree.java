package rs.lib.gl.texture;

import lib.core.display.Sprite;
import rs.lib.mp.display.DisplayObject;

/** Named symbols of a loaded sprite sheet; each symbol comes as a new sprite of its texture. */
public class SpriteTree {
    private final TextureAtlas atlas;

    public SpriteTree(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public DisplayObject createSymbol(String name) {
        // Every call makes a new sprite, so sprites are never shared; their texture is.
        return new Sprite(atlas.getTexture(name));
    }

    public DisplayObject findSprite(String name) {
        return createSymbol(name);
    }
}
