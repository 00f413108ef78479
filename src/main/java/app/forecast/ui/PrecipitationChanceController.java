/*
 * Owns a label that it shows or hides on each moment model change, and the caller places the view.
 * dispose must be called to detach the listener from the model.
 */
package app.forecast.ui;

import java.util.Locale;

import app.main.MainApp;
import lib.core.display.text.TextLabel;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.text.font.FontStyle;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.mp.model.weather.WeatherRecord;

/** Shows the forecast's chance of precipitation ("30%") while the moment is not live. */
public class PrecipitationChanceController {
    private final MomentModel momentModel;
    private final TextLabel view = new TextLabel(new FontStyle(14));
    private final EventListener<Event> modelListener = e -> update();

    public PrecipitationChanceController(MainApp app) {
        momentModel = app.getAppModel().getMomentModel();
        momentModel.onChange.add(modelListener);
        update();
    }

    public TextLabel getView() { return view; }

    public void update() {
        WeatherRecord forecast = momentModel.getWeather().getForecast();
        float chance = forecast.precipitationChance;
        // The label is hidden while the moment is live, before the forecast has loaded, or when no
        // chance is known (NaN).
        boolean shown = !momentModel.moment.isLive() && forecast.isLoaded() && !Float.isNaN(chance);
        view.setVisible(shown);
        // Locale.US keeps the digits ASCII; 0.297 becomes 29.7, which rounds to "30%". While
        // hidden, the text keeps its last value.
        if (shown) view.setText(String.format(Locale.US, "%d%%", Math.round(chance * 100)));
    }

    public void dispose() {
        momentModel.onChange.remove(modelListener);
    }
}
