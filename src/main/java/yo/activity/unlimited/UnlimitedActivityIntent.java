/*
 * Builds an intent for the unlimited screen's action, limited to this app's package. It carries
 * the request code and the fromApp and autoPurchase flags as extras under those same names.
 */
package yo.activity.unlimited;

import android.content.Context;
import android.content.Intent;

/** The intent of the screen that sells the unlimited (full) version. */
public class UnlimitedActivityIntent {
    public static final String ACTION = "yo.app.action.UNLIMITED";

    public static Intent create(Context context, int requestCode, boolean fromApp, boolean autoPurchase) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("fromApp", fromApp);
        intent.putExtra("autoPurchase", autoPurchase);
        return intent;
    }
}
