/*
 * Shows the egg hunt's count and handles taps and dialogs for the egg hunt model of the current
 * stage. The constructor builds the icon, count label and hint bubble, makes the widget tappable,
 * and listens for day changes and for the model's enabled flag, which drives isActive.
 * doStageAdded subscribes to egg-count and egg-found events and reads the missing count.
 * eggCountListener keeps missingEggCount current and restarts an idle timer that pops up the hint
 * bubble; when the count reaches zero, it grants the reward and shows the completion dialog. A tap
 * offers a restart when all eggs are found, a guide when the next egg is in another landscape, or
 * a hint dialog otherwise.
 */
package q.b.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import app.common.assets.Assets;
import app.main.MainApp;
import app.forecast.ui.GuideButtonController;
import app.forecast.ui.guide.GuideController;

import lib.core.Device;
import lib.core.Threads;
import lib.core.display.Sprite;
import lib.core.display.TouchEvent;
import lib.core.display.text.TextLabel;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.ui.DropShadow;
import rs.lib.gl.ui.TapDispatcher;
import rs.lib.mp.Analytics;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.text.font.Typeface;
import rs.lib.mp.time.Timer;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.location.moment.MomentModel;

public class EggHuntWidget extends Widget {
    private final EventListener modelChangeListener = (EventListener<Event>) e -> onModelChanged(e);
    /**
     * Cached count of missing eggs. Taps, the label and the idle timer all read this value instead
     * of querying the model, and only doStageAdded and eggCountListener refresh it.
     */
    private int missingEggCount;
    private TapDispatcher touchDispatcher = new TapDispatcher();
    private EventListener enabledListener = (EventListener<Event>) e -> onEnabledChanged(e);
    private final TapDispatcher.Callback touchHandler = new TapDispatcher.Callback() {

        @Override
        public void handle(TouchEvent event) {
            // Zero missing eggs means the hunt is finished, so a tap asks whether to play again
            // instead of giving a hint.
            if (missingEggCount == 0) {
                Threads.get().main.post(() -> {showPlayAgainDialog(); return null;});
                return;
            }

            String landscapeId = host.getScreenController().screen.yoStage.getLandscape().info.getId();
            Egg nextEgg = getEggHuntModel().findNextMissingEgg(landscapeId);
            // If the next egg is in a different landscape, an on-screen guide is shown. If it is
            // in this landscape, or none is found, the hint dialog is shown instead, reading ":("
            // when there is no hint text.
            if (nextEgg != null && !StringUtil.equal(nextEgg.landscapeId, landscapeId)) {
                showGuide();
            }
            else {
                showHint();
            }
        }

    };
    private void showCompleteDialog() {
        String title = Translator.get("You have found all the eggs!");
        String message = Translator.get("Good job.") + "\n";
        // The reward line is added only when rewards are enabled, which matches the grant made in
        // runCompletion.
        if (Host.getInstance().getMonetization().getRewards().isEnabled()) {
            message += "\n" +Translator.get("Your reward") + " - " +Translator.format("No advertising for {0} days", "7");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        View v = inflater.inflate(R.layout.top_image_dialog_layout, null);
        ((TextView)v.findViewById(R.id.title)).setText(title);
        ((TextView)v.findViewById(R.id.description)).setText(message);
        builder.setView(v)
                .setCancelable(true);
        final Dialog dialog = builder.create();
        ((Button)v.findViewById(R.id.button)).setOnClickListener( view -> {
            dialog.dismiss();
        });
        ImageView imageView = (ImageView)v.findViewById(R.id.image);
        Drawable image = ResourcesCompat.getDrawable(host.getFragment().getResources(), R.drawable.egg_hunt_512, null);
        imageView.setImageDrawable(image);
        imageView.setOnClickListener(view -> {
            dialog.dismiss();
        });
        // On a phone in landscape orientation the image is hidden; portrait orientation or any
        // non-phone device keeps it.
        int orientation = host.getFragment().getResources().getConfiguration().orientation;
        imageView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT || !Device.isPhone
                ? View.VISIBLE
                : View.GONE);

        // Taps outside the dialog don't close it; since it is cancelable, cancelling still can,
        // and both the button and the image dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showGuide() {
        String hint = getHintText();
        GuideButtonController buttonController = host.getScreenController().screen.getGuideButtonController();
        // the button holds one guide: the hint shown before gives way
        if (buttonController.getGuideController() != null) buttonController.getGuideController().dispose();
        GuideController guideController = new GuideController(buttonController, null);
        guideController.setText(hint);
        guideController.start();
    }

