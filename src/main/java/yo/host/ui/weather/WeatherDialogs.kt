/*
 * Builds and shows three Android dialogs used in weather setup: a yes/no offer to also receive
 * forecasts from one provider, a warning before using a private station, and a prompt for the full
 * version. All visible text passes through Translator. Each call creates a new dialog and shows it
 * at once, so the object keeps no state.
 */
package yo.host.ui.weather

import android.app.Activity
import android.app.AlertDialog
import java.util.Locale
import rs.lib.mp.locale.Translator
import yo.host.view.dialog.DialogBuilder
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.weather.WeatherManager

object WeatherDialogs {

    /**
     * Yes, No and dismissal each call their own callback; closing the dialog with back or an
     * outside tap calls cancelCallback, not disagreeCallback.
     */
    fun showForecastAgreementDialog(
        activity: Activity,
        agreeCallback: () -> Unit,
        disagreeCallback: () -> Unit,
        cancelCallback: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(Translator.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getName("foreca")))
        builder.setPositiveButton(Translator.translate("Yes")) { _, _ -> agreeCallback() }
        builder.setNegativeButton(Translator.translate("No")) { _, _ -> disagreeCallback() }
        builder.setOnCancelListener { cancelCallback() }
        builder.create().show()
    }

    /**
     * Only OK calls agreeCallback; Cancel just closes the dialog.
     */
    fun showPrivateStationWarning(activity: Activity, stationInfo: StationInfo, agreeCallback: () -> Unit) {
        val s = Translator.translate("Warning").toUpperCase(Locale.getDefault())

        var msg = "\n"
        msg += "     " + Translator.format("Private Weather Stations may not be reliable.")
        msg += "\n\n"
        msg += "\n"
        msg += "     "
        // trimIndent removes the blank first and last lines and the five-space indent, leaving the
        // warning followed by one blank line before the question.
        msg = msg.trimIndent()
        // The station is named by its type followed by its name.
        msg += Translator.format("Do you really want to receive the weather from \"{0}\"?", stationInfo.type + " " + stationInfo.name)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(msg)
        builder.setTitle(s)
        builder.setPositiveButton("OK") { _, _ -> agreeCallback() }
        builder.setNegativeButton(Translator.translate("Cancel")) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    fun showFullVersionPrompt(activity: Activity) {
        val link = DialogBuilder(activity)
        val dialog = link.build(
            Translator.translate("Get Full Version"),
            Translator.translate("All weather stations available in Full Version of YoWindow"), Translator.translate("Unlock weather station")
        )
        // The builder's listener only closes the dialog.
        link.setListener { dialog.dismiss() }
        dialog.show()
    }
}
