/*
 * Lets the user rename one group and try to delete it, with the group handed in through
 * Factory.create before the view is built. onViewCreated sets up the name field, fills it from the
 * group, subscribes to group updates from EntityLabs and wires the buttons, and onDestroyView
 * disposes that subscription. Saving opens UpdateGroupDialogFragment with a new Group carrying the
 * same index. Delete first checks the EntityLabs lists for sensors, keyboards, relays, zone
 * extenders, users and key fobs tied to the group, and shows a blocking dialog naming them; it
 * reaches DeleteGroupDialogFragment only when none remain.
 */
package app.group.update

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import app.auth.DeviceStateGuard
import app.auth.clearFragmentBackStack
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import app.extender.EntityLabs
import app.ui2.DeviceFragment
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.GroupEditBinding as FragmentGroupEditBinding
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.panelOperation.SessionActivity

class GroupEditFragment : DeviceFragment(R.layout.fragment_group_edit) {

    private val binding by viewBinding(FragmentGroupEditBinding::bind)

    /**
     * Set only by Factory.create, then replaced whenever the lab emits an update for the same
     * index, so later checks and dialogs use the latest copy.
     */
    private lateinit var group: Group
    /**
     * Holds the groupsLab update subscription opened in setDynamicUi; onDestroyView disposes it so
     * updates stop reaching the destroyed view.
     */
    private var subscription: Disposable? = null

    /**
     * Picks one outcome in a fixed order: devices or the default group first, then users, then key
     * fobs. For example, a group with no devices, one user and some key fobs shows only the users
     * error.
     */
    private fun showGroupInUseError() {
        if (isGroupInUse()) {
            showSensorsInUseError()
        } else if (hasUsersInGroup()) {
            showUsersInUseError()
        } else if (hasKeyFobsInGroup()) {
            showKeyFobsInUseError()
        } else {
            showDeleteDialog()
        }
    }

    private fun getKeyboardsInGroup(): List<Keyboard> {
        return EntityLabs.getKeyboards().filter { it.isGroupBelongsToKeyboard(group.index) }
    }

    private fun getRelaysInGroup(): List<Relay> {
        return EntityLabs.getRelays().filter { it.isGroupBelongsToRelay(group.index) }
    }

    /**
     * Sensors are matched on their stored group index, while keyboards, relays and zone extenders
     * answer through their own membership methods.
     */
    private fun getSensorsInGroup(): List<Sensor> {
        return EntityLabs.getSensors().filter { it.groupIndex == (group.index) }
    }

    private fun getUsersInGroup(): List<User> {
        // Users are matched by passing the whole Group object, not just its index.
        return EntityLabs.users.filter { it.isGroupBelongsToUser(group) }
    }

    private fun getZoneExtendersInGroup(): List<RalveVio> {
        return EntityLabs.getZoneExtenders().filter { it.isGroupBelongsToRalveVio(group.index) }
    }

    private fun setupNameField() {
        binding.editTextInclude.tvEditTextTitle.setText(R.string.base_name)
        binding.editTextInclude.etEditText.inputType = InputType.TYPE_CLASS_TEXT
        val nameMaxLength = resources.getInteger(R.integer.maximalNameLength)
        binding.editTextInclude.etEditText.filters = arrayOf(InputFilter.LengthFilter(nameMaxLength))
    }

    /**
     * Counts the default group as in use even when nothing is assigned to it, and each helper
     * rescans its full EntityLabs list on every call.
     */
    private fun isGroupInUse(): Boolean {
        val hasSensors = getSensorsInGroup().isNotEmpty()
        val hasKeyboards = getKeyboardsInGroup().isNotEmpty()
        val hasRelays = getRelaysInGroup().isNotEmpty()
        val hasZoneExtenders = getZoneExtendersInGroup().isNotEmpty()

        return if (group.isDefaultGroup || hasKeyboards || hasSensors || hasRelays || hasZoneExtenders) {
            return true
        } else {
            false
        }

    }

    private fun hasKeyFobsInGroup(): Boolean {
        return EntityLabs.getKeyFobs().any { it.groupIndex == group.index }
    }

    private fun hasUsersInGroup(): Boolean {
        return getUsersInGroup().isNotEmpty()
    }

