/*
 * Activity base that adds a close menu item, which finishes the activity.
 */
package app.ui2

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import org.dorbezo.mss.R

open class CloseableActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.closeable_fragment_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miClose) {
            finish()
        }

        // The close item still falls through to the superclass, so its result, not true, is
        // returned.
        return super.onOptionsItemSelected(item)
    }
}
