/*
 * Builds a button from a label, an optional icon and a hint label, all children of the button.
 * Touches go through onTouch, which drives the pressed state; the pressed state feeds the skin,
 * whose content alpha doLayout copies onto the label and icon. Every setter only stores a value
 * and invalidates, so the size, positions, hint visibility and alpha are all worked out together
 * in doLayout on the next validate. Font styles are taken from the stage's UI manager once the
 * button is on a stage.
 */
package rs.lib.gl.ui;

import lib.core.display.text.TextLabel;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.text.font.FontStyle;
import rs.lib.pixi.RsMotionEvent;

/**
 * A button: an icon and a label in a row, sized to them (or to a set width and height) but not
 * below its minimum. Touch down presses it; lifting the touch over it is an action (doAction,
 * which dispatches onAction). Its hint shows under it while it is pressed or focused, or while shown.
 */
public class Button extends Control {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;
    public static final int ICON_ALIGN_START = 0;
    public static final int ICON_ALIGN_END = 1;
    public static final int CONTENT_ICON = 1;
    public static final int CONTENT_ALL = 0;

    public boolean compact;
    public final Signal<Event> onAction = new Signal<>();
    /**
     * The same signal object as onAction, so a listener added through either name hears every
     * action.
     */
    public final Signal<Event> onClick = onAction;
    public final Signal<Event> onStateChange = new Signal<>();
    /**
     * Shared placeholder style; doStageAdded compares against it by identity to tell whether a
     * caller has set its own style yet.
     */
    private static final FontStyle INITIAL_STYLE = new FontStyle(16);
    private final TextLabel label = new TextLabel(INITIAL_STYLE);
    private final TextLabel hint = new TextLabel(INITIAL_STYLE);
    private DisplayObject icon;
    /**
     * NaN means the icon keeps its own scale; a number forces that laid-out size.
     */
    private float iconWidth = Float.NaN;
    private float iconHeight = Float.NaN;
    private int iconAlign = ICON_ALIGN_START;
    private int contentMode = CONTENT_ALL;
    private float minWidth;
    private float minHeight;
    /**
     * NaN means the size comes from the content in doLayout; setting NaN through setWidth or
     * setHeight goes back to that.
     */
    private float explicitWidth = Float.NaN;
    private float explicitHeight = Float.NaN;
    private boolean flat;
    private String pressedEffect = "alpha";
    private String hoverEffect;
    private boolean hintShown;

    public Button() {
        setInteractive(true);
        addChild(label);
        hint.setVisible(false);
        addChild(hint);
        onMotion.add(e -> onTouch((RsMotionEvent) e));
    }

    private void onTouch(RsMotionEvent e) {
        if (!isInteractive()) return;
        if (e.isDown()) {
            setPressed(true);
        } else if (e.isMove()) {
            // While the finger moves, the pressed state follows whether the last touch point is
            // over the button, so sliding off unpresses and sliding back presses again.
            setPressed(isHit());
        } else if (e.isUp()) {
            // Worked out before setPressed(false) clears myIsPressed; a cancelled gesture or a
            // release off the button gives no action.
            boolean act = myIsPressed && isHit() && e.getAction() != android.view.MotionEvent.ACTION_CANCEL;
            setPressed(false);
            if (act) doAction();
        }
    }

    protected void doAction() {
        onAction.dispatch(new Event("action"));
    }

    @Override
    public void setPressed(boolean value) {
        if (myIsPressed == value) return;
        // Ensures a skin exists, because Control.setPressed forwards the state only to an existing
        // skin.
        getDefaultSkin();
        super.setPressed(value);
        // The guard above means listeners hear only real changes.
        onStateChange.dispatch(new Event("stateChange"));
    }

    public int getState() {
        return myIsPressed ? STATE_PRESSED : STATE_NORMAL;
    }

    public TextLabel getLabel() { return label; }
    public TextLabel requireLabel() { return label; }
    public TextLabel getHint() { return hint; }

    /** Keeps the hint shown without a touch (a guide's text). */
    public void setHintShown(boolean value) {
        hintShown = value;
        invalidate();
    }

    public void setText(String text) {
        label.setText(text);
        invalidate();
    }

    public void setIcon(DisplayObject value) {
        if (icon == value) return;
        if (icon != null) removeChild(icon);
        icon = value;
        if (value != null) addChild(value);
        invalidate();
    }

    public DisplayObject getIcon() { return icon; }

    /** What a tint colours: the icon, or the button itself when it has none. */
    public DisplayObject getColorTarget() { return icon != null ? icon : this; }

