/*
 * Lets the user switch one QuariZo, picked by selectedIndex from EntityLabs, between multi mode
 * (the "all groups" choice) and single mode in one group. On view creation rgGroup gets a leading
 * "all" button plus one button per group the user belongs to, and buttonGroupIndices records which
 * group each button id means. Confirming maps the checked id back to a group, builds an updated
 * copy of the fob and, if anything changed, sends it over the web socket. Two Rx streams then
 * race: a matching keyFobsLab update shows success, while a failed quariZoUpdates event or a 20
 * second timeout shows a fail window whose retry resends.
 */
package app.quarizo.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.LinearLayout
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.EditGroupBinding as DialogChangeGroupBinding
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.User
import java.util.concurrent.TimeUnit

class SensorGroupDialog : BaseDialogFragment(R.layout.dialog_change_group) {

    private val binding by viewBinding(DialogChangeGroupBinding::bind)

    /**
     * Stays -1 unless newInstance sets it; it is used as the key for both the fob and the user
     * lookup.
     */
    private var selectedIndex = -1
    /**
     * A var because updateSensor replaces it after disposing, since a disposed CompositeDisposable
     * disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    // Radio button id -> group index, -1 stands for the "all groups" option
    private val buttonGroupIndices = mutableMapOf<Int, Int>()

    companion object Factory {
        // The index is kept in a field rather than in fragment arguments.
        fun newInstance(selectedIndex: Int): SensorGroupDialog {
            val fragment = SensorGroupDialog()
            fragment.selectedIndex = selectedIndex
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullHeight(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        initGroupButtons()
    }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun bindClickListeners() {
        binding.btnCancel.setOnClickListener { onBackClicked(it) }
        binding.ivClose.setOnClickListener { onCloseClicked(it) }
        binding.btnAction.setOnClickListener { onConfirmClicked(it) }
    }

    private fun onBackClicked(view: View) = dismiss()

    private fun onCloseClicked(view: View) = dismiss()

    private fun initGroupButtons() {
        populateGroupButtons()
    }

    @SuppressLint("InflateParams")
    private fun populateGroupButtons() {
        val quariZo = findSelectedFob()

        val currentIndex = quariZo?.groupIndex

        // Standalone group that is never added to the layout
        RadioGroup(context).orientation = LinearLayout.VERTICAL
        val inflater = LayoutInflater.from(context)

        // The loop runs from -1 so the "all" button is always added first, before the group
        // buttons.
        val buttonsCount = EntityLabs.groupsLab.size()

        for (index in -1..<buttonsCount) {
            if (index == -1) {
                val radioButton =
                    inflater.inflate(R.layout.view_radio_button_white, null) as RadioButton
                // Generated ids keep each button's key in buttonGroupIndices unique.
                radioButton.id = View.generateViewId()
                radioButton.text = getString(R.string.base_all_default)
                radioButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                binding.rgGroup.addView(radioButton)
                buttonGroupIndices[radioButton.id] = index
                // Checked whenever the fob is not in single mode, including when no fob is found
                // for selectedIndex.
                if (findSelectedFob()?.isInSingleMode != true) radioButton.isChecked = true

            } else {
                val group = EntityLabs.groupsLab.elementAt(index)
                // Groups the current user does not belong to get no button, so the loop index and
                // group.index can differ; the map stores group.index.
                if (getCurrentUser()?.isGroupBelongsToUser(group) != true) continue

                val radioButton =
                    inflater.inflate(R.layout.view_radio_button_white, null) as RadioButton
                radioButton.id = View.generateViewId()
                radioButton.text = group.buildGroupName(requireContext())
                radioButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                binding.rgGroup.addView(radioButton)
                buttonGroupIndices[radioButton.id] = group.index
                // Only a fob in single mode preselects its own group, so at most one of the
                // preselection rules applies.
                if (group.index == currentIndex && findSelectedFob()?.isInSingleMode == true)
                    radioButton.isChecked = true
            }
        }
    }

    private fun findSelectedFob(): QuariZo? {
        return EntityLabs.keyFobsLab.get(selectedIndex)
    }

    private fun getCurrentUser(): User? {
        // The user is looked up with the same selectedIndex used for the fob.
        return EntityLabs.usersLab.get(selectedIndex)
    }

    private fun onConfirmClicked(view: View) {
        submitChange()
    }

    private fun submitChange() {
        var updatedFob: QuariZo? = null
        // With nothing checked, checkedRadioButtonId is -1, which has no map entry, so the choice
        // falls back to -1 and multi mode; a button mapped to group 3 yields
        // convertedToSingleStateForUpdate(3).
        when (val selectedGroupIndex = buttonGroupIndices[binding.rgGroup.checkedRadioButtonId] ?: -1) {
            -1 -> findSelectedFob()?.let { updatedFob = it.convertedToMultiStateForUpdate() }
            else -> findSelectedFob()?.let {
                updatedFob = it.convertedToSingleStateForUpdate(selectedGroupIndex)
            }
        }

        updatedFob?.let { quariZo ->
            // Nothing changed, nothing to send
            if (quariZo.groupIndex == findSelectedFob()?.groupIndex && quariZo.isInSingleMode == findSelectedFob()?.isInSingleMode) return

            // The dialog is resized from full height before switching to the process window.
            DialogHelper.setFullWidthWrapHeight(dialog)
            changeToProcessWindow()
            updateSensor(quariZo = quariZo)
        }
    }

    private fun updateSensor(quariZo: QuariZo) {
        // Ends any streams left from an earlier attempt so a retry does not stack watchers.
        disposables.dispose()
        disposables = CompositeDisposable()

        // The timeout applies to the wait for each next emission, so with no matching event within
        // 20 seconds the stream errors into the fail window.
        val timeout = 20L
        val timeUnit = TimeUnit.SECONDS

        disposables.add(
            EntityLabs.keyFobsLab.updatedItems()
                .observeOn(Schedulers.computation())
                .timeout(timeout, timeUnit)
                // Wait for the update of this fob in the requested mode
                .filter {
                    // For a single-mode request, the group check reads the fob from keyFobsLab at
                    // event time; with a requested group 2, an update passes once the stored fob
                    // reports group 2 as well.
                    val indexes = it.value.index == quariZo.index
                    val onlyOneUser =
                        if (quariZo.isInSingleMode) quariZo.groupIndex == findSelectedFob()?.groupIndex
                        else !it.value.isInSingleMode

                    // An update for another fob index never passes.
                    indexes && onlyOneUser
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { error ->
                        disposables.dispose()

                        changeToFailWindow({
                            // Retry shows the process window again and reruns the whole send with
                            // the same fob.
                            changeToProcessWindow()
                            updateSensor(quariZo = quariZo)
                        }, null)

                    },

                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )

        // This timeout sits before the failed() filter, so any quariZoUpdates event, failed or
        // not, resets the 20 second timer.
        disposables.add(
            WebSocketSubscriptions.quariZoUpdates
                .timeout(timeout, timeUnit)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.failed() }
                .subscribeBy(
                    onError = { error ->
                        disposables.dispose()
                        activity?.runOnUiThread {
                            // Posting to the UI thread keeps the window change on the main thread.
                            changeToFailWindow({
                                changeToProcessWindow()
                                updateSensor(quariZo = quariZo)
                            }, null)
                        }
                    },
                    onNext = { event ->
                        disposables.dispose()
                        changeToFailWindow({
                            changeToProcessWindow()
                            updateSensor(quariZo = quariZo)
                        }, event.getLocalizedErrorDescription(requireContext()))
                    }
                )
        )

        // Both watchers are subscribed before the command is sent, so a reply that arrives right
        // after sending can still reach their filters.
        val message = WebSocketCommandBuilder.updateEntity(quariZo)
        WebSocketManager.sendCommand(
            message
        )
    }
}
