package yo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: the main screen, hosted by [MainFragment].
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores "main"; adding it again would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment(), "main").commitNow()
        }
    }

    /** Back goes to the open location search first. */
    override fun onBackPressed() {
        // Assumes "main" exists; commitNow in onCreate adds it before any back press.
        val search = (supportFragmentManager.findFragmentByTag("main") as MainFragment).locationSearch
        if (search == null || !search.onBackPressed()) super.onBackPressed()
    }
}
