package app.forecast.ui;

import app.common.assets.Assets;
import lib.core.display.Sprite;
import rs.lib.gl.ui.Control;

/** The pull-to-refresh arrow: an icon turning as the pull grows, its pivot at its centre. */
public class PullIconView extends Control {
    public Sprite icon;

    @Override
    protected void doInit() {
        icon = Assets.getInstance().uiAtlas.createSprite("reload");
        // With the pivot at the centre, the icon turns in place.
        icon.setPivotX(icon.getWidth() / 2);
        icon.setPivotY(icon.getHeight() / 2);
        addChild(icon);
        setSize(icon.getWidth(), icon.getHeight());
        // Starts fully transparent.
        setAlpha(0);
    }

    @Override
    public void setRotation(float radians) {
        super.setRotation(radians);
        // icon is null before doInit, so an earlier rotation turns only the control.
        if (icon != null) icon.setRotation(radians);
    }
}
