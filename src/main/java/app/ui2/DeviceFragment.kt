/*
 * Fragment base for device screens. It hides the keyboard as its view is destroyed and shows
 * dialogs through either the activity-level fragment manager helper or the hosting activity's own
 * manager. Device actions run through DeviceStateGuard, picked by the entity's model type.
 */
package app.ui2

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.auth.DeviceStateGuard
import app.auth.getActivityFragmentManager
import app.auth.hideKeyboardFromFragment
import commondialogs.DialogHelper
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

abstract class DeviceFragment : Fragment  {

    constructor(
        @LayoutRes contentLayoutId: Int
    ) : super(contentLayoutId)
    constructor() : super()

    override fun onDestroyView() {
        // Hiding happens before super, while the view still exists.
        hideKeyboardFromFragment()
        super.onDestroyView()
    }

    protected fun showDialog(dialogFragment: DialogFragment){
        DialogHelper.showDialogFragment(dialogFragment,getActivityFragmentManager())
    }


    fun showDialogInActivity(dialogFragment: DialogFragment){
        // When the fragment is not attached, activity is null, and null is passed on.
        DialogHelper.showDialogFragment(dialogFragment,activity?.supportFragmentManager)
    }

    /**
     * The first matching branch wins, so if one model type extends another, the earlier branch
     * takes it. requireActivity throws when detached, and other entity types throw as well.
     */
    fun runDeviceAction(action: () -> Unit, entity: Entity){
        when(entity){
            is Sensor -> DeviceStateGuard
                .guardSensor(requireActivity(),action,entity)
            is Keyboard -> DeviceStateGuard
                .guardKeyboard(requireActivity(),action,entity)
            is Repeater -> DeviceStateGuard
                .guardRepeater(requireActivity(),action,entity)
            is RalveVio -> DeviceStateGuard
                .guardRalveVio(requireActivity(),action,entity)
            is Relay -> DeviceStateGuard
                .guardRelay(requireActivity(),action,entity)
            else -> throw Exception("Unsupported device type!!!")
        }
    }


}
