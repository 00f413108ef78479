package app.common.assets;

import rs.lib.gl.texture.TextureAtlas;

/** The app's GL assets: the UI atlas of icons. */
public class Assets {
    private static Assets instance;
    public final TextureAtlas uiAtlas = new TextureAtlas(48);

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static Assets getInstance() {
        if (instance == null) instance = new Assets();
        return instance;
    }
}
