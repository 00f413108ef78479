package yo.lib.gl.ui;

import java.util.Locale;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.time.Moment;

/** The time of the shown moment at the location, "HH:mm". */
public class TimeIndicator extends Container {
    private final Moment moment;
    private final TextLabel label = new TextLabel(new FontStyle(32));

    public TimeIndicator(Moment moment) {
        this.moment = moment;
        addChild(label);
        update();
    }

    public TextLabel getLabel() { return label; }

    public void update() {
        long minutes = Math.floorMod(moment.getLocalTime(), 86400000L) / 60000;
        label.setText(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        setSize(label.getWidth(), label.getHeight());
    }
}
