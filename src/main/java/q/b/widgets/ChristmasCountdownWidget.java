/*
 * Shows a holiday icon with a day count during the last days before 24 December, or before 31
 * December where the location celebrates New Year. The constructor builds the icon and label,
 * scales the icon from the label height, and subscribes to the moment model and its day. As a
 * result, update() reruns on full moment changes and on day changes. update() recomputes the days
 * left, toggles the icon and label, and fires onActiveChange when visibility flips; doDispose
 * removes both listeners.
 */
package q.b.widgets;

import java.util.Calendar;

import app.common.assets.Assets;
import app.main.MainApp;

import lib.core.display.Sprite;
import lib.core.display.text.TextLabel;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.ui.DropShadow;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.text.font.Typeface;
import rs.lib.mp.time.DateFactory;
import rs.lib.mp.time.GregorianDate;
import rs.lib.mp.time.TimeUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;

public class ChristmasCountdownWidget extends Widget {
	private MainApp host;
	private TextLabel dayCountLabel;
	private Sprite holyIcon;
	private float labelHeight;
	/**
	 * This field is static, so it forces every instance visible and makes the count use the
	 * moment's local time instead of the current time.
	 */
	public static boolean forceVisible = false;
	private EventListener momentListener = (EventListener<Event>) e -> {
		onMomentChanged(e);
	};
	private EventListener dayListener = (EventListener<Event>) e -> {
		onDayChanged(e);
	};

	private boolean visible = false;

    public ChristmasCountdownWidget(MainApp host) {
		this.host = host;
		TextureAtlas atlas = Assets.getInstance().uiAtlas;
		this.holyIcon = new Sprite(atlas.getTexture("holy"));
		this.addChild(this.holyIcon);

		Typeface typeface = this.host.getScreenController().screen.getStage().getUiManager().getTypeface();
		TextLabel textField = new TextLabel(typeface.getFontStyle());
		// visible text to calculate text label height
		textField.setText("?");
		textField.textAlign = 0;
		DropShadow shadow = new DropShadow(0x888888, 0.8F);
		shadow.distanceY = 2.0F;
		shadow.distanceX = 2.0F;
		textField.setShadow(shadow);
		this.addChild(textField);
		this.dayCountLabel = textField;

		// For example, a label 40 high gives a labelHeight of 35.6. An icon 50 high then gets a
		// scale of 35.6 / (50 × 0.8) = 0.89 and is drawn 44.5 high.
		this.labelHeight = this.dayCountLabel.getHeight() * 0.89F;
		float iconScale = this.labelHeight / (this.holyIcon.getHeight()*0.80F);
		this.holyIcon.setScaleX(iconScale);
		this.holyIcon.setScaleY(iconScale);

		yo.lib.model.location.moment.MomentModel momentModel = this.host.getModel().getMomentModel();
		momentModel.onChange.add(this.momentListener);
		momentModel.day.onChange.add(this.dayListener);

		this.update();
	}

	private void onMomentChanged(Event e) {
		MomentModelDelta delta = (MomentModelDelta) ((DataEvent) e).data;
		// Partial moment deltas are ignored; only a delta with all set triggers a recount.
		if (delta.all) {
			this.update();
		}
	}

	private void onDayChanged(Event e) {
		this.update();
	}

	private void update() {

		MomentModel momentModel = this.host.getModel().getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();
		long s = TimeUtil.getLocalNow(timeZone);
		if (forceVisible) {
			s = momentModel.moment.getLocalTime();
		}

		GregorianDate target = DateFactory.create();
		target.clear();
		// Only the year is taken, from the day before now, so the day after the target (1 January
		// after New Year's Eve) still counts from it; the month and day are then moved to the target date.
		target.setTimeInMillis(TimeUtil.getLocalNow(timeZone) - 86400000L);

		target.set(Calendar.MONTH, Calendar.DECEMBER);
		target.set(Calendar.DAY_OF_MONTH, 24);
		if (momentModel.location.getInfo().celebratesNewYear()) {
			target.set(Calendar.MONTH, Calendar.DECEMBER);
			target.set(Calendar.DAY_OF_MONTH, 31);
		}

		long timeLeft = TimeUtil.getDeltaDays(target.getTimeInMillis(), s);
		boolean wasVisible = this.visible;
		// The icon shows for timeLeft from 7 down to -1, while the number shows only from 7 down
		// to 1. So timeLeft 3 shows "3", 0 and -1 show the icon alone, and 8 hides both.
		this.visible = (timeLeft >= -1 && timeLeft <= 7) || forceVisible; // last days till Christmas
		// Listeners hear only about flips, so the event fires only when visibility actually
		// changes.
		if (wasVisible != this.visible) this.onActiveChange.dispatch(new WidgetEvent(this));
		this.holyIcon.setVisible(this.visible);
		boolean fieldVisible = (timeLeft > 0 && timeLeft <= 7) || forceVisible; // last days till Christmas
		this.dayCountLabel.setVisible(fieldVisible);

		if (fieldVisible) {
			this.dayCountLabel.setText("" + timeLeft);
		}

		this.invalidate();
	}

	@Override
	public boolean isActive() {
		return this.visible;
	}

	@Override
	protected void doDispose () {
		MomentModel momentModel = this.host.getModel().getMomentModel();
		momentModel.day.onChange.removeListener(this.dayListener);
		momentModel.onChange.removeListener(this.momentListener);
		super.doDispose();
	}

	@Override
	protected void doLayout() {
		this.holyIcon.setX(0);
		this.holyIcon.setY(0);
		// The label is centered at 45% of the icon width and lifted by 20% of the icon height, so
		// the number sits over the icon. The widget's size is the icon's size alone.
		this.dayCountLabel.setX(this.holyIcon.getWidth()*0.45F - this.dayCountLabel.getWidth()/2);
		this.dayCountLabel.setY( - this.holyIcon.getHeight() * 0.20F);
		this.setSize(this.holyIcon.getWidth(), this.holyIcon.getHeight());
	}


}
