package yo.host.config;

/** How this build is distributed: updates come from the store, so offering them is allowed. */
public class HostConfig {
    /**
     * Always true, so update offers are never blocked here.
     */
    public static boolean isUpdateAllowed() {
        return true;
    }
}
