package rs.lib.gl.texture;

import java.util.HashMap;

import lib.core.display.Sprite;

/**
 * An atlas of named textures. The art is not shipped: each name gets a plain square placeholder
 * of the atlas's cell size, made once and shared.
 */
public class TextureAtlas {
    private final HashMap<String, Texture> textures = new HashMap<>();
    private final float cellSize;

    public TextureAtlas(float cellSize) {
        this.cellSize = cellSize;
    }

    public Texture getTexture(String name) {
        Texture t = textures.get(name);
        // The first request for a name makes a square of cellSize, and later requests return that
        // same instance. The map grows with every new name.
        if (t == null) {
            t = new Texture(name, cellSize, cellSize);
            textures.put(name, t);
        }
        return t;
    }

    public Texture getImage(String name) {
        return getTexture(name);
    }

    public Sprite createSprite(String name) {
        return new Sprite(getTexture(name));
    }
}
