package yo.host.data;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.host.license.LicenseManager;

/** How many forecast days the edition shows: limited to FREE_DAYS unless the full version is on. */
public class LimitsModel {
    public static final int FREE_DAYS = 3;
    public final Signal<Event> onChange = new Signal<>();
    private final LicenseManager license;

    public LimitsModel(LicenseManager license) {
        this.license = license;
    }

    public boolean isLimited() { return !license.isFullVersion(); }
    /**
     * Returns FREE_DAYS (3) in every case; isLimited says whether the limit applies.
     */
    public int getDayCount() { return FREE_DAYS; }
}
