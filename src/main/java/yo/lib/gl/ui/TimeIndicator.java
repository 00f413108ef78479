/*
 * Shows a moment's local time in one label. The constructor adds the label and calls update()
 * once, so later changes to the moment show only after another update() call.
 */
package yo.lib.gl.ui;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.time.DateTime;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.TimeFactory;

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
        label.setText(TimeFactory.getFormatter().format(DateTime.fromMillis(moment.getTimeMs(), moment.getTimeZone()), false, true));
        // Sizes the container to the label just set, so layout follows the text's width.
        setSize(label.getWidth(), label.getHeight());
    }
}
