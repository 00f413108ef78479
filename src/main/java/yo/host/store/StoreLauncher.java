/*
 * Sends the user either to the in-app purchase screen or to an external store page, and shows
 * dialogs that end the hosting activity. getUpgradeIntent and startUnlimited read the provider
 * config at call time: if in-app purchase is available they use the unlimited screen, otherwise
 * the store site URL. openUrl tries the given URL, then a fixed Google Play page, then shows a
 * toast, and logs the same analytics event to two sinks whichever branch ran. The two dialog
 * methods need an Activity because their buttons or dismissal call finish() on it.
 */
package yo.host.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import rs.lib.mp.Analytics;
import rs.lib.mp.locale.Translator;

import yo.activity.unlimited.UnlimitedActivityIntent;
import yo.host.Host;
import yo.host.config.ProviderConfig;
import yo.host.config.StoreLinks;
import yo.host.config.edition.Edition;

public class StoreLauncher {

	/**
	 * The in-app purchase flag picks the target. When it is off, the caller gets a browser intent
	 * for the store site and requestCode is ignored. When it is on, requestCode is passed on to
	 * the unlimited screen intent.
	 */
	public static Intent getUpgradeIntent(Context context, int requestCode) {
		ProviderConfig config = Host.geti().getHostSettings().getProviderConfig();
		boolean isPurchaseAvailable = config.isInAppPurchaseAvailable();
		if (!isPurchaseAvailable) {
			return createStoreIntent(context);
		}

		return createUnlimitedIntent(context, requestCode);
	}

	public static Intent createPhotoPickerIntent() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The pick intent is wrapped in a chooser titled with the translated label.
		// EXTRA_INITIAL_INTENTS is an empty array, so the chooser adds no entries beyond the apps
		// that resolve ACTION_PICK on external images.
		Intent intent = Intent.createChooser(galleryIntent, Translator.translate("Photo source"));
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{});
		return intent;
	}

	public static Intent createUnlimitedIntent(Context context, int requestCode) {
		// Both flags are false on this path, while startUnlimited passes true and the caller's
		// autoPurchase.
		return UnlimitedActivityIntent.create(context, requestCode, false, false);
	}

	private static Intent createStoreIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity Context, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(StoreLinks.getStoreSiteUrl()));
		return intent;
	}

	private static Intent createUrlIntent(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(uri));
		return intent;
	}

	public static void startUpgrade(Context context, int requestCode) {
		// No ActivityNotFoundException handling here, unlike openUrl, so a missing handler for the
		// store URL reaches the caller.
		context.startActivity(StoreLauncher.getUpgradeIntent(context, requestCode));
	}

	public static void startUnlimited(Context context, boolean autoPurchase) {
		ProviderConfig config = Host.geti().getHostSettings().getProviderConfig();
		boolean isPurchaseAvailable = config.isInAppPurchaseAvailable();
		if (isPurchaseAvailable) {
			// Request code 0 is passed because the result is not awaited here. Without in-app
			// purchase the user goes to the store site through openUrl's fallbacks.
			context.startActivity(UnlimitedActivityIntent.create(context, 0, true, autoPurchase));
			return;
		}

		openStoreSite(context);
	}

	public static void showUninstallFreeDialog(final Activity context) {
		// Returns at once unless the other edition is detected.
		if (!Edition.isFreeEditionInstalled()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String appName = Translator.translate("Uninstall \"YoWindow Free\"");
		String message = Translator.translate("You have both Full and Free editions of YoWindow installed.") + "\n" + Translator.translate("Please, uninstall YoWindow Free, to avoid the confusion.");
		// The dialog is not cancelable and has one button, so the only way out is the uninstall
		// flow, which also finishes this activity.
		builder
				.setMessage(message)
				.setCancelable(false)
				.setTitle(appName)
				.setPositiveButton(Translator.translate("Uninstall \"YoWindow Free\""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// ACTION_DELETE with a package: URI opens the system uninstall prompt for
						// that package.
						context.startActivity(new Intent(Intent.ACTION_DELETE,
								Uri.fromParts("package", "yo.app.free", null)));
						context.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showIncompatibleDialog(final Activity context, String contentLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String appName = ":( " + contentLabel;
		String message = Translator.translate("This version of the app is not compatible with your device.") + " " + Translator.translate("Please, install YoWindow from Google Play.");
		builder
				.setMessage(message)
				.setTitle(appName)
				.setPositiveButton(Translator.translate("Open Google Play"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(StoreLinks.getGooglePlayUrl()));
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// The exception is swallowed, so the dialog still closes and the
							// dismiss listener still finishes the activity.
							return;
						}
					}
				});
		AlertDialog alert = builder.create();
		// Finishing happens on dismiss rather than in the button handler. The activity therefore
		// ends however the dialog closes: by the button, back press or an outside touch.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				context.finish();
			}
		});
		alert.show();
	}

	public static void openPlayStore(Context context) {
		String url = "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free";
		openUrl(context, url);
	}

	public static void openStoreSite(Context context) {
		openUrl(context, StoreLinks.getStoreSiteUrl());
	}

	public static void openUrl(Context context, String uri) {
		Intent intent = createUrlIntent(context, uri);
		try {
			// If no app handles the URL, the fixed Google Play page is tried next. If that also
			// fails, only a short toast is shown.
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			// Fall back to the Google Play page
			Intent googlePlay = new Intent(Intent.ACTION_VIEW);
			googlePlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			googlePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"));
			try {
				context.startActivity(googlePlay);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, "No Activity found to open the store", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Both logging calls sit after the try, so the event is recorded even when nothing could
		// be opened.
		Analytics.logEvent("click_open_unlimited_in_store", null);
		Host.geti().analytics.logEvent("click_open_unlimited_in_store");
	}

	public static void openUri(Activity context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Nothing is caught here, so a URI that no app handles throws ActivityNotFoundException to
		// the caller.
		context.startActivity(intent);
	}
}
