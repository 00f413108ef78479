package yo.lib.gl.effects.eggHunt;

/** An egg hidden in a landscape. */
public class Egg {
    public final String landscapeId;
    /**
     * Set by EggHuntModel.find and cleared by restart.
     */
    public boolean found;

    public Egg(String landscapeId) {
        this.landscapeId = landscapeId;
    }
}
