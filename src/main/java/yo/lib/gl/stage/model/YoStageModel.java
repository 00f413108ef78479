package yo.lib.gl.stage.model;

import core.lib.time.Ticker;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.model.location.moment.MomentModel;

/**
 * The scene's model: the moment shown, its light, the frame ticker, the egg hunt. onChange carries
 * a YoStageModelDelta in a DataEvent; a moment change changes the light.
 */
public class YoStageModel {
    public String name;
    public String clipDir;
    public int appRole;
    public final MomentModel momentModel;
    public final LightModel light;
    public final Ticker ticker = new Ticker();
    public final EggHuntModel eggHuntModel = new EggHuntModel();
    public final Signal<Event> onChange = new Signal<>();

    public YoStageModel(MomentModel momentModel) {
        this.momentModel = momentModel;
        // The light reads the same moment the model shows.
        light = new LightModel(momentModel.moment);
        // Every moment change reports the light as changed; listeners read the delta from the
        // DataEvent.
        momentModel.moment.onChange.add((EventListener<Event>) e -> {
            YoStageModelDelta delta = new YoStageModelDelta();
            delta.light = true;
            onChange.dispatch(new DataEvent(delta));
        });
    }

    public Ticker getTicker() { return ticker; }

    /** Whether seasonal fun (egg hunt and the like) is on. */
    public boolean haveFun() { return true; }
}
