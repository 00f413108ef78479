package app.main.session;

import app.forecast.ui.AbstractStageScreen;
import rs.lib.mp.display.Stage;
import yo.host.stage.StageScreen;

/**
 * The running GL session: the root stage (which is also the touch surface), the scene's screen
 * (glScreen, holding the YoStage) and the HUD screen drawn over it.
 */
public class GameSession {
    private final Stage stage;
    public final Stage touchSurface;
    /**
     * Both screens are set by the owner and are null until then.
     */
    public StageScreen glScreen;
    public AbstractStageScreen screen;

    public GameSession(Stage stage) {
        this.stage = stage;
        // The touch surface is the root stage itself, so touches reach the whole display list.
        this.touchSurface = stage;
    }

    public Stage getStage() { return stage; }
}
