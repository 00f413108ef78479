/*
 * Static device profile that init fills from the context's configuration and display metrics.
 * Before init the fields keep phone defaults: density 1, 160 dpi and a slop of 8. A tablet has a
 * smallest width of at least 600 dp, and neither a tablet nor a TV counts as a phone.
 */
package lib.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/** What kind of device runs the app: read from its configuration by init. */
public class Device {
    public static boolean isTv;
    public static boolean isTablet;
    public static boolean isPhone = true;
    public static boolean isLargeScreen;
    public static boolean isDesktop;
    public static float density = 1;
    /** Pixels per inch. */
    public static float dpi = 160;
    public static int touchSlop = 8;

    public static void init(Context context) {
        Configuration c = context.getResources().getConfiguration();
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        density = m.density;
        // xdpi is the physical horizontal density; when it reports 0 the density bucket is used
        // instead.
        dpi = m.xdpi > 0 ? m.xdpi : m.densityDpi;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        isTv = (c.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        isTablet = c.smallestScreenWidthDp >= 600;
        isLargeScreen = isTablet;
        isPhone = !isTablet && !isTv;
    }
}
