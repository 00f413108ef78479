package yo.host.config.edition;

import android.content.pm.PackageManager;

import yo.host.Host;

/** The app's editions: whether the free one is installed beside this one. */
public class Edition {
    public static final String FREE_PACKAGE = "yo.app.free";

    public static boolean isFreeEditionInstalled() {
        try {
            // Flags 0 asks for no extra info; all that matters is whether the package is found.
            Host.geti().getPackageManager().getPackageInfo(FREE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
