package yo.lib.model.location.moment;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Moment;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * The app's moment at its location (in the location's time zone, after a change of the location too):
 * the moment, its local day and the weather for it. onChange
 * carries a MomentModelDelta in a DeltaEvent.
 */
public class MomentModel {
    public final Moment moment = new Moment();
    public final MomentDay day = new MomentDay();
    public final Signal<Event> onChange = new Signal<>();
    public final WeatherLocation location;
    private final MomentWeather weather;

    public MomentModel(WeatherLocation location) {
        this.location = location;
        weather = new MomentWeather(location.weather, moment);
        // The moment takes the location's zone before the first day update, so that day is local.
        moment.setTimeZone(location.getTimeZoneOffset());
        // No one can listen to the new day yet, so this first change reaches no listener.
        day.update(moment.getLocalTime());
        moment.onChange.add((EventListener<Event>) e -> {
            // The day is updated before the delta goes out, so listeners see the new date.
            day.update(moment.getLocalTime());
            MomentModelDelta delta = new MomentModelDelta();
            // Any change of the moment marks everything changed.
            delta.all = true;
            onChange.dispatch(new DeltaEvent(delta));
        });
        // A location change only moves the moment's time zone.
        location.onChange.add((EventListener<Event>) e -> moment.setTimeZone(location.getTimeZoneOffset()));
        location.weather.onChange.add((EventListener<Event>) e -> {
            MomentModelDelta delta = new MomentModelDelta();
            // A weather change alone leaves the moment and the day as they are.
            delta.weather = true;
            onChange.dispatch(new DeltaEvent(delta));
        });
    }

    public Moment getMoment() { return moment; }
    public WeatherLocation getLocation() { return location; }
    public MomentWeather getWeather() { return weather; }
}