    private void showHint() {
        String hint = getHintText();
        // The hint text is read here, and the dialog itself is posted to the main thread.
        Threads.get().main.post(() -> showIdeaDialog(hint));
    }
    private void showPlayAgainDialog() {
        String title = Translator.get("Easter egg hunt");
        String message = Translator.get("Play again?");
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true);
        // There is only a positive button; the player declines by cancelling the dialog.
        builder.setPositiveButton(Translator.get("Yes"), (di, i) -> onRestartClicked(di, i));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private Timer timer;
    private MainApp host;
    private Sprite eggIcon;
    private HintBubble hint;
    private TextLabel countLabel;
    private boolean enabled = false;

    public EggHuntWidget(MainApp host) {
        this.host = host;
        TextureAtlas atlas = Assets.getInstance().uiAtlas;
        // The icon scale is 0.5, or 0.75 on tablets; the hint bubble copies this scale below.
        float scale = Device.isTablet ? 0.5F * 1.5F: 0.5F;
        float width = Device.density * 48;
        // The touch area is at least 48 × density on each side, for example 96 at a density of 2,
        // whatever the icon's drawn size.
        minTouchWidth = width;
        minTouchHeight = width;
        this.eggIcon = new Sprite(atlas.getTexture("egg"));
        this.eggIcon.setScaleX(scale);
        this.eggIcon.setScaleY(scale);
        this.addChild(this.eggIcon);

        Typeface typeface = this.host.getScreenController().getStage().getUiManager().getTypeface();
        TextLabel textField = new TextLabel(typeface.getFontStyle());
        textField.setText("?");
        textField.textAlign = 0;
        DropShadow shadow = new DropShadow(0x888888, 0.8F);
        shadow.distanceY = 2.0F;
        shadow.distanceX = 2.0F;
        textField.setShadow(shadow);
        this.addChild(textField);
        this.countLabel = textField;

        YoStage yoStage = this.host.getScreenController().screen.yoStage;
        this.hint = new HintBubble(yoStage.getModel().ticker);
        this.addChild(this.hint.sprite);
        float scale2 = this.eggIcon.getScaleX();
        this.hint.sprite.setScaleX(scale2);
        this.hint.sprite.setScaleY(scale2);
        this.hint.setShown(false);

        // The timer is only created here; restartTimer sets the real delay before each start.
        this.timer = new Timer(16L, 1);
        this.timer.getOnTick().add(this.idleListener);

        this.setInteractive( true);
        this.touchDispatcher.attach(this, this.touchHandler);
        this.host.getModel().getMomentModel().day.onChange.add(this.modelChangeListener);
        this.getEggHuntModel().onEnabledChange.add(this.enabledListener);
    }

    /**
     * Resetting before starting makes the countdown begin again from the full delay of 30000,
     * instead of continuing a running one.
     */
    private void restartTimer() {
        timer.reset();
        timer.setDelay(30000);
        timer.start();
    }

