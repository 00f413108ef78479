/*
 * Holds the overlay widgets in a flow layout and shows only the active ones. doInit creates the
 * three widgets. start() starts each one, subscribes to its onActiveChange and adds the active
 * ones as children; later events add or remove a widget as its isActive changes. setOrientation
 * aligns the container on the screen through layoutHelper, and doDispose unsubscribes from and
 * disposes the widgets.
 */
package q.b.widgets;

import java.util.ArrayList;

import app.main.MainApp;
import app.forecast.ui.AbstractStageScreen;

import rs.lib.gl.ui.AlignmentHelper;
import rs.lib.gl.ui.DisplayUtil;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.gl.ui.layout.FlowLayout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class WidgetContainer extends LayoutContainer {
    private EventListener widgetListener = (EventListener<Event>) e -> onWidgetActiveChange(e);
    private ArrayList<Widget> widgets = new ArrayList<>();
    private AlignmentHelper layoutHelper;
    private final MainApp host;

    private static FlowLayout createLayout() {
        return new FlowLayout();
    }

    public WidgetContainer(MainApp host) {
        super(createLayout());
        this.host = host;
        layoutHelper = new AlignmentHelper(this);
    }

    private void onWidgetActiveChange(Event e) {
        Widget widget = ((WidgetEvent)e).item;
        // Adds or removes the widget to match isActive, whichever way it changed.
        DisplayUtil.addOrRemoveChild(WidgetContainer.this, widget, widget.isActive());
    }

    @Override
    protected void doDispose() {
        int n = widgets.size();
        for(int i = 0; i < n; i++) {
            Widget widget = widgets.get(i);
            widget.onActiveChange.remove(this.widgetListener);
            // Widgets that are already disposed are only unsubscribed.
            if (!widget.isDisposed()) {
                widget.dispose();
            }
        }
        widgets.clear();
        widgets = null;
        // The helper is stopped and dropped only when it is running; otherwise it is kept.
        if (layoutHelper != null && layoutHelper.isRunning()) {
            layoutHelper.stop();
            layoutHelper = null;
        }
        super.doDispose();
    }

    @Override
    protected void doInit() {
        super.doInit();
        this.widgets.add(new ChristmasCountdownWidget(host));
        this.widgets.add(new EggHuntWidget(host));
        this.widgets.add(new InfoWidget(host));
    }

    public void setOrientation(boolean landscape) {
        AbstractStageScreen screen = this.host.getScreenController().screen;
        this.setX(0);
        this.layoutHelper.setScreen(screen);
        // Alignment is 1 in landscape and 2 otherwise; the helper is restarted on each call.
        this.layoutHelper.setAlign(landscape ? 1 : 2);
        this.layoutHelper.start();
    }

    /**
     * Needs doInit to have filled the list first. Each widget is started before its listener is
     * added, so a change dispatched during start is missed by the listener and handled by the
     * isActive check that follows.
     */
    public void start() {
        int n = widgets.size();
        for(int i = 0; i < n; i++) {
            Widget widget = widgets.get(i);
            widget.start();
            widget.onActiveChange.add(this.widgetListener);
            if (widget.isActive()) {
                this.addChild(widget);
            }
        }
    }
}
