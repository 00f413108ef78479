/*
 * Shows an undo button while the landscape is being transformed by touch, while a transform timer
 * runs after such a transform, or while the button is pressed, and only in display mode 0.
 * updateState evaluates these conditions, keeps the result in landscapeVisible, subscribes to
 * landscape changes only while the button is shown, and slides the button's x to focusedX or
 * unfocusedX. The animator listener shows the button when a slide starts and applies
 * landscapeVisible when it ends. Tapping animates the view to its default transform, clears the
 * stored transform for the current orientation, reapplies landscape info on the main thread and
 * stops the timer. A landscape change also stops the timer, so the button hides unless a transform
 * or press is still in progress.
 */
package app.forecast.ui;

import app.common.assets.Assets;

import lib.core.Env;
import lib.core.Threads;
import lib.core.display.Sprite;

import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.gl.ui.Button;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.time.Timer;
import rs.lib.mp.ui.screen.UiManager;

import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeTransform;
import yo.lib.gl.stage.landscape.LandscapeView;

public class UndoButtonController {
    private Button button;
    private ObjectAnimator xAnimator;
    /**
     * Set by refreshNow; the next state change then sets visibility directly with no slide and
     * clears the flag.
     */
    private boolean forceShowPending;
    /**
     * Last result of updateState; the timer, the slide target and the end-of-slide visibility all
     * depend on it.
     */
    private boolean landscapeVisible;
    private final EventListener transformListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            boolean flag = screen.getStageTouchController().isTransforming();

            // The timer starts only when a transform has stopped and the button is already shown.
            // It is created once with its tick listener and restarted on each such stop, keeping
            // the button up until it ticks.
            if ((!flag) && landscapeVisible) {
                if (transformTimer == null) {
                    transformTimer = new Timer(10000, 1);
                    transformTimer.getOnTick().add(timerListener);
                }
                transformTimer.reset();
                transformTimer.start();
            }

