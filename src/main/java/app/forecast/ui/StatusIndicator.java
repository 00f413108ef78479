/*
 * Shows a fixed, translated "Offline" label whose visibility follows the connection monitor. The
 * connection is checked once at construction and again on each change.
 */
package app.forecast.ui;

import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Container;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.network.connection.ConnectionMonitor;
import rs.lib.mp.text.font.FontStyle;

/** Says "Offline" in the info flow while the device has no connection. */
public class StatusIndicator extends Container {
    private final TextLabel label = new TextLabel(new FontStyle(14));
    private final EventListener<Object> connectionListener = e -> update();

    public StatusIndicator(AbstractStageScreen host) {
        label.setText(Translator.translate("Offline"));
        addChild(label);
        // The text never changes, so the size is set once here.
        setSize(label.getWidth(), label.getHeight());
        ConnectionMonitor.getOnChange().add(connectionListener);
        update();
    }

    private void update() {
        setVisible(!ConnectionMonitor.isConnected());
    }

    @Override
    protected void doDispose() {
        // Removing the listener keeps the global monitor from calling update on a disposed
        // indicator.
        ConnectionMonitor.getOnChange().remove(connectionListener);
        super.doDispose();
    }
}
