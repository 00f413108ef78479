package app.data.landscape.filter;

import yo.lib.gl.stage.landscape.LandscapeInfoCollection;

/** Which landscapes this app can show: the ones it knows. */
public class LandscapeFilter {
    /**
     * True only for ids the landscape collection has info for.
     */
    public static boolean isSupported(String landscapeId) {
        return LandscapeInfoCollection.get(landscapeId) != null;
    }
}
