/*
 * Builds and shows the main screen's popup menu, anchored to the end edge of the fragment's view.
 * Each chosen item goes either to the fragment or to a TestController created once per menu
 * object. The debug entries are added to the same popup only while Debug.enabled is set.
 */
package yo.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import rs.lib.mp.Debug;
import yo.app.R;

/**
 * The main screen's menu: the screens the app opens from there, in a popup at the screen's top end;
 * with Debug.enabled also the debug tests.
 */
public class MainMenu {
    private final MainFragment fragment;
    private final TestController tests;

    public MainMenu(MainFragment fragment) {
        this.fragment = fragment;
        tests = new TestController(fragment);
    }

    public void open() {
        View anchor = fragment.getView();
        // With no view, there is nothing to anchor the popup to, so the menu does not open.
        if (anchor == null) return;
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor, Gravity.END);
        popup.inflate(R.menu.main_menu);
        if (Debug.enabled) popup.inflate(R.menu.debug_menu);
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_location) fragment.openLocationSearch();
            else if (id == R.id.menu_weather) fragment.openCurrentSettings();
            else if (id == R.id.menu_landscapes) fragment.getLandscapeOrganizer().open(null, null);
            else if (id == R.id.menu_test_comments) tests.runTests();
            else if (id == R.id.menu_test_update) tests.startFlexibleUpdate();
            else if (id == R.id.menu_test_guide) tests.showGuide();
            // Every item counts as handled, including an id that matches no branch and does
            // nothing.
            return true;
        });
        popup.show();
    }
}
