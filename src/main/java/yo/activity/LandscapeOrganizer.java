package yo.activity;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import yo.host.ui.landscape.LandscapeOrganizerActivity;

/** Opens the landscape organizer, on one category (or all when null). */
public class LandscapeOrganizer {
    private final Context context;

    public LandscapeOrganizer(Context context) {
        this.context = context;
    }

    public void open(String categoryId, String landscapeId) {
        Intent intent = new Intent(context, LandscapeOrganizerActivity.class);
        if (categoryId != null) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(categoryId);
            intent.putStringArrayListExtra("categoryIds", ids);
        }
        if (landscapeId != null) intent.putExtra("landscapeId", landscapeId);
        context.startActivity(intent);
    }
}