    private final EventListener idleListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event b) {
            // This fires only when the timer runs out without the count changing, since every
            // count change stops or restarts the timer.
            hint.setShown(true);
        }
    };

    private String getHintText() {
        String landscapeId = host.getScreenController().screen.yoStage.getLandscape().info.getId();
        return buildHintText(landscapeId);
    }

    private EggHuntModel getEggHuntModel() {
        return host.getScreenController().screen.yoStage.getModel().eggHuntModel;
    }

    private EventListener eggCountListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event e) {
            // The label shows how many eggs are left.
            int count = getEggHuntModel().findMissingEggsCount();
            // An unchanged count returns early, so model changes that find no new egg neither
            // reset the timer nor hide the bubble.
            if (missingEggCount == count) return;

            missingEggCount = count;
            // The idle timer restarts on every find; at zero it stays stopped, so no hint bubble
            // appears after the hunt ends.
            timer.stop();
            if (count != 0) {
                restartTimer();
            }
            hint.setShown(false);

            if (count == 0) {
                Threads.get().main.post(() -> runCompletion());
            }
            else
            if (count == 14) {
                Threads.get().main.post(() -> {
                    Map<String, String> event = new HashMap<>();
                    event.put("action", "firstEggFound");
                    Analytics.track("eggHunt", event);
                    return null;
                });
            }
            update();
        }

        private Unit runCompletion() {
            // Grants the reward first, then shows the dialog and tracks completion; all three run
            // on the main thread.
            Host.getInstance().getMonetization().getRewards().grant();
            showCompleteDialog();
            Map<String, String> event = new HashMap<>();
            event.put("action", "complete");
            Analytics.track("eggHunt", event);
            return null;
        }
    };

    private Unit showIdeaDialog(String hint) {
        String title = Translator.get("Idea");
        String message = hint == null? ":(" : hint;
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
        return null;
    }

    private void onRestartClicked(DialogInterface di, int i) {
        Map<String, String> event = new HashMap<>();
        event.put("action", "restart");
        Analytics.track("eggHunt", event);
        // The model restart is posted to the host's main thread and skipped if the widget has been
        // disposed in the meantime.
        host.getMainThread().post(() -> restartModel());
    }

    private Unit restartModel() {
        if (isDisposed()) return null;
        getEggHuntModel().restart();
        return null;
    }

    /**
     * Returns null when no egg is missing or the egg has no landscape id. Otherwise it builds the
     * message from the landscape's translated manifest name.
     */
    public String buildHintText(String landscapeId) {
        Egg egg = getEggHuntModel().findNextMissingEgg(landscapeId);
        if (egg == null) return null;
        String eggLandscapeId = egg.landscapeId;
        if (eggLandscapeId == null) return null;
        return Translator.format("Look for eggs in {0} landscape", Translator.get(LandscapeInfoCollection.get(eggLandscapeId).getManifest().getName()));
    }

    private EventListener eggFoundListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event b) {
            String landscapeId = host.getScreenController().screen.yoStage.getLandscape().info.getId();
            Egg egg = getEggHuntModel().findNextMissingEgg(landscapeId);
            String eggLandscapeId = egg !=null? egg.landscapeId : null;
            // Unlike a tap, a find whose next egg is in this landscape shows nothing.
            if (egg != null && !StringUtil.equal(eggLandscapeId, landscapeId)) {
                showGuide();
            }
        }
    };

    private void onModelChanged(Event e) {
        this.update();
    }

    private void onEnabledChanged(Event e) {
        this.update();
    }

    private void update() {
        MomentModel momentModel = this.host.getModel().getMomentModel();
        EggHuntModel eggHuntModel = this.host.getScreenController().screen.yoStage.getModel().eggHuntModel;
        // The active state follows the model's enabled flag rather than the count, so a finished
        // hunt stays shown, only without a number.
        boolean visible =  eggHuntModel.isEnabled();
        if (this.enabled != visible) {
            this.enabled = visible;
            WidgetEvent event = new WidgetEvent(this);
            this.onActiveChange.dispatch(event);
        }

        // The label is hidden at zero; for example, a missingEggCount of 3 shows "3".
        boolean fieldVisible = missingEggCount != 0;
        this.countLabel.setVisible(fieldVisible);

        if (fieldVisible) {
            this.countLabel.setText("" + missingEggCount);
        }

        this.invalidate();
    }


    @Override
    public boolean isActive() {
        return this.enabled;
    }

    @Override
    protected void doDispose () {
        // Only the constructor's subscriptions are removed here; the stage subscriptions are
        // removed in doStageRemoved.
        this.host.getModel().getMomentModel().day.onChange.removeListener(this.modelChangeListener);
		this.getEggHuntModel().onEnabledChange.remove(this.enabledListener);
        touchDispatcher.detach();

        super.doDispose();
    }

    @Override
    protected void doLayout() {
        float density = getStage().getUiManager().getDpScale();
        this.eggIcon.setX(0);
        // The icon is lifted by 2.5 dp, for example to y = -5 at a dpScale of 2, and the label and
        // bubble are centered vertically on it.
        this.eggIcon.setY(-2.5F*density);
        float space = 0 * density;
        this.countLabel.setX(this.eggIcon.getWidth() + space);
        this.countLabel.setY(this.eggIcon.getY() + this.eggIcon.getHeight()/2 - this.countLabel.getHeight()/2);
        Sprite balloon = this.hint.sprite;
        balloon.setX(this.eggIcon.getX());
        balloon.setY(this.eggIcon.getY() + this.eggIcon.getHeight()/2 - balloon.getHeight()/2);
        // The width includes the label even while the label is hidden.
        this.setSize(this.eggIcon.getWidth() + space + this.countLabel.getWidth(), this.eggIcon.getHeight());
        super.doLayout();
    }

    @Override
    protected void doStageAdded() {
        EggHuntModel eggHuntModel = getEggHuntModel();
        eggHuntModel.onChange.add(this.eggCountListener);
        eggHuntModel.onEggFound.add(this.eggFoundListener);
        // The count is read directly, because no change event reached the widget while it was
        // off-stage; the timer starts only when eggs remain.
        missingEggCount = eggHuntModel.findMissingEggsCount();
        if (missingEggCount != 0) {
            restartTimer();
        }
        this.update();
    }

    @Override
    protected void doStageRemoved() {
        getEggHuntModel().onChange.remove(this.eggCountListener);
        getEggHuntModel().onEggFound.remove(this.eggFoundListener);
        // Hides the bubble and stops the timer, so no hint pops up while the widget is off-stage.
        this.hint.setShown(false);
        this.timer.stop();
    }

    @Override
    public void start() {
        this.update();
    }


}
