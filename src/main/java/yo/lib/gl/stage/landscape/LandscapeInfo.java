package yo.lib.gl.stage.landscape;

/**
 * What the app knows of a landscape: its manifest, whether it is premium or native, the premium
 * trial's days left and last stamp, and the user's view transform per orientation (1 landscape,
 * 2 portrait). apply() stores the changes.
 */
public class LandscapeInfo {
    public static class OrientationInfo {
        public LandscapeTransform transform;
    }

    private final String id;
    public final LandscapeManifest manifest;
    private final boolean premium;
    private final boolean nativeLandscape;
    private int trialDaysCounter;
    private long trialTimestamp;
    private final OrientationInfo[] orientations = {new OrientationInfo(), new OrientationInfo()};

    public LandscapeInfo(String id, LandscapeManifest manifest, boolean premium, boolean nativeLandscape, int trialDays) {
        this.id = id;
        this.manifest = manifest;
        this.premium = premium;
        this.nativeLandscape = nativeLandscape;
        this.trialDaysCounter = trialDays;
    }

    public String getId() { return id; }
    public LandscapeManifest getManifest() { return manifest; }
    public boolean isPremium() { return premium; }
    public boolean isNative() { return nativeLandscape; }
    public int getTrialDaysCounter() { return trialDaysCounter; }
    public void setTrialDaysCounter(int value) { trialDaysCounter = value; }
    public long getTrialTimestamp() { return trialTimestamp; }
    public void setTrialTimestamp(long value) { trialTimestamp = value; }

    public OrientationInfo getOrientationInfo(int orientation) {
        return orientations[orientation == 1 ? 0 : 1];
    }

    /** Marks every stored part changed, so apply writes all of it. */
    public void invalidateAll() {
        LandscapeInfoCollection.markChanged(this);
    }

    public void apply() {
        LandscapeInfoCollection.markChanged(this);
        LandscapeInfoCollection.apply();
    }
}
