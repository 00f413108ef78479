package yo.host.ui.landscape.card

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The screen of a landscape card, opened by the organizer with [LandscapeCardFragment.Args].
 */
class LandscapeCardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the card itself, so adding one here
        // would stack a second card.
        if (savedInstanceState == null) {
            val fragment = LandscapeCardFragment()
            // The activity's extras become the fragment's arguments, so they must come from
            // Args.buildArgs.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
