package app.lib.model.weather.data;

import java.util.Locale;

import rs.lib.mp.locale.Translator;
import yo.lib.mp.model.weather.MomentWeather;

/** Weather as short text for the HUD. */
public class WeatherText {
    /** "+12°, Clear"; a forecast shown for a live moment says so. */
    public static String formatWeather(MomentWeather weather, boolean live) {
        String text = formatTemperature(weather.getTemperature());
        String description = weather.getDescription();
        if (description != null) text += ", " + Translator.translate(description);
        // A live moment showing a forecast gives "+12°, Clear (Forecast)".
        if (live && weather.isForecast()) text += " (" + Translator.translate("Forecast") + ")";
        return text;
    }

    /** "+12°"; "?" without a temperature. */
    public static String formatTemperature(float t) {
        // %+d always prints a sign: 12.4 gives "+12°", and -0.4 rounds to 0 and gives "+0°".
        return Float.isNaN(t) ? "?" : String.format(Locale.US, "%+d°", Math.round(t));
    }

    /** The time of day of a UTC time, "HH:mm" in the device's zone. */
    public static String formatTime(long time) {
        // No zone is set, so the device's default zone applies. Locale.US keeps the digits
        // Western.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm", Locale.US);
        return f.format(new java.util.Date(time));
    }
}
