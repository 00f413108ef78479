package yo.host.config;

import platform.model.server.api.config.ServerConfig;

/** Where the app is sold: the Google Play page and the store site (on the app's server). */
public class StoreLinks {
    public static String getGooglePlayUrl() {
        return "https://play.google.com/store/apps/details?id=yo.app";
    }

    public static String getStoreSiteUrl() {
        // serverUrl must end with a slash, since "store/" is appended to it directly.
        return ServerConfig.serverUrl + "store/";
    }
}
