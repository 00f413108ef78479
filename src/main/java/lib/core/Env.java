/*
 * Static HUD switches, all false until something sets them, plus log and error, which hand
 * messages to the common log under its default tag.
 */
package lib.core;

import common.core.Log;

/** The environment's switches for the HUD, and its log. */
public class Env {
    public static boolean liveButtonDisabled;
    public static boolean reportButtonDisabled;
    public static boolean reportButtonHidden;
    public static boolean isInfoFlowEnabled;
    public static boolean isCompactLayout;
    public static boolean isLargeTouch;

    public static void log(String msg) {
        Log.log(msg);
    }

    public static void error(String msg) {
        Log.error(msg);
    }
}
