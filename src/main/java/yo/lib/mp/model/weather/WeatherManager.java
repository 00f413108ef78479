package yo.lib.mp.model.weather;

import app.lib.model.weather.data.WeatherLoadTask;
import app.lib.model.weather.data.WeatherRequest;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.location.WeatherLocation;

/** Updates a location's weather: one task loading the current weather and the forecast. */
public class WeatherManager {
    public Task update(WeatherLocation location, boolean manual) {
        Task task = new Task() {
            private int pending;

            @Override
            protected void doStart() {
                pending = children.size();
                for (Object child : children) {
                    ((WeatherLoadTask) child).load(() -> {
                        if (--pending == 0) done();
                    });
                }
            }
        };
        task.children.add(new WeatherLoadTask(location, new WeatherRequest("current", manual)));
        task.children.add(new WeatherLoadTask(location, new WeatherRequest("forecast", manual)));
        location.weather.launch(task);
        return task;
    }
}