    public void setIconWidth(float v) { iconWidth = v; invalidate(); }
    public void setIconHeight(float v) { iconHeight = v; invalidate(); }
    public void setIconAlign(int v) { iconAlign = v; invalidate(); }
    public void setContentMode(int v) { contentMode = v; invalidate(); }
    public void setMinWidth(float v) { minWidth = v; invalidate(); }
    public void setMinHeight(float v) { minHeight = v; invalidate(); }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean v) { flat = v; invalidate(); }
    public void setPressedEffect(String v) { pressedEffect = v; }
    public void setHoverEffect(String v) { hoverEffect = v; }

    /** Picks the skin's style alpha key. */
    public void initSkin(String alphaKey) {
        getDefaultSkin().setAlphaKey(alphaKey);
    }

    public void setAlphaStyle(String alphaKey) {
        initSkin(alphaKey);
    }

    @Override
    public void setWidth(float value) {
        // Recorded so doLayout uses this width instead of the content width.
        explicitWidth = value;
        super.setWidth(value);
    }

    @Override
    public void setHeight(float value) {
        explicitHeight = value;
        super.setHeight(value);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        Stage s = getStage();
        // Only the construction-time placeholder is replaced, so a style set before the button
        // reaches a stage is kept.
        if (label.getFontStyle() == INITIAL_STYLE) label.setFontStyle(s.getUiManager().getTextStyle());
        if (hint.getFontStyle() == INITIAL_STYLE) hint.setFontStyle(s.getUiManager().getTheme().getSmallFontStyle());
        invalidate();
    }

    @Override
    protected void doLayout() {
        Stage s = getStage();
        float dp = s != null ? s.getUiManager().getDpScale() : 1;
        // Padding on each side in pixels; with a dp scale of 2 a normal button gets 24 and a
        // compact or flat one 8.
        float pad = (compact || flat ? 4 : 12) * dp;
        float gap = 6 * dp;
        if (icon != null) {
            // Dividing by the current scale gives the unscaled width, so the scale is recomputed
            // each layout rather than compounded: unscaled 32 with iconWidth 48 gives scale 1.5.
            if (!Float.isNaN(iconWidth)) icon.setScaleX(iconWidth / (icon.getWidth() / icon.getScaleX()));
            if (!Float.isNaN(iconHeight)) icon.setScaleY(iconHeight / (icon.getHeight() / icon.getScaleY()));
        }
        boolean showLabel = contentMode != CONTENT_ICON && label.getText().length() != 0;
        label.setVisible(showLabel);
        float iw = icon != null && icon.isVisible() ? icon.getWidth() : 0;
        float lw = showLabel ? label.getWidth() : 0;
        // The gap counts only when both an icon and a label take up width.
        float contentW = iw + lw + (iw > 0 && lw > 0 ? gap : 0);
        float contentH = Math.max(icon != null ? icon.getHeight() : 0, showLabel ? label.getHeight() : 0);
        // Example at dp 1: a 24-wide icon, a 60-wide label and the 6 gap give 90, plus 2 × 12
        // padding, so the width is the larger of minWidth and 114.
        float w = Float.isNaN(explicitWidth) ? Math.max(minWidth, contentW + 2 * pad) : explicitWidth;
        float h = Float.isNaN(explicitHeight) ? Math.max(minHeight, contentH + 2 * pad) : explicitHeight;
        // The fields are assigned directly, not through setWidth/setHeight, so
        // explicitWidth/explicitHeight stay unchanged and no invalidate or onResize fires from
        // inside the layout.
        width = w;
        height = h;
        // Starting x that centres the content horizontally; it is negative when an explicit width
        // is narrower than the content.
        float x = (w - contentW) / 2;
        // With end alignment the label comes first and the icon second; otherwise the icon leads.
        DisplayObject first = iconAlign == ICON_ALIGN_END ? label : icon;
        DisplayObject second = iconAlign == ICON_ALIGN_END ? icon : label;
        for (DisplayObject o : new DisplayObject[] {first, second}) {
            // A missing icon, a hidden child or a hidden label takes no space and no gap.
            if (o == null || !o.isVisible() || (o == label && !showLabel)) continue;
            o.setX(x);
            o.setY((h - o.getHeight()) / 2);
            x += o.getWidth() + gap;
        }
        // The hint needs text, and is shown while the button is pressed or focused or hintShown is
        // set.
        hint.setVisible(hint.getText().length() != 0 && (myIsPressed || myIsFocused || hintShown));
        hint.setX((w - hint.getWidth()) / 2);
        // The hint sits below the button's height, outside the size computed above.
        hint.setY(h + gap);
        // The skin alpha goes onto the label and icon, not onto the button, so the hint keeps its
        // own alpha.
        float a = getDefaultSkin().getContentAlpha();
        label.setAlpha(a);
        if (icon != null) icon.setAlpha(a);
        // Control's layout then rechecks the HUD read conflict against the new size.
        super.doLayout();
    }
}
