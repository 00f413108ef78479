/*
 * Formats the app's moment as a day-and-time label, refreshing on every moment change and hiding
 * itself while the moment is live. The listener is added in the constructor and removed only on
 * dispose.
 */
package app.forecast.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.mp.time.Moment;

/** The day and time the app shows, "Mon 13 Dec 14:00"; shown only while the moment is not live. */
public class MomentPanel extends Container {
    private final Moment moment;
    private final TextLabel label = new TextLabel(new FontStyle(14));
    private final EventListener<Event> momentListener = e -> update();

    public MomentPanel(AbstractStageScreen host) {
        moment = host.getApp().getAppModel().getMomentModel().moment;
        addChild(label);
        moment.onChange.add(momentListener);
        update();
    }

    public void setStyle(FontStyle style) {
        label.setFontStyle(style);
        update();
    }

    private void update() {
        setVisible(!moment.isLive());
        SimpleDateFormat f = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault());
        // The zone is fixed to UTC so the value from getLocalTime is printed as given, without the
        // device's offset added on top.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        label.setText(f.format(new Date(moment.getLocalTime())));
        // The width only grows, so the panel does not turn narrower as the text changes; the
        // height follows the label.
        setSize(Math.max(width, label.getWidth()), label.getHeight());
    }

    @Override
    protected void doDispose() {
        moment.onChange.remove(momentListener);
        super.doDispose();
    }
}
