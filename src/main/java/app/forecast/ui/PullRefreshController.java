/*
 * Drives a pull-to-refresh icon from the stage touch controller's vertical drags. Each move turns
 * the drag distance into dp for the icon's alpha, tint and rotation, and into px as an offset
 * below the base point set by onTouchMoved. When the drag ends, the offset returns to 0, and a
 * pull above 60 dp queues a tracked weather update on the main thread. Position changes made
 * outside a drag while the icon is not fully transparent animate y over 400. During that animation
 * a render listener derives the pull back from y, so the icon fades as it slides up. The view is
 * created lazily by getView, and the touch paths use it without a null check.
 */
package app.forecast.ui;

import app.landscape.touch.LandscapeTouchController;

import java.util.HashMap;

import kotlin.Unit;

import lib.core.Env;
import lib.core.Threads;
import lib.core.display.TouchEvent;

import rs.lib.animator.Animator;
import rs.lib.animator.AnimatorListenerAdapter;
import rs.lib.animator.ObjectAnimator;
import rs.lib.gl.ui.Control;
import rs.lib.mp.Analytics;
import rs.lib.mp.display.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.util.MathUtil;

public class PullRefreshController {
    private AbstractStageScreen screen;
    private ObjectAnimator animator;
    private PullIconView view;

    /**
     * Keeps the pull indicator in sync with the view's y while the view is animated.
     */
    private EventListener pullListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Skipped until the view has a y to measure from.
            if (Float.isNaN(PullRefreshController.this.view.getY())) {
                return;
            }

