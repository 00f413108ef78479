/*
 * Pairs a LandscapeInfo with a view and starts that view from the info's saved transform for
 * orientation 1, if there is one. Resizes are recorded without calling the container's own
 * setSize.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.Container;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** A landscape on the stage: its info and view; onResize fires when its size changes. */
public class Landscape extends Container {
    public final LandscapeInfo info;
    public final LandscapeView view = new LandscapeView();
    public final Signal<Event> onResize = new Signal<>();

    public Landscape(LandscapeInfo info) {
        this.info = info;
        view.defaultTransform = new LandscapeTransform();
        // The transform is applied at once, with 0 seconds. A null transform leaves the view at
        // its start.
        LandscapeTransform saved = info.getOrientationInfo(1).transform;
        if (saved != null) view.animateTransform(saved, 0);
    }

    public LandscapeView getView() { return view; }
    public LandscapeInfo getInfo() { return info; }

    @Override
    public void setSize(float w, float h) {
        // An unchanged size returns before dispatch, so repeated setSize calls from the stage
        // cause no resize events.
        if (width == w && height == h) return;
        width = w;
        height = h;
        onResize.dispatch(new Event("resize"));
    }
}
