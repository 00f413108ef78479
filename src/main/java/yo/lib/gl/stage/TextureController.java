package yo.lib.gl.stage;

import rs.lib.gl.texture.SpriteTreeTask;
import rs.lib.gl.texture.TextureAtlas;

/** The stage's textures: the share sprite sheet (hearts and sparks). */
public class TextureController {
    /**
     * One task per controller, made together with the controller.
     */
    public final SpriteTreeTask landscapeShareTask = new SpriteTreeTask(new TextureAtlas(40));
}
