package yo.host.settings.helper;

import java.util.ArrayList;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.repository.Options;

/**
 * Stores the egg hunt: prepare hides 15 eggs in turn over the known landscapes and restores which
 * were found; finish writes that back.
 */
public class EggHuntHelper {
    private static final int EGG_COUNT = 15;

    public static void prepare(EggHuntModel model) {
        ArrayList<Egg> eggs = new ArrayList<>();
        ArrayList<String> ids = LandscapeInfoCollection.getIds();
        // With no landscapes no egg is made. With fewer than 15 landscapes the ids repeat; for
        // example, with 4 ids egg 14 lands on id 2.
        for (int i = 0; i < EGG_COUNT && !ids.isEmpty(); i++) {
            Egg egg = new Egg(ids.get(i % ids.size()));
            // Found flags are stored by egg index, not by landscape.
            egg.found = Options.getRead().getBoolean("eggHunt.found" + i, false);
            eggs.add(egg);
        }
        model.setEggs(eggs);
    }

    public static void finish(EggHuntModel model) {
        for (int i = 0; i < model.getEggs().size(); i++) {
            Options.getWrite().putBoolean("eggHunt.found" + i, model.getEggs().get(i).found);
        }
    }
}