            Env.log("onLandscapeTransformingChange, b=" + flag);
            updateState();
        }
    };
    private EventListener localeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Relabels through the screen's thread controller instead of on the thread that fires
            // the locale event.
            screen.getThreadController().queue(()-> {
                refreshText();
                return null;
            });
        }
    };
    private EventListener stateListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // A press keeps the button shown, so the state is re-evaluated once the button returns
            // to normal.
            if (button.getState() == Button.STATE_NORMAL) {
                updateState();
            }
        }
    };
    private EventListener actionListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Env.log("action");
            Landscape landscape = screen.getApp().getRoot().screen.yoStage.getLandscape();
            LandscapeView view = landscape.getView();
            LandscapeTransform defaultTransform = view.defaultTransform;
            // Without a default transform the tap does nothing, and the timer keeps running.
            if (defaultTransform == null) {
                return;
            }
            view.animateTransform(defaultTransform, 0.001f);
            // Variant 2 is used for portrait and 1 otherwise; clearing that orientation's stored
            // transform means the reapplied info does not restore the custom one.
            int variant = landscape.getStage().isPortrait() ? 2 : 1;
            LandscapeInfo info = landscape.info;
            info.getOrientationInfo(variant).transform = null;
            Threads.get().main.queue(() -> {
                info.invalidateAll();
                info.apply();
                return null;
            });

            // Stopping the timer first means updateState no longer counts it as a reason to stay
            // shown.
            if (transformTimer != null) {
                transformTimer.stop();
            }
            updateState();
        }
    };
    private EventListener timerListener = (EventListener<Event>) (event) -> onTimer(event);
    private EventListener landscapeChangeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event args) {
            // No timer means no transform has ended since creation, so there is nothing to cancel.
            if (transformTimer == null) {
                return;
            }
            transformTimer.stop();
            updateState();
        }
    };
    private AbstractStageScreen screen;
    private Timer transformTimer;

    private void onTimer(Event e) {
        updateState();
    }

    private int focusedX = 0;
    private int unfocusedX = 0;
    /**
     * NaN makes the first animateToX proceed, since NaN equals nothing.
     */
    private float lastX = Float.NaN;

    public UndoButtonController(AbstractStageScreen screen) {
        UiManager scale = screen.getStage().getUiManager();
        this.screen = screen;
        Translator.onLocaleChange.add(this.localeListener);
        screen.getStageTouchController().onTransformChange.add(this.transformListener);

        Button button = this.button = new Button();
        this.button.compact = true;
        this.button.init();

        Button clickButton = button;
        clickButton.getHint().setFontStyle(scale.getFontStyles().getDefault());
        clickButton.setHudReadConflict(this.screen.getHudReadConflict());

        Sprite undoIcon = Assets.getInstance().uiAtlas.createSprite("undo");
        clickButton.setContentMode(Button.CONTENT_ICON);
        clickButton.setIcon(undoIcon);
        clickButton.onAction.add(this.actionListener);
        clickButton.onStateChange.add(this.stateListener);
        clickButton.getHint().setText(Translator.get("Restore view"));

        // landscapeVisible starts false, so this returns early unless a transform is already in
        // progress.
        updateState();
    }

    /**
     * The first call creates the animator and sets x directly with no slide, so the listener does
     * not fire for it. Later calls retarget, cancel a running slide and restart it.
     */
    private void animateToX(float x) {
        if (lastX == x) {
            return;
        }
        lastX = x;
        ObjectAnimator animator = this.xAnimator;
        if (animator == null) {
            animator = ObjectAnimator.of(this.button, "x");
            animator.setDuration(500);
            this.xAnimator = animator;
            this.button.setX(x);

            this.xAnimator.addListener(this.animatorListener);
        } else {
            animator.setTargetValue(x);
            if (animator.isRunning() ) {
                animator.cancel();
            }
            animator.start();
        }
    }

    private void updateState() {
        boolean isVisibleNeeded;

        if (this.button == null) {
            return;
        }
        // Example: while transforming in display mode 0 the result is true; the same transform in
        // another display mode gives false.
        if (screen.getStageTouchController().isTransforming() || (transformTimer != null && transformTimer.isRunning()) || this.button.getState() == Button.STATE_PRESSED) {
            isVisibleNeeded = screen.getDisplayMode() == 0;
        } else {
            isVisibleNeeded = false;
        }

        if (this.landscapeVisible == isVisibleNeeded) {
            return;
        }
        this.landscapeVisible = isVisibleNeeded;
        this.screen.invalidate();
        YoStage stage = this.screen.getApp().getRoot().screen.yoStage;
        // The landscape listener is attached only while the button is shown, and is removed as
        // soon as it hides.
        if (isVisibleNeeded) {
            stage.onLandscapeChange.add(this.landscapeChangeListener);
        } else {
            stage.onLandscapeChange.removeListener(this.landscapeChangeListener);
        }

        if (forceShowPending) {
            forceShowPending = false;
            this.button.setVisible(isVisibleNeeded);
        } else {
            if (isVisibleNeeded) {
                // With no parent the state is recorded but no slide starts, and lastX stays
                // unchanged for a later call.
                if (button.parent == null) {
                    return;
                }
                this.animateToX(this.focusedX);
            } else {
                this.animateToX(this.unfocusedX);
            }
        }
    }

    Animator.Listener animatorListener = new Animator.Listener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            button.setVisible(landscapeVisible);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            button.setVisible(true);
        }
    };

    private void refreshText() {
        this.button().getHint().setText(Translator.get("Restore view"));
        this.button().invalidate();
    }

    /**
     * The button's listeners are checked against null, the landscape listener is removed only if
     * it is still attached, and the timer is detached, stopped and dropped.
     */
    public void dispose() {
        if (this.button != null) {
            this.button.onAction.removeListener(actionListener);
            this.button.onStateChange.removeListener(stateListener);
        }
        Translator.onLocaleChange.remove(this.localeListener);
        this.screen.getStageTouchController().onTransformChange.removeListener(this.transformListener);
        YoStage stage = this.screen.getApp().getRoot().screen.yoStage;
        if (stage.onLandscapeChange.hasListener(this.landscapeChangeListener)) {
            stage.onLandscapeChange.removeListener(this.landscapeChangeListener);
        }
        if (this.transformTimer != null) {
            this.transformTimer.getOnTick().remove(this.timerListener);
            if (this.transformTimer.isRunning()) {
                transformTimer.stop();
            }
            this.transformTimer = null;
        }
        Animator animator = this.xAnimator;
        if (animator != null) {
            animator.removeAllListeners();
        }
    }

    public Button button() {
        return this.button;
    }

    public boolean isLandscapeVisible() {
        return landscapeVisible;
    }

    public void refreshNow() {
        this.forceShowPending = true;
        updateState();
    }

    /**
     * Stores the x used while hidden and moves the button only when it is hidden now; setFocusedX
     * works the same way for the shown state.
     */
    public void setUnfocusedX(int x) {
        if (this.unfocusedX == x) {
            return;
        }
        this.unfocusedX = x;
        if (this.landscapeVisible) {
            return;
        }
        this.animateToX(x);
    }

    public void setFocusedX(int x) {
        if (this.focusedX == x) {
            return;
        }
        this.focusedX = x;
        if (!this.landscapeVisible) {
            return;
        }
        animateToX(x);
    }
}
