package yo.lib.gl.stage.landscape;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashMap;

import yo.host.Host;

/**
 * The landscapes the app knows, by id, and their stored state (trial counter and stamp, the
 * user's view per orientation), saved to the host's preferences by apply.
 */
public class LandscapeInfoCollection {
    private static final LinkedHashMap<String, LandscapeInfo> infos = new LinkedHashMap<>();
    private static final HashSet<LandscapeInfo> changed = new HashSet<>();

    public static void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
        SharedPreferences p = prefs();
        if (p == null) return;
        String key = info.getId();
        if (p.contains(key + ".trialDays")) info.setTrialDaysCounter(p.getInt(key + ".trialDays", 0));
        info.setTrialTimestamp(p.getLong(key + ".trialTime", info.getTrialTimestamp()));
        for (int o = 1; o <= 2; o++) {
            if (!p.contains(key + ".zoom" + o)) continue;
            LandscapeTransform t = new LandscapeTransform();
            t.panX = p.getFloat(key + ".panX" + o, 0);
            t.panY = p.getFloat(key + ".panY" + o, 0);
            t.zoom = p.getFloat(key + ".zoom" + o, 1);
            info.getOrientationInfo(o).transform = t;
        }
    }

    public static java.util.ArrayList<String> getIds() {
        return new java.util.ArrayList<>(infos.keySet());
    }

    public static LandscapeInfo get(String id) {
        return infos.get(id);
    }

    static void markChanged(LandscapeInfo info) {
        changed.add(info);
    }

    public static void apply() {
        SharedPreferences p = prefs();
        if (p == null) return;
        SharedPreferences.Editor e = p.edit();
        for (LandscapeInfo info : changed) {
            String key = info.getId();
            e.putInt(key + ".trialDays", info.getTrialDaysCounter());
            e.putLong(key + ".trialTime", info.getTrialTimestamp());
            for (int o = 1; o <= 2; o++) {
                LandscapeTransform t = info.getOrientationInfo(o).transform;
                if (t == null) {
                    e.remove(key + ".panX" + o).remove(key + ".panY" + o).remove(key + ".zoom" + o);
                } else {
                    e.putFloat(key + ".panX" + o, t.panX).putFloat(key + ".panY" + o, t.panY).putFloat(key + ".zoom" + o, t.zoom);
                }
            }
        }
        changed.clear();
        e.apply();
    }

    private static SharedPreferences prefs() {
        return Host.geti().getSharedPreferences("landscapes", 0);
    }
}
