/*
 * Builds a "LIVE" button inside a horizontal layout container and slides the container's x to show
 * or hide it. The button is shown when the current moment is not live, the time controller is not
 * animating, the display mode is not 2 and Env.liveButtonDisabled is off. Moment changes and
 * refreshNow both call updateVisibility, which records the result in liveVisible and animates to
 * focusedX when shown or unfocusedX when hidden. On TV the animator listener makes the button
 * visible when a slide starts and applies liveVisible when it ends. Locale changes relabel the
 * button on the screen's thread, and dispose detaches the listeners.
 */
package app.forecast.ui;

import app.main.model.AppModel;

import kotlin.Unit;

import lib.core.Device;
import lib.core.Env;
import lib.core.Threads;

import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Control;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.gl.ui.layout.HorizontalLayout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;

public class LiveButtonController {
    private Button button;
    private ObjectAnimator xAnimator;
    private LayoutContainer container;
    private AbstractStageScreen screen;
    /**
     * When set, the next state change in updateVisibility is recorded but not animated; refreshNow
     * sets it and updateVisibility clears it on first use.
     */
    private boolean suppressNextToggle;

    private EventListener momentListener = (EventListener<Event>) e -> onMomentChanged(e);

    /**
     * Relabels through the screen's thread controller rather than on whatever thread fires the
     * locale event.
     */
    private final EventListener refreshListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            screen.getThreadController().post(()-> {
                refreshText();
                return null;
            });
        }
    };

    /**
     * Attached only when the x animator is first created, so the first placement in animateToX,
     * which does not start the animator, never reaches it.
     */
    Animator.Listener animatorListener = new Animator.Listener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (Device.isTv) {
                button.setVisible(liveVisible);
            }
            container.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (Device.isTv) {
                button.setVisible(true);
            }
            container.invalidate();
        }
    };
    /**
     * Last result of updateVisibility; setFocusedX and setUnfocusedX use it to decide whether a
     * new x should move the container now.
     */
    private boolean liveVisible;

    public LiveButtonController(AbstractStageScreen screen) {
        this.screen = screen;
        AppModel context = screen.getApp().getModel();
        int scale = screen.getStage().getUiManager().getIntScale();
        HorizontalLayout layoutData = new HorizontalLayout();
        layoutData.setAlign(2);
        // The gap is scaled by the UI integer scale, for example 8 px at scale 2.
        layoutData.setGap(4 * scale);
        LayoutContainer container = new LayoutContainer(layoutData);
        Button button = new Button();
        // On TV the button starts hidden and becomes visible only through the animator listener.
        if (Device.isTv) {
            button.setVisible(false);
        }
        button.name = "yo-live-button";
        button.compact = true;
        button.init();
        button.setHudReadConflict(screen.getHudReadConflict());
        button.onAction.add(this.actionListener);
        button.getLabel().setText(Translator.get("LIVE"));
        container.addChild(button);
        this.button = button;
        context.getMomentModel().moment.onChange.add(this.momentListener);
        // The locale listener is added by a main-thread post, and dispose removes it by the same
        // kind of post, so both run in order on that thread.
        Threads.get().main.post(() -> addRefreshListener());
        this.container = container;
    }

    private Unit removeRefreshListener() {
        Translator.onLocaleChange.remove(this.refreshListener);
        return null;
    }

    private Unit addRefreshListener() {
        Translator.onLocaleChange.add(this.refreshListener);
        return null;
    }

    private void onMomentChanged(Event e) {
        updateVisibility();
    }

    /**
     * currentX starts as NaN and NaN never equals a number, so the first call always proceeds.
     * That first call creates the animator and sets x directly with no slide. Later calls
     * retarget, cancel a running slide and restart it toward the new x.
     */
    private void animateToX(float x) {
        if (this.currentX == x) {
            return;
        }
        this.currentX = x;
        ObjectAnimator animator = this.xAnimator;
        if (animator == null) {
            animator = ObjectAnimator.of(this.container, "x");
            animator.setDuration(500);
            this.xAnimator = animator;
            this.container.setX(x);
            this.xAnimator.addListener(this.animatorListener);
        }
        else {
            animator.setTargetValue(x);
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    private void refreshText() {
        this.button().getLabel().setText(Translator.get("LIVE"));
        this.button().invalidate();
    }

    /**
     * Dropping the animator's listeners keeps a slide that is still in progress from changing the
     * button's visibility or invalidating the container after disposal.
     */
    public void dispose() {
        Threads.get().main.post(() -> removeRefreshListener());
        this.button.onAction.removeListener(this.actionListener);
        this.screen.getApp().getModel().getMomentModel().moment.onChange.remove(this.momentListener);
        Animator animator = this.xAnimator;
        if (animator != null) {
            animator.removeAllListeners();
        }
    }

    public Control getView() {
        return container;
    }

    public Button button() {
        return this.button;
    }

    /**
     * Brings liveVisible up to date without animating; the container keeps its current x.
     */
    public void refreshNow() {
        this.suppressNextToggle = true;
        updateVisibility();
    }

    /**
     * Stores the x used while hidden and moves the container only when it is hidden now; when
     * shown, the value waits for the next hide.
     */
    public void setUnfocusedX(int x) {
        if (this.unfocusedX == x) {
            return;
        }
        this.unfocusedX = x;
        if (this.liveVisible) {
            return;
        }
        this.animateToX(x);
    }

    public void setFocusedX(int x) {
        if (this.focusedX == x) {
            return;
        }
        this.focusedX = x;
        if (!this.liveVisible) {
            return;
        }
        animateToX(x);
    }

    /**
     * Cancels any stage touch gesture and resets the time controller; on TV, focus moves to the
     * HUD's default focus so it does not stay on this button.
     */
    private EventListener actionListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            screen.getApp().getRoot().screen.getStageTouchController().cancel();
            screen.getApp().getTimeController().reset();

            if (Device.isTv && button.isFocused()) {
                screen.getHud().getDefaultFocus().setFocused(true);
            }
        }
    };

    private int focusedX = 0;

    private int unfocusedX = 0;
    private float currentX = Float.NaN;

    /**
     * Recomputes visibility, and both invalidates the screen and slides the container only when
     * the result changes from liveVisible.
     */
    public void updateVisibility() {
        if (this.button == null) {
            this.screen.invalidate();
            return;
        }
        // Example: a moment that is not live, no time animation, display mode 0 and the flag off
        // gives true; display mode 2 alone makes it false.
        boolean isVisible = !this.screen.getApp().getModel().getMomentModel().moment.isLive() && !this.screen.getApp().getTimeController().isAnimating() && this.screen.getDisplayMode() != 2 && !Env.liveButtonDisabled;
        if (this.liveVisible == isVisible) {
            return;
        }
        this.liveVisible = isVisible;
        this.screen.invalidate();
        if (this.suppressNextToggle) {
            this.suppressNextToggle = false;
            return;
        }
        if (isVisible) {
            this.button.setFocusable(true);
            // With no parent the new state is recorded but no slide starts, so a later call with
            // the same state returns early without moving the container.
            if (container.parent == null) {
                return;
            }
            this.animateToX(this.focusedX);
        } else {
            this.button.setFocusable(false);
            this.animateToX(this.unfocusedX);
        }
    }
}
