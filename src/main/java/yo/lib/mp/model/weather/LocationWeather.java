package yo.lib.mp.model.weather;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.RsError;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;

/**
 * The weather of a location: the current record and the forecast, a record per day. Each load runs
 * as a task, announced on onTaskLaunch; onChange fires when a record changes.
 */
public class LocationWeather {
    public final WeatherRecord current = new WeatherRecord("current");
    public final List<WeatherRecord> forecast = new ArrayList<>();
    public final Signal<Event> onChange = new Signal<>();
    private final Signal<Event> onTaskLaunch = new Signal<>();

    public Signal<Event> getOnTaskLaunch() { return onTaskLaunch; }

    public void launch(Task task) {
        // Announced before start, so listeners see the task from its start.
        onTaskLaunch.dispatch(new DeltaEvent(task));
        task.start();
    }

    /** Stores a loaded record, good for ttlMs, or the error of a failed load. */
    public void setRecord(WeatherRecord r, float temperature, String description, float precipitationChance, long time, long ttlMs, RsError error) {
        // The error is always overwritten: null on success.
        r.error = error;
        // A failed load keeps the last good values and the loaded flag.
        if (error == null) {
            r.loaded = true;
            r.temperature = temperature;
            r.description = description;
            r.precipitationChance = precipitationChance;
            r.time = time;
            // Expiry counts from when the record is stored, not from its time: a ttl of 600000
            // expires ten minutes after storing.
            r.expiresAt = System.currentTimeMillis() + ttlMs;
        }
        onChange.dispatch(new Event("change"));
    }

    /** Holds a loaded forecast, its records stored by setRecord, in place of the one before. */
    public void setForecast(List<WeatherRecord> days) {
        forecast.clear();
        // The records are copied into the held list, so later changes to days do not reach it.
        forecast.addAll(days);
        onChange.dispatch(new Event("change"));
    }

    /** Drops every record, as for a location not loaded yet. */
    public void clear() {
        current.loaded = false;
        current.error = null;
        // NaN stands for no value.
        current.temperature = Float.NaN;
        current.description = null;
        current.precipitationChance = Float.NaN;
        // setForecast fires onChange once for the whole clear.
        setForecast(new ArrayList<>());
    }
}
