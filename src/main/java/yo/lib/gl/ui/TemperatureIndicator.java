/*
 * Shows the weather's formatted temperature in a 40-size label with the description in a 14-size
 * label below it. update reads the weather again, then sizes the container to the wider visible
 * label and their summed height. It runs at construction and whenever expandable changes.
 */
package yo.lib.gl.ui;

import app.lib.model.weather.data.WeatherText;
import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.text.font.FontStyle;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * The temperature of the shown weather, "+12°" ("?" before any weather). Expandable, it also
 * shows the weather's description under it.
 */
public class TemperatureIndicator extends Container {
    private final MomentWeather weather;
    private final TextLabel label = new TextLabel(new FontStyle(40));
    private final TextLabel description = new TextLabel(new FontStyle(14));
    private boolean expandable = true;

    public TemperatureIndicator(MomentWeather weather) {
        this.weather = weather;
        addChild(label);
        addChild(description);
        update();
    }

    public void setExpandable(boolean value) {
        if (expandable == value) return;
        expandable = value;
        update();
    }

    public TextLabel getLabel() { return label; }

    public void update() {
        label.setText(WeatherText.formatTemperature(weather.getTemperature()));
        String d = weather.getDescription();
        description.setText(d == null ? "" : d);
        // A null description gets empty text and is hidden; a non-expandable indicator hides it
        // too.
        description.setVisible(expandable && d != null);
        description.setY(label.getHeight());
        // A hidden description adds neither width nor height; for example, a 60×48 temperature
        // label alone gives a 60×48 indicator.
        float w = Math.max(label.getWidth(), description.isVisible() ? description.getWidth() : 0);
        setSize(w, label.getHeight() + (description.isVisible() ? description.getHeight() : 0));
    }
}
