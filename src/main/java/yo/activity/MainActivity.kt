package yo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: the main screen, hosted by [MainFragment].
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment(), "main").commitNow()
        }
    }
}
