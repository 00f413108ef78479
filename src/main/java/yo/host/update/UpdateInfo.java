package yo.host.update;

/** A newer version of the app offered by the store, if any. */
public class UpdateInfo {
    private String version;

    public void setVersion(String value) { version = value; }
    /**
     * A null version means no update; setVersion(null) clears it.
     */
    public boolean hasUpdate() { return version != null; }
    public String getVersion() { return version; }
}
