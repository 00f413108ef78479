package yo.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import yo.app.R;

/** The main screen's menu: the screens the app opens from there, in a popup at the screen's top end. */
public class MainMenu {
    private final MainFragment fragment;

    public MainMenu(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void open() {
        View anchor = fragment.getView();
        if (anchor == null) return;
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor, Gravity.END);
        popup.inflate(R.menu.main_menu);
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_location) fragment.openLocationSearch();
            else if (id == R.id.menu_weather) fragment.openCurrentSettings();
            else if (id == R.id.menu_landscapes) fragment.getLandscapeOrganizer().open(null, null);
            return true;
        });
        popup.show();
    }
}
