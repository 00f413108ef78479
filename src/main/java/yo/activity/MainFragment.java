package yo.activity;

import android.net.Uri;

import platform.model.server.api.config.ServerConfig;
import yo.host.util.BrowserUtil;

/** The main screen's fragment: its menu, the weather report and stopping the GL screen. */
public class MainFragment extends ActivityFragment {
    private MainMenu mainMenu;

    public MainMenu getMainMenu() {
        if (mainMenu == null) mainMenu = new MainMenu(this);
        return mainMenu;
    }

    /** Stops drawing the GL screen. */
    public void stopScreen() {
        getApp().getRenderer().pause();
    }

    /** Opens the weather report page of the shown location on the app's server. */
    public void openWeatherReport() {
        String id = getApp().getAppModel().getLocation().getId();
        BrowserUtil.openUrl(requireActivity(), Uri.parse(ServerConfig.serverUrl + "report/?location=" + Uri.encode(id)));
    }
}
