package yo.host.options.inspector;

import yo.lib.model.repository.Options;

/** Whether the weather inspector (the folder of details) is shown. */
public class InspectorOptions {
    public static boolean isVisible() {
        // Shown by default until the user hides it.
        return Options.getRead().getBoolean("inspector.visible", true);
    }

    public static void setVisible(boolean value) {
        Options.getWrite().putBoolean("inspector.visible", value);
    }
}
