/*
 * Lays out a title and an optional subtitle, stacked and centred vertically, with an optional
 * arrow before them and an optional search icon after, then mirrors every child for right-to-left
 * text. The text setters only invalidate, so positions change at the next layout. Colours come
 * from the stage's UI manager and can be applied only once the button is on a stage.
 */
package app.forecast.ui;

import lib.core.display.Sprite;
import lib.core.display.text.TextLabel;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Container;
import rs.lib.mp.display.Stage;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.text.font.FontStyle;

/**
 * The location title in the header bar: a title line and a smaller subtitle line (hidden when
 * null), after a left padding, mirrored for right-to-left languages when it supports them. Its
 * text takes the theme's colour.
 */
public class LocationButton extends Button {
    public boolean supportsRtl;
    public int paddingLeft;
    public Sprite arrow;
    public Sprite searchIcon;
    private final Container bar;
    private final TextLabel title = new TextLabel(new FontStyle(18));
    private final TextLabel subtitle = new TextLabel(new FontStyle(13));

    public LocationButton(Container bar) {
        this.bar = bar;
        addChild(title);
        addChild(subtitle);
    }

    /** The button's text is its title. */
    @Override
    public void setText(String text) {
        setTitle(text);
    }

    public void setTitle(String text) {
        title.setText(text);
        invalidate();
    }

    public void setSubtitle(String text) {
        // A null subtitle becomes empty and hidden, so the layout leaves its height and width out.
        subtitle.setText(text == null ? "" : text);
        subtitle.setVisible(text != null);
        invalidate();
    }

    public void updateColor() {
        Stage s = getStage();
        // Off stage there is no UI manager, so colours stay as they were until this is called
        // again.
        if (s == null) return;
        int color = s.getUiManager().getColor("color");
        float alpha = s.getUiManager().getAlpha("alpha");
        title.setColor(color);
        title.setAlpha(alpha);
        subtitle.setColor(color);
        // The subtitle is drawn fainter than the title; an alpha of 1 gives it 0.8.
        subtitle.setAlpha(alpha * 0.8f);
    }

    @Override
    protected void doLayout() {
        super.doLayout();
        float x = paddingLeft;
        if (arrow != null && arrow.isVisible()) {
            arrow.setX(x);
            arrow.setY((height - arrow.getHeight()) / 2);
            // For example, a padding of 10 and a 12-wide arrow put the text at x 26.
            x += arrow.getWidth() + 4;
        }
        title.setX(x);
        subtitle.setX(x);
        float h = title.getHeight() + (subtitle.isVisible() ? subtitle.getHeight() : 0);
        // The two lines are centred as one block: with a height of 48, a title of 22 and a visible
        // subtitle of 16, the block is 38, so the title sits at 5 and the subtitle at 27.
        title.setY((height - h) / 2);
        subtitle.setY(title.getY() + title.getHeight());
        float w = x + Math.max(title.getWidth(), subtitle.isVisible() ? subtitle.getWidth() : 0);
        if (searchIcon != null) {
            searchIcon.setX(w + 8);
            searchIcon.setY((height - searchIcon.getHeight()) / 2);
            w += 8 + searchIcon.getWidth();
        }
        // The width grows to fit the content but never shrinks here.
        width = Math.max(width, w);
        if (supportsRtl && Translator.isRtl) {
            // Each child's x is reflected across the final width; with a width of 200, a child at
            // x 26 and 80 wide moves to 94.
            for (rs.lib.mp.display.DisplayObject o : getChildren()) o.setX(width - o.getX() - o.getWidth());
        }
    }
}
