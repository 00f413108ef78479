/*
 * Builds a free-form speech recognition intent and checks that at least one installed activity can
 * handle it.
 */
package common.core.android.utils

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent

object SpeechUtils {
    /**
     * The free-form model is meant for general dictation rather than search phrases.
     */
    @JvmStatic
    fun createIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    /**
     * @return true when a speech recognizer is installed
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        context.packageManager.queryIntentActivities(createIntent(), 0).isNotEmpty()
}
