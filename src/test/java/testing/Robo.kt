package testing

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.robolectric.Shadows.shadowOf
import java.time.Instant

/**
 * Runs the main looper until [condition] holds; fails after 10 s.
 */
fun waitFor(what: String = "the condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(5)
    }
}

/**
 * Lays the list out tall enough for all its rows.
 */
fun RecyclerView.layOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20_000)
    return this
}

fun RecyclerView.rowAt(position: Int): View = layOut().findViewHolderForAdapterPosition(position)!!.itemView

/**
 * A day of the weather server's forecast: [values] ("temperature", "sky", "precipitationChance") at noon UTC,
 * [day] days after today.
 */
fun forecastDay(day: Int, values: String): JsonObject {
    val noon = Math.floorDiv(System.currentTimeMillis(), 86_400_000L) * 86_400_000L + day * 86_400_000L + 43_200_000L
    return Json.parseToJsonElement("""{"time":"${Instant.ofEpochMilli(noon)}",$values}""").jsonObject
}
