package yo.host.data.prefs;

import rs.lib.mp.time.TimeUtil;
import yo.lib.model.repository.Options;

/**
 * What the user has seen of the HUD guides: the swipe panel (open now, opened and closed), the
 * landscape list (when last opened), the info flow.
 */
public class GuidePrefs {
    public static boolean isInfoFlowVisible() {
        return Options.getRead().getBoolean("guide.infoFlowVisible", false);
    }

    public static boolean isPanelOpen() {
        return Options.getRead().getBoolean("guide.panelOpen", false);
    }

    public static void setPanelOpen(boolean value) {
        Options.getWrite().putBoolean("guide.panelOpen", value);
    }

    public static void onPanelOpened() {
        Options.getWrite().putBoolean("guide.panelOpened", true);
    }

    /** The guide is done once the panel has been opened and closed again. */
    public static void onPanelClosed() {
        // A close with no open before it leaves the guide not done.
        if (Options.getRead().getBoolean("guide.panelOpened", false)) Options.getWrite().putBoolean("guide.done", true);
    }

    public static boolean isGuideDone() {
        return Options.getRead().getBoolean("guide.done", false);
    }

    public static long getOpenTime() {
        // TimeUtil.NaN marks a list that was never opened, which isOpened checks for.
        return Options.getRead().getLong("guide.landscapesOpenTime", TimeUtil.NaN);
    }

    public static boolean isOpened() {
        return getOpenTime() != TimeUtil.NaN;
    }

    public static void markOpened() {
        // Records the current time, so isOpened turns true from now on.
        Options.getWrite().putLong("guide.landscapesOpenTime", TimeUtil.getNow());
    }
}