    private fun saveGroupName() {
        val newName = binding.editTextInclude.etEditText.text.toString()
        // Unchanged text does nothing, so no guard check or dialog is triggered.
        if (group.name != newName) {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                // A new Group with the same index carries the name, and the held group is left
                // alone; the field changes only when the lab reports the update.
                val groupWithNewName = Group(group.index, newName)
                val dialog = UpdateGroupDialogFragment.newInstance(groupWithNewName) { popFragmentBackStack() }
                DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
            }
        }
    }

    /**
     * The safe cast and null-safe calls make this do nothing when the host is not a
     * SessionActivity or the tab does not exist.
     */
    private fun selectTab(index: Int) {
        (activity as? SessionActivity)?.findViewById<TabLayout>(R.id.tlSession)?.getTabAt(index)?.select()
    }

    private fun setupClickListeners() {
        binding.btnDelete.setOnClickListener { showDeleteDialog() }
        binding.btnSave.setOnClickListener { saveGroupName() }
        // A view keeps only its last click listener, so this call replaces the one set above and
        // delete always goes through showGroupInUseError.
        setupInUseButton()
    }

    private fun setupInUseButton() {
        binding.btnDelete.setOnClickListener { showGroupInUseError() }
    }

    private fun setDynamicUi() {
        val groupEditBinding = binding
        groupEditBinding.editTextInclude.etEditText.setText(group.name)
        // The default group cannot be deleted from this screen because its button is hidden.
        if (group.isDefaultGroup) {
            groupEditBinding.btnDelete.visibility = View.GONE
        }

        val observable = EntityLabs.groupsLab.updatedItems()
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.value.index == group.index && it.value.name != null }
        // Updates are observed on the main thread, which lets the handler touch the views
        // directly.
        subscription = observable.subscribeBy(onNext = {
                group = it.value
                groupEditBinding.editTextInclude?.etEditText?.setText(it.value.name)
                groupEditBinding.editTextInclude?.etEditText?.setSelection(it.value.name?.length?:0)
        })
    }

    private fun showDeleteDialog() {
        val dialog = DeleteGroupDialogFragment.newInstance(group) { popFragmentBackStack() }
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
    }

    private fun showSensorsInUseError() {
        val entityNames = mutableListOf<String>()
        // Each non-empty device kind adds its label. The labels are joined with ", " into the
        // {{ITEMS}} placeholder, which is matched ignoring case.
        if (getSensorsInGroup().isNotEmpty()) entityNames.add(getString(R.string.base_list_sensors))
        if (getKeyboardsInGroup().isNotEmpty()) entityNames.add(getString(R.string.base_list_keyboards))
        if (getRelaysInGroup().isNotEmpty()) entityNames.add(getString(R.string.base_list_relays))
        if (getZoneExtendersInGroup().isNotEmpty()) entityNames.add(getString(R.string.base_list_zone_extenders))

        val buttonText = requireContext().getString(R.string.feature_error_back_to_sensor_list)
        var message = requireContext().getString(R.string.feature_group_no_empty_error_comment)
        message = message.replace("{{ITEMS}}", entityNames.joinToString(", "), true)
        val data = GroupDeleteBlockDialogFragment.DialogData({
            // Tab 0 is the target for device errors, while the user and key fob errors switch to
            // tab 1.
            selectTab(0)
            clearFragmentBackStack()
        }, message, buttonText)
        showDialog(GroupDeleteBlockDialogFragment.newInstance(data))
    }

    private fun showKeyFobsInUseError() {
        val entityNames = requireContext().getString(R.string.base_list_keyfobs)

        val buttonText = requireContext().getString(R.string.feature_error_back_to_user_list)
        var message = requireContext().getString(R.string.feature_group_no_empty_error_comment)
        message = message.replace("{{ITEMS}}", entityNames, true)
        val data = GroupDeleteBlockDialogFragment.DialogData({
            selectTab(1)
            clearFragmentBackStack()
        }, message, buttonText)
        showDialog(GroupDeleteBlockDialogFragment.newInstance(data))
    }

    private fun showUsersInUseError() {
        var entityNames = this.getString(R.string.base_list_users)
        // Builds the label, a space, then the names, so users u1 and u2 give "<label> u1, u2".
        entityNames += " " + getUsersInGroup().map { it.name }.joinToString(", ")

        val buttonText = requireContext().getString(R.string.feature_error_back_to_user_list)
        var message = requireContext().getString(R.string.feature_group_no_empty_error_comment)
        message = message.replace("{{ITEMS}}", entityNames, true)
        val data = GroupDeleteBlockDialogFragment.DialogData({
            selectTab(1)
            clearFragmentBackStack()
        }, message, buttonText)
        showDialog(GroupDeleteBlockDialogFragment.newInstance(data))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_group_config_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        // After recreation the group passed to create() is gone, so the screen is closed.
        if (!::group.isInitialized) {
            popFragmentBackStack()
            return
        }
        // setupNameField runs before setDynamicUi, so the length filter is already on the field
        // when the stored name is written into it.
        setupNameField()
        setDynamicUi()
        // Listeners are attached last, after the group has been checked as initialized, so their
        // handlers can read it.
        setupClickListeners()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_group_edit)
    }

    companion object Factory {
        fun create(group: Group): GroupEditFragment {
            val fragment = GroupEditFragment()
            // The group is assigned directly on the new instance before it is shown, so it is
            // ready when onViewCreated runs.
            fragment.group = group
            return fragment
        }
    }
}
