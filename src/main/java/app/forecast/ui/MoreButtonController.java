/*
 * Sets up the action bar's second button as an overflow menu button; init wires it and has to run
 * before dispose, which dereferences the button. On the first stage addition, a skin
 * micro-animation starts when features are enabled, the remote hint and animation flags are on,
 * and an update exists whose version is not yet marked clicked. A tap stops that animation, then
 * queues main-thread work that opens the main menu and, when updates are allowed, marks the update
 * version clicked. After that, the check on stage addition sees the version as clicked.
 */
package app.forecast.ui;

import app.common.assets.Assets;

import lib.core.Env;
import lib.core.Threads;
import lib.core.display.Sprite;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ButtonSkin;
import rs.lib.mp.Debug;
import rs.lib.mp.ErrorUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.activity.MainFragment;
import yo.host.Host;
import yo.host.config.HostConfig;
import yo.host.config.remote.ClickedItems;
import yo.host.config.remote.RemoteConfig;
import yo.host.update.UpdateInfo;

public class MoreButtonController {
    private Button button;
    private AppContext app;

    private EventListener addedListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            // Removes itself first, so the hint check runs only on the first stage addition.
            button.getOnAddedToStage().remove(addedListener);
            UpdateInfo prefs = Host.geti().getUpdateInfo();
            // The clicked lookup runs only when an update exists; without one alreadyClicked stays
            // false, and the hasUpdate condition below blocks the animation anyway.
            boolean alreadyClicked = prefs.hasUpdate() ? ClickedItems.isClicked(prefs.getVersion()): false;
            boolean playMicroAnim = false;
            if (Host.geti().getModel().getFeatures().isEnabled() && RemoteConfig.isHintEnabled() && RemoteConfig.isAnimationEnabled() && prefs.hasUpdate() && !alreadyClicked) {
                playMicroAnim = true;
            }

            if (playMicroAnim) {
                ((ButtonSkin)button.getDefaultSkin()).startMicroAnimation();
            }
        }
    };

    public MoreButtonController(AppContext app) {
        this.app = app;
    }

    public void dispose() {
        // Set before anything else so that action work already queued on the main thread returns
        // without opening the menu.
        disposed = true;
        // The skin is stopped only while the button is on a stage; a failure rethrows in debug
        // builds and is only logged otherwise.
        if (this.button.getStage() != null) {
            ButtonSkin skin = (ButtonSkin)this.button.getDefaultSkin();
            if (skin.isAnimating()) {
                try {
                    skin.stopAnimation();
                } catch (Exception e) {
                    String message = "Unexpected crash, cause...\n" + ErrorUtil.getStackTrace(e);
                    if (Debug.check) {
                        throw new RuntimeException(message);
                    }
                    Env.error(message);
                }
            }
        }
        this.button.onAction.remove(this.actionListener);
        this.button.getOnAddedToStage().remove(this.addedListener);
        this.button = null;
    }

    public void init() {
        float scale = app.getApp().getRoot().screen.getStage().getUiManager().getScale();
        TextureAtlas atlas = Assets.getInstance().uiAtlas;
        this.button = app.getActionBar().secondButton;
        // In app mode 2 the button is hidden but still sized and wired like in any other mode.
        if (app.getApp().getMode() == 2) {
            this.button.setVisible(false);
        }
        // The icon is sized as iconSize times the UI scale, for example 24 at scale 2 gives 48.
        this.button.setIconWidth(app.iconSize * scale);
        this.button.setIconHeight(app.iconSize * scale);
        this.button.setWidth(app.getActionBar().buttonWidth);
        this.button.setIcon(new Sprite(atlas.getTexture("ic_more_vert_white_24dp")));
        this.button.setAlphaStyle("alpha");
        this.button.onAction.add(this.actionListener);
        this.button.getOnAddedToStage().add(this.addedListener);
    }

    private boolean disposed;
    private EventListener actionListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            ButtonSkin skin = (ButtonSkin)button.getDefaultSkin();
            if (skin.isAnimating()) {
                skin.stopAnimation();
            }
            // The menu work is deferred to the main thread, so it can run after dispose; the
            // disposed flag covers that case.
            Threads.get().main.queue(() -> {
                if (disposed) {
                    return null;
                }

                MainFragment activity = (MainFragment)app.getApp().getFragment();
                // A null fragment throws, and the message records whether the app was disposing,
                // to tell a shutdown race from other causes.
                if (activity == null) {
                    throw new IllegalStateException("fragment is null, app.isDisposing()=" + MoreButtonController.this.app.getApp().isDisposing());
                }
                activity.getMainMenu().open();

                UpdateInfo prefs = Host.geti().getUpdateInfo();
                String fingerprint = prefs.getVersion();
                Host.geti().getModel();
                // The version is marked only when updates are allowed, an update exists and it is
                // not already marked.
                boolean updateAllowed = HostConfig.isUpdateAllowed() && prefs.hasUpdate() && !ClickedItems.isClicked(fingerprint);
                if (updateAllowed) {
                    ClickedItems.markClicked(fingerprint);
                }
                return null;
            });
        }
    };
}
