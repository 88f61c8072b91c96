/*
 * Lets the operator change which groups a user may access, then sends the change over the
 * WebSocket. The user arrives as JSON in the fragment arguments. A GroupCheckAdapter shows the
 * groups and reports each checkbox change into selectedGroups, which drives the save button.
 * Saving builds a User holding only the index and the new group list, switches to the progress
 * view, subscribes to failed WebSocket replies and to user updates, and only then sends the
 * command. A matching update shows success; a failed reply or a 20-second timeout shows the fail
 * view with a retry.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.DeviceStateGuard
import app.auth.JsonUtil
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.ui.GroupCheckAdapter
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.EditOperationModeBinding as DialogEditUserGroupsBinding
import org.dorbezo.mss.model.User
import java.util.concurrent.TimeUnit

class EditUserGroupsDialog : BaseDialogFragment(R.layout.dialog_edit_user_groups) {

    private val binding by viewBinding(DialogEditUserGroupsBinding::bind)

    /**
     * Parsed once, on first use, from the "user" argument; the !! throws if the dialog was created
     * without a "user" argument, as newInstance would supply.
     */
    private val user by lazy { JsonUtil.fromJson(requireArguments().getString("user")!!, User::class.java) }
    /**
     * Replaced on each save rather than reused, because a disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()
    /**
     * Maps each group key to its checked state, as last reported by the adapter; stays empty until
     * the first callback.
     */
    private var selectedGroups: Map<Int, Boolean> = mutableMapOf()
    private lateinit var adapter: GroupCheckAdapter

    companion object {
        fun newInstance(user: User): EditUserGroupsDialog {
            // The user is kept in the fragment arguments (as JSON), so a dialog recreated by the
            // system edits the same user; newInstance is the only place it is set.
            return EditUserGroupsDialog().apply { arguments = Bundle().apply { putString("user", JsonUtil.toJson(user)) } }
        }
    }

    private fun setupRecyclerView() {
        val groups = EntityLabs.groups.toList()
        // singleSelection follows isAllGroupsAllowed, and the callback keeps selectedGroups and
        // the save button in step with every checkbox change.
        adapter = GroupCheckAdapter(
            singleSelection = user.isAllGroupsAllowed,
            allowedGroup = user.groupsAllowed ?: emptyList(),
            userIndex = user.index,
            filteredGroups = groups,
            changesNotifier = { groups ->
                selectedGroups = groups
                updateSaveButton(groups)
            }
        ).apply {
            setOnAction {
                // The block passed is empty, so only guardEditable's own handling runs when the
                // adapter signals an action.
                DeviceStateGuard.guardEditable(activity) { }
            }
        }
        binding.rvGroups.adapter = adapter
        // When editing is not allowed, the save button starts disabled and dimmed, and
        // updateSaveButton keeps it disabled afterwards.
        val isEditable = DeviceStateGuard.isEditable()
        binding.action.isEnabled = isEditable
        if (!isEditable) binding.action.alpha = 0.3f
    }

    private fun updateSaveButton(groups: Map<Int, Boolean>) {
        val slotsFull = EntityLabs.groups.size

        // Key 0 is left out here, as it is in collectSelectedGroupIds.
        val selectedIds = groups
            .filter { it.key != 0 && it.value }
            .keys
            .toTypedArray()

        // Example: with 4 groups and all 4 checked (key 0 aside), isAll is true, so the list to
        // compare becomes [-1].
        val isAll = slotsFull == selectedIds.size

        // -1 stands for "all groups"
        val checkedGroupIds = if (isAll) arrayOf(-1) else selectedIds

        val allGroupsList = user.groupsAllowed

        // Example: opened with [1, 2], then 1 and 3 checked: 2 was removed and 3 added, so the
        // button turns on. Opened with [-1], with every group checked, gives [-1] again, so there
        // is no change. If the opened list is null, both flags stay false and the button stays
        // off.
        val hasRemovedGroup = allGroupsList?.any { it !in checkedGroupIds } == true
        val hasAddedGroup = checkedGroupIds.any { allGroupsList != null && it !in allGroupsList }
        // Counts any checked entry, including key 0.
        val hasSelection = groups.values.any { it }

        val shouldEnable = hasSelection && (hasAddedGroup || hasRemovedGroup)

        binding.action.apply {
            if (shouldEnable && DeviceStateGuard.isEditable()) {
                isEnabled = true
                alpha = 1.0f
            } else {
                isEnabled = false
                alpha = 0.3f
            }
        }
    }


    override fun onStart() {
        super.onStart()
        DialogHelper.setFullHeight(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.editFieldClose.setOnClickListener { onCloseClick(it) }
        binding.cancel.setOnClickListener { onCancelClick(it) }
        binding.action.setOnClickListener { onSaveClick(it) }
    }

    private fun onSaveClick(view: View) {
        onSaveClicked()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClicked() {
        // Nothing is sent when the selection is empty or equals the opened list.
        val updatedUser = buildUserFromSelection()
        if (hasChanges(updatedUser)) saveUser(updatedUser)
    }

    private fun buildUserFromSelection(): User =
        User(index = user.index).apply {
            groupsAllowed = getSelectedGroupsForSave()
        }

    private fun hasChanges(updatedUser: User): Boolean {
        if (updatedUser.groupsAllowed.isNullOrEmpty()) return false
        // Uses list equality, so the same ids in a different order count as a change.
        return user.groupsAllowed != updatedUser.groupsAllowed
    }

    private fun saveUser(user: User) {
        DialogHelper.setFullWidthWrapHeight(dialog)
        changeToProcessWindow()

        // Cancels an earlier attempt's subscriptions before a retry starts new ones.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Both listeners are in place before the command goes out, so a reply that arrives right
        // after sending is seen.
        subscribeToWebSocketResponses(user)
        subscribeForUpdates(user)

        val command: String = WebSocketCommandBuilder.updateUser(user)
        WebSocketManager.sendCommand(command)
    }

    private fun subscribeForUpdates(user: User) {
        val obs = EntityLabs.usersLab.updatedItems()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .filter { update ->
                // compares against the groups the dialog was opened with
                this.user.groupsAllowed?.let { it != update.value.groupsAllowed } ?: false
            }
            .observeOn(AndroidSchedulers.mainThread())

        // On timeout, the fail view retries with the same updated user. A passing update disposes
        // every subscription, the WebSocket listener included, so that listener's timer cannot
        // later replace the success view.
        disposables.add(obs.subscribeBy(
            onError = { showErrorDialog({ saveUser(user) }) },
            onNext = {
                disposables.dispose()
                changeToSuccessWindow()
            }
        ))
    }

    private fun subscribeToWebSocketResponses(user: User) {
        // The timeout sits before the filter, so any reply, including a success, restarts the
        // 20-second timer; only failed replies reach onNext.
        val obs = WebSocketSubscriptions.userUpdates
            .timeout(20, TimeUnit.SECONDS)
            .filter { it.failed() }
            .observeOn(AndroidSchedulers.mainThread())

        // Either outcome ends both subscriptions, so a later user update cannot switch the fail
        // view back to success.
        disposables.add(obs.subscribeBy(
            onError = {
                disposables.dispose()
                showErrorDialog({ saveUser(user) })
            },
            onNext = { reply ->
                disposables.dispose()
                showErrorDialog({ saveUser(user) }, reply.getLocalizedErrorDescription(requireContext()))
            }
        ))
    }

    private fun showErrorDialog(retry: () -> Unit, errorDescription: String? = null) {
        changeToFailWindow(retry, errorDescription)
    }

    private fun getSelectedGroupsForSave(): List<Int> {
        return if (isAllSelected()) listOf(-1) else collectSelectedGroupIds()
    }

    private fun isAllSelected(): Boolean {
        // This is false on an empty map, so a save before any selection callback sends nothing.
        // Unlike the button check, it also counts key 0.
        return selectedGroups.isNotEmpty() && selectedGroups.values.all { it }
    }

    private fun collectSelectedGroupIds(): List<Int> {
        return selectedGroups.filter { it.key != 0 && it.value }.keys.toList()
    }

    /**
     * Ends any save in progress together with the view.
     */
    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