            // Example: a view 90 px below baseY at density 3 gives 30 dp; a view above baseY
            // clamps to 0.
            float diffPx = Math.max(0, PullRefreshController.this.view.getY() - baseY);
            float pull = diffPx / screen.getApp().getContext().getResources().getDisplayMetrics().density;
            updatePull(pull);
        }
    };

    private Animator.Listener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // The render listener is needed only while y animates, so it is dropped when the slide
            // ends.
            PullRefreshController.this.screen.getApp().getRenderer().getOnRender().remove(PullRefreshController.this.pullListener);
        }
    };

    private EventListener swipeStartListener = (EventListener<Event>) event -> Env.log("onVerticalSwipeStart()");

    private EventListener swipeEndListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Env.log("onVerticalSwipeEnd()");
            // reset the view position
            PullRefreshController.this.pullOffset = 0;
            PullRefreshController.this.updateViewPosition();

            // Compared in dp. pullDistance is the last value from a move; before any move it is
            // NaN, and NaN > 60 is false, so no refresh starts.
            int pullTreshold = 60;
            if (PullRefreshController.this.pullDistance > pullTreshold) {
                PullRefreshController.this.scheduleRefresh();
            }
        }
    };

    private EventListener swipeMoveListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            TouchEvent e = (TouchEvent) event;
            LandscapeTouchController controller = PullRefreshController.this.getTouchController();
            Point point = controller.getPressPoint();
            // Measured from the press point; an upward drag clamps to 0 instead of going negative.
            float diffPx = Math.max(0, e.getY() - point.getY());

            float density = PullRefreshController.this.screen.getApp().getContext().getResources().getDisplayMetrics().density;
            PullRefreshController.this.pullDistance = diffPx / density;
            updatePull(PullRefreshController.this.pullDistance);
            // The px value positions the view, while the dp value above drives the icon's look.
            PullRefreshController.this.pullOffset = diffPx;
            PullRefreshController.this.updateViewPosition();
        }
    };
    /**
     * NaN start values make the first updateViewPosition proceed, since NaN equals nothing.
     */
    private float currentY = Float.NaN;
    private float currentX = Float.NaN;
    private float baseX = Float.NaN;
    private float baseY = Float.NaN;

    /**
     * Currently pulled down distance in px.
     */
    private float pullOffset = Float.NaN;

    /**
     * Currently pulled down distance in dp.
     */
    private float pullDistance = Float.NaN;

    public PullRefreshController(AbstractStageScreen screen) {
        this.screen = screen;

        LandscapeTouchController controller = getTouchController();
        controller.onDragStart.add(this.swipeStartListener);
        controller.onMove.add(this.swipeMoveListener);
        controller.onDragEnd.add(this.swipeEndListener);
    }


    private void scheduleRefresh() {
        // Queued, so the refresh runs on the main thread after the current touch handling.
        Threads.get().main.queue(() -> requestRefresh());
    }

    private LandscapeTouchController getTouchController() {
        return this.screen.getApp().getRoot().screen.getStageTouchController();
    }

    private Unit requestRefresh() {
        // A refresh requested while the app shuts down is dropped, with no analytics event.
        if (this.screen.getApp().isDisposing()) return null;

        HashMap<String, String> map = new HashMap<>();
        map.put("name", "pull_update_weather");
        Analytics.track(Analytics.ACTION, map);
        screen.getApp().updateWeather();

        return null;
    }

    private void updateViewPosition() {
        float x = baseX;
        float y = this.baseY + this.pullOffset;
        if (currentX == x && this.currentY == y) {
            return;
        }

        currentX = x;
        currentY = y;
        // During a drag, or while the icon is invisible, the view jumps to x and y. Otherwise only
        // y is animated toward its target, with one animator and listener reused across calls.
        if (!this.getTouchController().isDragging() && this.view.getAlpha() != 0) {
            if (this.animator == null) {
                ObjectAnimator animator = ObjectAnimator.of(this.view, "y");
                animator.setDuration(400);
                this.animator = animator;
                this.animator.addListener(this.animatorListener);
            }
            ObjectAnimator animator = this.animator;
            animator.setTargetValue(y);

            if (animator.isRunning()) {
                animator.cancel();
            }

            animator.start();
            this.screen.getApp().getRenderer().getOnRender().add(this.pullListener);
        }
        else {
            this.view.setX(x);
            this.view.setY(y);
        }
    }

    public void dispose() {
        LandscapeTouchController controller = getTouchController();
        controller.onDragStart.removeListener(this.swipeStartListener);
        controller.onMove.removeListener(this.swipeMoveListener);
        controller.onDragEnd.removeListener(this.swipeEndListener);
        Animator animator = this.animator;
        if (animator != null) {
            animator.removeAllListeners();
            this.animator.cancel();
            this.animator = null;

            // The render listener is added only on the animation path, so it needs removing only
            // when an animator exists.
            Signal onRender = this.screen.getApp().getRenderer().getOnRender();
            if (onRender.has(pullListener)) {
                onRender.remove(pullListener);
            }
        }
    }

    /**
     * Maps pull from the 5–60 dp range onto view alpha 0–1 and icon tint 0–0.7, with the tint
     * forced to 1 above 60. Rotation is pull·π/60, which gives π at 60 dp.
     */
    protected void updatePull(float pull) {
        float alpha = MathUtil.map(pull, 5, 60f, 0, 1);
        this.view.setAlpha(alpha);
        float color = MathUtil.map(pull, 5, 60f, 0, 0.7f);
        if (pull > 60) {
            color = 1;
        }

        // The icon's final alpha is the tint times the UI manager's "alpha" value.
        alpha = this.view.getStage().getUiManager().getFloat("alpha");
        this.view.icon.setAlpha(color * alpha);
        this.view.setRotation((float)((double)pull * Math.PI / 60.0));
    }

    public Control getView() {
        if (this.view == null) {
            this.view = new PullIconView();
            this.view.init();
        }
        return this.view;
    }

    /**
     * Sets the point the icon hangs from; unchanged coordinates skip repositioning.
     */
    public void onTouchMoved(float x, float y) {
        if (this.baseX == x && this.baseY == y) {
            return;
        }
        this.baseX = x;
        this.baseY = y;
        this.updateViewPosition();
    }

}
