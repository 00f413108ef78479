package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.host.login.LoginProvider
import java.time.Duration
import java.time.Instant

/**
 * Runs the main looper until [condition] holds; fails after 10 s.
 */
fun waitFor(what: String = "the condition", condition: () -> Boolean) {
    // The deadline is 10 s of wall-clock time. The condition is checked before the deadline, so a
    // condition that becomes true on the last idle still passes.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // The short sleep lets background threads, such as the stub server's answers, run between
        // polls of the main looper.
        Thread.sleep(5)
    }
}

/**
 * Lays the list out tall enough for all its rows.
 */
fun RecyclerView.layOut(): RecyclerView {
    // The list gets an exact 1080 x 20 000 px size, so every row within 20 000 px is laid out and
    // bound. A row below that has no view holder, and rowAt fails on its !!.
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
    // floorDiv rounds down to today's UTC midnight, even for negative times. For example, at 1.5
    // days past the epoch, midnight is 86 400 000. With day 1 that becomes 172 800 000, and adding
    // 43 200 000 gives noon. Multiplying day by a Long keeps the sum from overflowing Int.
    val noon = Math.floorDiv(System.currentTimeMillis(), 86_400_000L) * 86_400_000L + day * 86_400_000L + 43_200_000L
    return Json.parseToJsonElement("""{"time":"${Instant.ofEpochMilli(noon)}",$values}""").jsonObject
}

/**
 * Presses the comments panel's sign-in and answers the sign-in request with the account of [code].
 */
fun signInFrom(activity: Activity, panel: View, code: String) {
    panel.findViewById<View>(R.id.login).performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(LoginProvider.ACTION_SIGN_IN, request.intent.action)
    // The sign-in answer is RESULT_OK carrying only the code extra, as the sign-in screen would
    // return it.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(LoginProvider.EXTRA_CODE, code))
}

/**
 * Opens the comments panel's editor, types [text] and sends it.
 */
fun typeAndSend(panel: View, text: String) {
    val send = panel.findViewById<View>(R.id.button)
    // The first press opens the editor. A second of looper time lets it open before typing, and
    // the second press sends the text.
    send.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    panel.findViewById<EditText>(R.id.editor).setText(text)
    send.performClick()
}
