/*
 * Lets the user pick one of four delay settings of a group, in five-minute steps, and sends the
 * change over the web socket. create() supplies the group and which delay to edit, and bindViews
 * fills the title, the info text and a 13-entry picker for that delay. On confirm, the picked
 * index becomes minutes; if the value changed, the process window shows, two 20-second waits start
 * and the command is sent. A matching group update shows the success window, while a failed reply
 * or a timeout shows the fail window with a retry. The update still in flight is kept so onResume
 * can send it again.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import events.Notification
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldNumberPickerBinding as DialogEntryExitDelayBinding
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.WebSocketResponse

/**
 * Edits one of four delay values of a group; build it with create(), because delayType and group
 * must be set before the view is created. A dialog recreated without them closes itself.
 */
class EntryExitDelayDialogFragment : BaseDialogFragment(R.layout.dialog_entry_exit_delay) {

    private val binding by viewBinding(DialogEntryExitDelayBinding::bind)

    /**
     * Holds the two waits of the current update. Either wait's handler disposes the whole
     * composite, so whichever fires first also cancels the other.
     */
    private var disposables = CompositeDisposable()
    /**
     * The last group sent and not yet settled; onResume resends it, and onPause drops it once both
     * waits have ended.
     */
    private var pendingGroup: Group? = null
    private lateinit var delayType: DelayType
    private lateinit var group: Group

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no group, so it
        // closes itself.
        if (!::group.isInitialized) {
            dismiss()
            return
        }

