/*
 * A base activity that gives subclasses a shared overflow menu. A subclass sets the
 * updateAvailable flag. That flag makes onPrepareOptionsMenu swap the toggle icon for a badged one
 * and show the update item. Selecting a menu item opens the store listing, the profile, or the
 * device list as a fresh task, or logs the user out.
 */
package org.dorbezo.mss.general

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.session.UserSession
import app.ui2.ExitListener
import org.dorbezo.mss.R
import org.dorbezo.mss.profile.ProfileActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity

open class ThreeDotsActivity : AppCompatActivity() {

    private var updateAvailable = false

    protected fun setUpdateAvailable(value: Boolean) {
        updateAvailable = value
        // Makes the framework call onPrepareOptionsMenu again, so the new flag shows without
        // recreating the menu.
        invalidateOptionsMenu()


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.engineer_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_app_update_available -> openStoreListing(this)
            R.id.menu_engineer_profile -> with(Intent(applicationContext, ProfileActivity::class.java)) {
                // SINGLE_TOP reuses the profile activity if it is already on top instead of
                // stacking another copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(this)
            }
            R.id.menu_enginner_panels -> with(Intent(applicationContext, ManageableDevicesActivity::class.java)) {
                // CLEAR_TASK together with NEW_TASK discards the current task and starts the
                // device list as its new root.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
            R.id.menu_enginner_exit -> {
                // Subclasses that implement ExitListener get their exit callback before logout
                // runs.
                if(this is ExitListener) {
                    this.exit()
                }
                UserSession.logout(applicationContext, false)
            }
        }

        // The superclass is called for every item, including the ones handled above, and its
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_toggle)?.setIcon(
            if(updateAvailable) R.drawable.ic_menu_button_with_badge_1
            else R.drawable.ic_more_vert_black_24dp)

        menu?.findItem(R.id.menu_app_update_available)?.isVisible = updateAvailable

        return super.onPrepareOptionsMenu(menu)
    }

    private fun openStoreListing(context: Context) {
        val appPackageName = context.packageName
        try {
            // The market: scheme is tried first; if no app can handle it,
            // ActivityNotFoundException leads to the web listing instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }
}
