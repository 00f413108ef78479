/*
 * Keeps LandscapeInfo objects by id in insertion order and saves part of their state in a private
 * preferences file named "landscapes". Keys are the id joined with a field name and, for views,
 * the orientation number. LandscapeInfo marks itself changed in invalidateAll and apply, and apply
 * here writes every marked info and then empties the set.
 */
package yo.lib.gl.stage.landscape

import android.content.Context
import yo.host.Host

/**
 * The landscapes the app knows, by id, and their stored state (trial counter and stamp, the user's
 * view per orientation): [put] reads it back from the host's preferences, [apply] saves the changed.
 */
object LandscapeInfoCollection {
    private val infos = LinkedHashMap<String, LandscapeInfo>()
    private val changed = HashSet<LandscapeInfo>()

    private val store
        get() = Host.geti().getSharedPreferences("landscapes", Context.MODE_PRIVATE)

    @JvmStatic
    fun get(id: String): LandscapeInfo? = infos[id]

    @JvmStatic
    fun getIds(): ArrayList<String> = ArrayList(infos.keys)

    @JvmStatic
    fun put(info: LandscapeInfo) {
        // A second put with the same id replaces the held object, and the stored values are loaded
        // into the new one.
        infos[info.id] = info
        val p = store
        val key = info.id
        // Without a stored trial count, the info keeps its own value; the stamp falls back to the
        // info's current value the same way.
        if (p.contains("$key.trialDays")) info.trialDaysCounter = p.getInt("$key.trialDays", 0)
        info.trialTimestamp = p.getLong("$key.trialTime", info.trialTimestamp)
        for (o in 1..2) {
            // The zoom key alone decides whether an orientation was saved; a missing pan key then
            // reads as 0.
            if (!p.contains("$key.zoom$o")) continue
            info.getOrientationInfo(o).transform = LandscapeTransform().apply {
                panX = p.getFloat("$key.panX$o", 0f)
                panY = p.getFloat("$key.panY$o", 0f)
                zoom = p.getFloat("$key.zoom$o", 1f)
            }
        }
    }

    internal fun markChanged(info: LandscapeInfo) {
        changed.add(info)
    }

    @JvmStatic
    fun apply() {
        val e = store.edit()
        for (info in changed) {
            val key = info.id
            e.putInt("$key.trialDays", info.trialDaysCounter).putLong("$key.trialTime", info.trialTimestamp)
            for (o in 1..2) {
                val t = info.getOrientationInfo(o).transform
                if (t == null) {
                    // A null transform deletes its three keys, so a reset view is not read back by
                    // put.
                    e.remove("$key.panX$o").remove("$key.panY$o").remove("$key.zoom$o")
                } else {
                    e.putFloat("$key.panX$o", t.panX).putFloat("$key.panY$o", t.panY).putFloat("$key.zoom$o", t.zoom)
                }
            }
        }
        changed.clear()
        // Editor.apply writes in the background; the changed set is already empty by the time it
        // runs.
        e.apply()
    }
}
