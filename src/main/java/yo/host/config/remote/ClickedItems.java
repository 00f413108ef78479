package yo.host.config.remote;

import yo.lib.model.repository.Options;

/** Items (buttons, offered versions) the user has clicked, remembered by key. */
public class ClickedItems {
    public static boolean isClicked(String key) {
        // Keys are prefixed with "clicked."; an item that was never clicked reads false.
        return Options.getRead().getBoolean("clicked." + key, false);
    }

    public static void markClicked(String key) {
        Options.getWrite().putBoolean("clicked." + key, true);
        Options.getWrite().apply();
    }
}
