/*
 * Device fragment that adds the engineer menu: profile, panels and exit.
 */
package app.ui2

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.session.UserSession
import org.dorbezo.mss.R
import org.dorbezo.mss.profile.ProfileActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity

open class EngineerFragment : DeviceFragment()  {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.engineer_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_engineer_profile -> {
                startActivity(Intent(context,
                    ProfileActivity::class.java).apply {
                        // SINGLE_TOP reuses a ProfileActivity already on top instead of stacking a
                        // second one.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                )
            }
            R.id.menu_enginner_exit -> {
                // The activity is told to exit only if it implements ExitListener; logout runs
                // either way.
                when(val it= activity){
                    is ExitListener ->{
                        it.exit()
                    }
                }
                UserSession.logout(requireContext(),false)
            }
            R.id.menu_enginner_panels -> {
                startActivity(Intent(context,
                    ManageableDevicesActivity::class.java).apply {
                        // The panels screen starts a new task and clears the current one, so back
                        // does not return here.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                )
            }
        }

        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item)
    }
}