        bindViews()
        setupClickListeners()
    }


    private fun bindViews() {
        val times = buildDelayOptions()

        binding.titleText.setText(when (delayType) {
            DelayType.Entry -> R.string.feature_entry_exit_time_title_entry
            DelayType.Exit -> R.string.feature_entry_exit_time_title_exit
            DelayType.EntryStay -> R.string.feature_entry_exit_time_title_arm_stay_entry
            DelayType.ExitStay -> R.string.feature_entry_exit_time_title_arm_stay_exit
        })

        binding.infoText.setText(when (delayType) {
            DelayType.Entry, DelayType.EntryStay ->
                R.string.feature_info_settings_entry_time
            DelayType.Exit, DelayType.ExitStay ->
                R.string.feature_info_settings_exit_time
        })

        // The picker shows labels only; its value is an index from 0 to 12 that submitDelayChange
        // turns back into minutes.
        with(binding.sectionPicker) {
            displayedValues = times.toTypedArray()
            minValue = 0
            maxValue = times.size - 1

            // Starts on the stored delay, for example 15 minutes gives index 3, and a null value
            // gives index 0, the no-delay entry.
            value = when (delayType) {
                DelayType.Entry -> group.entryTime.toPickerIndex()
                DelayType.Exit -> group.exitTime.toPickerIndex()
                DelayType.EntryStay -> group.entryTimeOnArmStay.toPickerIndex()
                DelayType.ExitStay -> group.exitTimeOnArmStay.toPickerIndex()
            }
        }
    }

    private fun setupClickListeners() {
        binding.actionButton.setOnClickListener(this::onConfirmClicked)
        binding.closeIcon.setOnClickListener(this::onCloseClicked)
        binding.cancelButton.setOnClickListener(this::onBackClicked)
    }

    private fun onConfirmClicked(view: View) {
        submitDelayChange()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onBackClicked(view: View) {
        dismiss()
    }

    /**
     * Shows the fail window and passes it the action to run on retry, plus an optional error text.
     */
    private fun runActionOnUiThread(action: () -> Unit, message: String? = null) {
        activity?.runOnUiThread {
            changeToFailWindow(action, message)
        }
    }

    /**
     * Shows the process window while an update is awaited.
     */
    private fun dismissOnUiThread() {
        activity?.runOnUiThread {
            changeToProcessWindow()
        }
    }

    /**
     * Shows the success window once the group update has arrived.
     */
    private fun refreshOnUiThread() {
        activity?.runOnUiThread {
            changeToSuccessWindow()
        }
    }

    private fun submitDelayChange() {
        // The index maps back to minutes: index 3 gives 15, and index 0 gives 0.
        val minutes = binding.sectionPicker.value * 5
        // The group sent carries only the index and the one delay set here; any other fields take
        // the Group constructor's defaults.
        val updatedGroup = when (delayType) {
            DelayType.Entry -> Group(index = group.index, entryTime = minutes)
            DelayType.Exit -> Group(index = group.index, exitTime = minutes)
            DelayType.EntryStay -> Group(index = group.index, entryTimeOnArmStay = minutes)
            DelayType.ExitStay -> Group(index = group.index, exitTimeOnArmStay = minutes)
        }
        // Compares only the edited delay with the current group; if it is unchanged, nothing is
        // shown or sent.
        val noChange = when (delayType) {
            DelayType.Entry -> updatedGroup.entryTime == group.entryTime
            DelayType.Exit -> updatedGroup.exitTime == group.exitTime
            DelayType.EntryStay -> updatedGroup.entryTimeOnArmStay == group.entryTimeOnArmStay
            DelayType.ExitStay -> updatedGroup.exitTimeOnArmStay == group.exitTimeOnArmStay
        }

        if (!noChange) {
            dismissOnUiThread()
            updateGroup(updatedGroup)
        }
    }

    private fun updateGroup(updatedGroup: Group) {
        // Cancels any earlier waits and starts a fresh composite, because a disposed composite
        // would dispose anything added to it at once.
        disposables.dispose()
        disposables = CompositeDisposable()
        pendingGroup = updatedGroup

        // The timeout sits before the filter, so any updated item restarts the 20 seconds, not
        // just the matching one. A match, meaning the same index and the sent delay, shows the
        // success window. A timeout shows the fail window, whose retry sends the same group again.
        EntityLabs.groupsLab
            .updatedItems()
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .timeout(20, TimeUnit.SECONDS)
            .filter(GroupUpdateFilter(updatedGroup, this))
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                disposables.dispose()
                runActionOnUiThread(action = {
                    dismissOnUiThread()
                    updateGroup(updatedGroup)
                })
            }, onNext = {
                disposables.dispose()
                refreshOnUiThread()
            })
            .also { disposables.add(it) }

        // Every reply restarts the timeout, but only failed ones reach onNext. They show the fail
        // window with the reply's localized error and a retry that sends the same group again.
        SubscriptionRegistry.groupUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .filter(FailedReplyFilter)
            .subscribeBy(onError = {
                disposables.dispose()
                runActionOnUiThread(action = {
                    dismissOnUiThread()
                    updateGroup(updatedGroup)
                })
            }, onNext = { reply ->
                disposables.dispose()
                runActionOnUiThread(action = {
                    dismissOnUiThread()
                    updateGroup(updatedGroup)
                }, reply.getLocalizedErrorDescription(requireContext()))
            })
            .also { disposables.add(it) }


        // The command goes out only after both waits are subscribed, so a reply that comes back at
        // once still finds a listener.
        val jsonToSend = WebSocketCommandBuilder.instance.updateGroup(updatedGroup)
        WebSocketManager.instance.sendCommand(jsonToSend)
    }

    /**
     * Gives 13 labels: the no-delay text, then 5, 10 … 60 substituted for the {{TIME}}
     * placeholder, matched regardless of case.
     */
    private fun buildDelayOptions(): List<String> {
        return buildList {
            add(getString(R.string.feature_arm_confirmation_state_no))
            for (i in 5..60 step 5) {
                add(
                    getString(R.string.feature_entry_exit_time_state_time)
                        .replace("{{TIME}}", "$i", ignoreCase = true)
                )
            }
        }
    }

    // Picker entries go in steps of 5; index 0 stands for no delay.
    private fun Int?.toPickerIndex(): Int =
        this?.div(5) ?: 0

    /**
     * Ends both waits so that no handler runs against a destroyed view.
     */
    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    /**
     * clear() cancels the pending waits but keeps the composite usable; onResume sends again.
     */
    override fun onPause() {
        // After a handler has disposed the composite, its size reads zero, so the update has ended
        // and there is nothing to resend.
        if (disposables.size() == 0) pendingGroup = null
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs after every onPause and on first show; pendingGroup is null on first show, so the
        // resend happens only when an update was cut off by a pause.
        pendingGroup?.let {
            dismissOnUiThread()
            updateGroup(it)
        }
    }

    /**
     * Passes only updates for the same group index whose edited delay equals the value sent. It
     * reads delayType from the fragment, so it follows the fragment's current setting.
     */
    private class GroupUpdateFilter(
        private val group: Group,
        private val fragment: EntryExitDelayDialogFragment
    ) : Predicate<Notification<Group>> {
        override fun test(value: Notification<Group>): Boolean {
            val equalsId = value.value.index == group.index
            val equalsDelay = when (fragment.delayType) {
                DelayType.Entry -> value.value.entryTime == group.entryTime
                DelayType.Exit -> value.value.exitTime == group.exitTime
                DelayType.EntryStay -> value.value.entryTimeOnArmStay == group.entryTimeOnArmStay
                DelayType.ExitStay -> value.value.exitTimeOnArmStay == group.exitTimeOnArmStay
            }

            return equalsId && equalsDelay
        }
    }

    /**
     * Lets through only replies whose failed() is true.
     */
    private object FailedReplyFilter : Predicate<WebSocketResponse> {
        override fun test(value: WebSocketResponse): Boolean = value.failed()
    }

    enum class DelayType {
        Entry,
        Exit,
        EntryStay,
        ExitStay
    }

    companion object {
        /**
         * Sets delayType and group on a new instance before any view exists; these values are not
         * saved in arguments.
         */
        fun create(
            group: Group,
            delayType: DelayType
        ): EntryExitDelayDialogFragment =
            EntryExitDelayDialogFragment().apply {
                this.delayType = delayType
                this.group = group
            }
    }
}
