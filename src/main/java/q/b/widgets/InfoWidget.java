package q.b.widgets;

import app.common.assets.Assets;
import app.main.MainApp;
import lib.core.display.Sprite;
import yo.host.Host;

/** An info sign in the event box, active while the store offers a newer version of the app. */
public class InfoWidget extends Widget {
    private final MainApp host;
    private final Sprite icon = new Sprite(Assets.getInstance().uiAtlas.getTexture("info"));

    public InfoWidget(MainApp host) {
        this.host = host;
        addChild(icon);
        // Sized to the icon as it is at construction.
        setSize(icon.getWidth(), icon.getHeight());
    }

    @Override
    public boolean isActive() {
        // Asked again on each call. This class itself never dispatches onActiveChange.
        return Host.geti().getUpdateInfo().hasUpdate();
    }
}
