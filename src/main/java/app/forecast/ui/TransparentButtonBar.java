/*
 * A horizontal bar that lays out three things: a title view stretched behind everything, two
 * transparent buttons packed from the end side, and a content view filling what remains on the
 * start side. In right-to-left locales the sides are mirrored. setTitleView and setContentView
 * invalidate the bar, which leads to doLayout. buttonWidth is 48 density units, or 70 on
 * large-touch devices.
 */
package app.forecast.ui;

import app.main.MainApp;

import common.core.Log;
import lib.core.Env;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Container;
import rs.lib.gl.ui.DisplayUtil;

/**
 * Bar with a background view, a content view and transparent buttons aligned to the end side.
 */
public class TransparentButtonBar extends Container {

	private rs.lib.mp.display.Container titleView;
	private Container contentView;
	
	public int buttonWidth;
	private Button leftButton;
	public Button[] buttons;
	public float offset = 0;

	public Button firstButton;
	public Button secondButton;

	public rs.lib.mp.display.DisplayObject titleListener;
	
	public TransparentButtonBar (MainApp app) {
		float density = app.getView().screen.getStage().getUiManager().getDensity();
		this.buttonWidth = (int) (density * 48);
		if (Env.isLargeTouch) {
			this.buttonWidth = (int)(70 * density);
		}

		firstButton = new Button();
		firstButton.name = "yo-transparent-button";
		addChild(firstButton);

		secondButton = new Button();
		secondButton.name = "yo-transparent-button";
		addChild(secondButton);

		// Layout walks this array backwards, so secondButton sits at the end edge and firstButton
		// sits inside it.
		buttons = new Button[] {firstButton, secondButton};

	}
	
	public void setTitleView (rs.lib.mp.display.Container titleView) {
		if (this.titleView != null) {
			removeChild(this.titleView);
		}
		
		this.titleView = titleView;
		
		// The title is inserted at index 0 so it is drawn behind the buttons and content.
		addChildAt(titleView, 0);
		invalidate();
	}
	
	public void setContentView (Container value) {
		// The content view can be set only once. A second call is logged and ignored.
		if (this.contentView != null) {
			Log.error("title is already added");
			return;
		}
		
		this.contentView = value;
		addChild(value);
		invalidate();
	}

	@Override
	protected void doInit () {

	}
	
	@Override
	protected void doLayout () {
		// Layout needs the stage's density, so nothing is placed until the bar is on a stage.
		if (getStage() == null) return;
		
		boolean isRtl = rs.lib.mp.locale.Translator.isRtl;
		float density = getStage().getUiManager().getDensity();
		
		rs.lib.mp.display.Container titleView = this.titleView;
		if (titleView != null) {
			titleView.setX(0);
			titleView.setY(0);
			DisplayUtil.setSize(titleView, getWidth(), getHeight());
		}
		
		// offset is the start x for leftButton. In right-to-left it is measured from the right
		// edge.
		int x = (int)Math.floor(offset);
		float dx = 1;
		if (isRtl) {
			dx = -1;
			x = (int)(getWidth() - offset);
		}

		Button button = leftButton;
		if (button != null && button.isVisible()) {
			button.validate();
			button.setHeight(getHeight());
			button.setX(x);
			button.setY((float)Math.floor(getHeight() / 2f - button.getHeight() / 2f));
			button.getWidth();
		}

		// buttons are placed from the end side towards the start
		x = (int) (isRtl ? 0 : getWidth());
		float width = getWidth();
		int firstX = (int)(isRtl ? width : 0);
		// The spacing evaluates to zero, so the buttons sit edge to edge. Hidden buttons take no
		// space.
		int spacing = (int) (density * 0);
		for (int i = 0, n = buttons.length; i < n; i++) {
			Button b = buttons[n - 1 - i];
			if (b == null || !b.isVisible()) continue;
			b.validate();
			b.setHeight(getHeight());
			if (!isRtl) {
				x -= b.getWidth();
			}
			b.setX(x);
			if (isRtl) {
				x += b.getWidth();
			}
			x -= spacing * dx;
			b.setY(0);
		}

		Container contentView = this.contentView;
		if (contentView != null) {
			// The content fills the gap between the buttons and the start edge. Continuing the
			// example, left-to-right gives width 208 at x 0, and right-to-left gives |192 - 400| =
			// 208 at x 192.
			int contentWidth = Math.abs(x - firstX);
			contentView.validate();
			contentView.setWidth(contentWidth);
			contentView.setHeight(getHeight());
			// The view is validated again after resizing, so its height reflects the new width
			// before it is centred vertically.
			contentView.validate();
			contentView.setX(Math.min(x, firstX));
			contentView.setY((float)Math.floor(getHeight() / 2f - contentView.getHeight() / 2f));
		}
		
	}
	
	@Override
	public void setInteractive (boolean value) {
		super.setInteractive(value);
		
		rs.lib.mp.display.DisplayObject button = leftButton;
		if (button != null) button.setInteractive(value);

		// Every entry of buttons follows the bar's interactive state.
		for (int i = 0,n = buttons.length; i < n; i++) {
			buttons[i].setInteractive(value);
		}

	}
}
