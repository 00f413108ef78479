package rs.lib.gl.texture;

/** The loading of a sprite sheet; its tree once loaded (art is placeholders, so at once). */
public class SpriteTreeTask {
    public final SpriteTree spriteTree;

    public SpriteTreeTask(TextureAtlas atlas) {
        // The tree is ready as soon as the task is made.
        spriteTree = new SpriteTree(atlas);
    }

    public SpriteTree getSpriteTree() { return spriteTree; }
}
