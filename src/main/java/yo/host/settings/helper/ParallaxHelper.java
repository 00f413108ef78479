package yo.host.settings.helper;

import yo.lib.model.repository.Options;

/** Whether the landscape moves with the device (parallax). */
public class ParallaxHelper {
    public static boolean isParallaxEnabled() {
        // On until the user turns it off.
        return Options.getRead().getBoolean("parallax", true);
    }

    public static void setParallaxEnabled(boolean value) {
        Options.getWrite().putBoolean("parallax", value);
    }
}
