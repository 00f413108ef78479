package yo.lib.gl.effects.eggHunt;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The Easter egg hunt: eggs hidden across landscapes, which are found one by one. onChange fires
 * when the found eggs change, onEggFound with the egg, onEnabledChange when the hunt turns on or off.
 */
public class EggHuntModel {
    public final Signal<Event> onChange = new Signal<>();
    public final Signal<Event> onEggFound = new Signal<>();
    public final Signal<Event> onEnabledChange = new Signal<>();
    private final ArrayList<Egg> eggs = new ArrayList<>();
    private boolean enabled;

    public void setEggs(List<Egg> value) {
        eggs.clear();
        // The elements are copied; later changes to value don't reach the model.
        eggs.addAll(value);
        onChange.dispatch(new Event("change"));
    }

    /**
     * The live list, not a copy.
     */
    public List<Egg> getEggs() { return eggs; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean value) {
        // Events fire only on a real change.
        if (enabled == value) return;
        enabled = value;
        onEnabledChange.dispatch(new Event("enabledChange"));
    }

    public void find(Egg egg) {
        // An egg already found fires nothing, so each egg fires onEggFound once per round.
        if (egg.found) return;
        egg.found = true;
        // onEggFound comes before onChange.
        onEggFound.dispatch(new DataEvent(egg));
        onChange.dispatch(new Event("change"));
    }

    public int findMissingEggsCount() {
        int n = 0;
        for (Egg e : eggs) if (!e.found) n++;
        return n;
    }

    /** A missing egg of the landscape, else the first missing one, else null. */
    public Egg findNextMissingEgg(String landscapeId) {
        Egg first = null;
        for (Egg e : eggs) {
            if (e.found) continue;
            // An egg of the given landscape wins over missing eggs found earlier elsewhere.
            if (e.landscapeId.equals(landscapeId)) return e;
            if (first == null) first = e;
        }
        return first;
    }

    public void restart() {
        for (Egg e : eggs) e.found = false;
        // Fires onChange only, never onEggFound.
        onChange.dispatch(new Event("change"));
    }
}
