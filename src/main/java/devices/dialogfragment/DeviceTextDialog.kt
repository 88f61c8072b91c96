/*
 * Renames one device entity and sends the new name over the WebSocket. A companion factory stores
 * the entity in one of the lateinit fields and builds DeviceTextDialogData with the header, the
 * button texts and the length limit. onViewCreated binds that data to the layout and pre-fills the
 * edit field from whichever entity field is initialized. Save goes through DeviceStateGuard to
 * saveEdit, which sends a rename only when the name changed, switching to the process window
 * first. Each update method then waits on two streams: the entity's echoed new name means success,
 * and a failed server reply or a 20-second silence shows the fail window with a retry.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import app.auth.DeviceStateGuard
import app.auth.viewBinding
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldBinding5 as DialogEditFieldDeviceTextBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.Zone
import org.dorbezo.mss.model.RalveVio
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * Dialog that renames a single device entity. A factory sets exactly one entity field, or zone
 * together with its ralveVio, and that choice decides what is shown and what is sent.
 */
class DeviceTextDialog : BaseDialogFragment(R.layout.dialog_edit_field_device_text) {

    /**
     * The view binding is bound to the inflated layout. Only touch it between onViewCreated and
     * onDestroyView.
     */
    private val binding by viewBinding(DialogEditFieldDeviceTextBinding::bind)

    /**
     * Set only by the companion factories. A fragment re-created by the framework through its
     * no-argument constructor lacks it, and onViewCreated checks for that case.
     */
    internal lateinit var dialogData: DeviceTextDialogData

    /**
     * Which of these fields are initialized decides the behaviour. setupEditField picks the
     * pre-filled name from them, and saveEdit picks the update calls from them. newZoneDialog sets
     * both zone and ralveVio; every other factory sets exactly one field.
     */
    internal lateinit var sensor: Sensor
    internal lateinit var panelSettings: PanelSettings
    internal lateinit var keyboard: Keyboard
    internal lateinit var repeater: Repeater
    internal lateinit var relay: Relay
    internal lateinit var ralveVio: RalveVio
    internal lateinit var zone: Zone

    internal data class DeviceTextDialogData(
            @StringRes val titleRes: Int,
            @StringRes val cancelButtonRes: Int,
            @StringRes val actionButtonRes: Int,
            val maximalLength: Int,
            val typeText: FieldType
    )

    /**
     * onConfirm, bindData and setupEditField all switch on this type. A new constant needs a
     * branch in each of them, because the when statements are exhaustive.
     */
    enum class FieldType {
        EditName
    }

    /**
     * A var, because every update method disposes the current set and assigns a fresh one. A
     * disposed CompositeDisposable at once disposes anything added to it later, so it cannot be
     * reused.
     */
    internal var disposables = CompositeDisposable()

    /**
     * The factories must be used instead of the constructor. They set the entity and dialogData
     * before the fragment is shown, so both are present when onViewCreated runs.
     */
    companion object {

        fun newKeyboardDialog(context: Context, keyboard: Keyboard): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.keyboard = keyboard

            val dialogData = buildDialogData(context, keyboard)

            dialog.dialogData = dialogData

            return dialog
        }

        fun newPanelSettingsDialog(context: Context, panelSettings: PanelSettings): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.panelSettings = panelSettings

            val dialogData = buildDialogData(context, panelSettings)
            dialog.dialogData = dialogData

            return dialog
        }

        fun newRelayDialog(context: Context, relay: Relay): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.relay = relay

            val dialogData = buildDialogData(context, relay)
            dialog.dialogData = dialogData

            return dialog
        }

        fun newRepeaterDialog(context: Context, repeater: Repeater): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.repeater = repeater

            val dialogData = buildDialogData(context, repeater)
            dialog.dialogData = dialogData

            return dialog
        }

        fun newSensorDialog(context: Context, sensor: Sensor): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.sensor = sensor

            val dialogData = buildDialogData(context, sensor)
            dialog.dialogData = dialogData

            return dialog
        }

        fun newRalveVioDialog(context: Context, ralveVio: RalveVio): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.ralveVio = ralveVio

            val dialogData = buildDialogData(context, ralveVio)
            dialog.dialogData = dialogData

            return dialog
        }

        // The zone is edited, but the rename is sent as a change to its zone extender. That is why
        // both the ralveVio and the zone are kept. The zone header is chosen here because the zone
        // is passed to buildDialogData.
        fun newZoneDialog(context: Context, ralveVio: RalveVio, zone: Zone): DeviceTextDialog {
            val dialog = DeviceTextDialog()
            dialog.ralveVio = ralveVio
            dialog.zone = zone

            val dialogData = buildDialogData(context, zone)
            dialog.dialogData = dialogData

            return dialog
        }

        // The header text is chosen by the runtime type of the entity, and the sensor header is
        // the fallback for any other Entity. The cancel button, the save button and the length
        // limit are the same for every type. For example, a Zone gives
        // feature_device_name_zone_header, and a RalveVio gives the zone extender header.
        private fun buildDialogData(context: Context, entity: Entity): DeviceTextDialogData {
            var headerResId = R.string.feature_device_name_sensor_header

            when (entity) {
                is PanelSettings -> headerResId = R.string.feature_device_name_panel_header
                is Sensor -> {
                    // A sensor whose isSiren flag is true is titled as a siren, even though it is
                    // still saved through updateSensor.
                    headerResId = if (entity.isSiren) {
                        R.string.feature_device_name_siren_header
                    } else {
                        R.string.feature_device_name_sensor_header
                    }
                }
                is Relay -> {
                    headerResId = R.string.feature_device_name_relay_header
                }
                is RalveVio -> {
                    headerResId = R.string.feature_device_name_zone_extender_header
                }
                is Zone -> {
                    headerResId = R.string.feature_device_name_zone_header
                }
                is Repeater -> {
                    headerResId = R.string.feature_device_name_repeater_header
                }
                is Keyboard -> {
                    headerResId = R.string.feature_device_name_keyboard_header
                }
                else -> {
                }
            }

            // The maximum length comes from the maximalNameLength integer resource, so the context
            // passed in must be able to resolve app resources.
            return DeviceTextDialogData(
                    headerResId,
                    R.string.base_button_cancel,
                    R.string.base_button_save,
                    context.resources.getInteger(R.integer.maximalNameLength), FieldType.EditName
            )
        }
    }

    /**
     * The close icon and the cancel button both just dismiss. Only the action button can lead to a
     * save.
     */
    private fun setupClickListeners() {
        binding.ivEditFieldClose.setOnClickListener {
            onCancelClicked(it)
        }
        binding.btnEditFieldAction.setOnClickListener {
            onConfirmClicked(it)
        }
        binding.includeBtnEditFieldCancel.setOnClickListener {
            onDismissClicked(it)
        }
    }

    // Заслушиване на промяна в името на сигнала (за капитализация на първа буква)
    private fun setupNameCapitalization() {
        // The watcher is attached only when the field is still empty after setupEditField has
        // pre-filled it. An entity that already has a name gets no capitalization.
        binding.etlEditField.text?.let { text ->
            if (text.isNotEmpty())
                return

            // beforeTextChanged and onTextChanged are left empty. All the work happens in
            // afterTextChanged, once the edit is applied.
            binding.etlEditField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The first character of the field's text is uppercased and the rest is copied as
                // is. For example, typing "k" into the empty field leaves "K" with the cursor
                // after it.
                override fun afterTextChanged(s: Editable?) {
                    val upperAlternative: String = text[0].uppercaseChar().toString()
                    val lowercaseRest: CharSequence = if (text.length > 1) text.subSequence(1, text.length)
                    else ""

                    // The watcher removes itself before calling setText. Without this, the setText
                    // call would fire afterTextChanged again and recurse. It also means only the
                    // first edit is capitalized.
                    binding.etlEditField.removeTextChangedListener(this)
                    binding.etlEditField.setText("$upperAlternative$lowercaseRest")
                    // The cursor is moved to the end, since setText would otherwise reset the
                    // selection.
                    binding.etlEditField.setSelection(text.length)
                }
            })
        }
    }

    private fun onCancelClicked(v: View?) {
        dismiss()
    }

    /**
     * The save runs only from inside the block handed to DeviceStateGuard.guardArmedAndOnline. If
     * that block is not invoked, nothing is sent and the dialog stays open.
     */
    private fun onConfirmClicked(v: View?) {
        DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
            onConfirm(dialogData.typeText)
        }
    }

    private fun onDismissClicked(v: View?) {
        dismiss()
    }

    /**
     * The new name is compared with the held entity's name, and a command is sent only if it
     * differs. Example: a sensor named "Door" at index 3 saved as "Door" sends nothing and leaves
     * the dialog open. Saved as "Gate", it switches to the process window and sends Sensor(name =
     * "Gate", index = 3).
     */
    private fun saveEdit() {
        // This is null only if the field has no text object. The null then goes into the new
        // entity and into the comparison unchanged.
        val name = binding.etlEditField.text?.toString()

        if (::sensor.isInitialized) {
            val sensorBefore = this.sensor
            // The outgoing entity carries just the new name and the index of the held sensor. Any
            // other fields take whatever values the Sensor constructor gives them.
            val sensorAfter = Sensor(name = name, index = sensor.index)
            if (sensorAfter.name != sensorBefore.name) {
                hideProgressAsync()
                updateSensor(sensorAfter)
            }
        }
        // PanelSettings is rebuilt from the name alone, with no index. updatePanelSettings
        // confirms success by name only.
        if (::panelSettings.isInitialized) {
            val panelBefore = panelSettings
            val panelAfter = PanelSettings(name = name)
            if (panelBefore.name != panelAfter.name) {
                hideProgressAsync()
                updatePanelSettings(panelAfter)
            }
        }

        if (::keyboard.isInitialized) {
            val keyboardBefore = this.keyboard
            val keyboardAfter = Keyboard(name = name, index = keyboard.index)
            if (keyboardAfter.name != keyboardBefore.name) {
                hideProgressAsync()
                updateKeyboard(keyboardAfter)
            }
        }

        if (::repeater.isInitialized) {
            val repeaterBefore = this.repeater
            val repeaterAfter = Repeater(name = name, index = repeater.index)
            if (repeaterAfter.name != repeaterBefore.name) {
                hideProgressAsync()
                updateRepeater(repeaterAfter)
            }
        }

        if (::relay.isInitialized) {
            val relayBefore = this.relay
            val relayAfter = Relay(name = name, index = relay.index)
            if (relayAfter.name != relayBefore.name) {
                hideProgressAsync()
                updateRelay(relayAfter)
            }
        }

        // Zone must be checked before ralveVio because the zone factory sets both. The else-if
        // keeps a zone rename from also sending an extender rename.
        if (::zone.isInitialized) {
            // A zone is renamed through its zone extender
            val zoneBefore = zone
            // The renamed zone keeps its own index. The extender sent with it lists only this one
            // zone, under the extender's index.
            val zoneAfter = Zone(name = name, index = zone.index)
            val ralveVioAfter = RalveVio(index = ralveVio.index, zones = listOf(zoneAfter))
            // The edited name is compared with the zone's current name. When they differ, the
            // extender-level command carrying the zone is sent.
            if (name != zoneBefore.name) {
                hideProgressAsync()
                updateRalveVioZone(ralveVioAfter, zoneAfter)
            }
        } else if (::ralveVio.isInitialized) {
            // This branch is reached only from newRalveVioDialog, and it renames the extender
            // itself rather than one of its zones.
            val ralveVioBefore = this.ralveVio
            val ralveVioAfter = RalveVio(index = ralveVio.index, name = name)
            if (ralveVioAfter.name != ralveVioBefore.name) {
                hideProgressAsync()
                updateRalveVio(ralveVioAfter)
            }
        }
    }

    /**
     * The window is sized in onStart, since the dialog window may not exist earlier in the
     * fragment's lifecycle.
     */
    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(dialog)
    }

    /**
     * Soft input is set to pan mode so the keyboard shifts the dialog instead of resizing it. A
     * fragment that lost its factory data is dismissed before any binding happens, so the lateinit
     * dialogData is never read uninitialized.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (!::dialogData.isInitialized) {
            dismiss()
            return
        }
        // The field is filled before the click listeners are attached, and bindData also decides
        // whether the capitalization watcher is added.
        bindData(dialogData.typeText)
        setupClickListeners()
    }

    private fun onConfirm(type: FieldType) {
        when (type) {
            FieldType.EditName -> saveEdit()
        }
    }

    /**
     * The order matters. setupEditField pre-fills the text first, so that setupNameCapitalization
     * can tell whether the field is empty.
     */
    private fun bindData(type: FieldType) {
        when (type) {
            FieldType.EditName -> setupEditField(type)
        }

        binding.tvEditFieldTitle.setText(dialogData.titleRes)
        binding.btnEditFieldAction.setText(dialogData.actionButtonRes)
        binding.includeBtnEditFieldCancel.setText(dialogData.cancelButtonRes)

        setupNameCapitalization()
    }

    /**
     * The input length is capped at maximalNameLength characters by an InputFilter. Text typed or
     * set past that limit is cut off by the filter.
     */
    private fun setupEditField(type: FieldType) {
        when (type) {
            FieldType.EditName -> {
                val maxLength = resources.getInteger(R.integer.maximalNameLength)
                binding.etlEditField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                binding.etlEditField.requestFocus()
                binding.etlEditField.inputType = InputType.TYPE_CLASS_TEXT
                // The branches are checked in order and the first initialized field wins. Zone
                // comes before ralveVio, so a zone dialog shows the zone's name, not the
                // extender's.
                if (::sensor.isInitialized) {
                    binding.etlEditField.setText(sensor.name)
                } else if (::panelSettings.isInitialized) {
                    binding.etlEditField.setText(panelSettings.name)
                } else if (::keyboard.isInitialized) {
                    binding.etlEditField.setText(keyboard.name)
                } else if (::repeater.isInitialized) {
                    binding.etlEditField.setText(repeater.name)
                } else if (::relay.isInitialized) {
                    binding.etlEditField.setText(relay.name)
                } else if (::zone.isInitialized) {
                    binding.etlEditField.setText(zone.name)
                } else if (::ralveVio.isInitialized) {
                    binding.etlEditField.setText(ralveVio.name)
                }
                // The cursor goes to the end of the pre-filled name. For example, "Door" puts it
                // at position 4. An empty or null text puts it at 0.
                binding.etlEditField.setSelection(binding.etlEditField.text?.length ?: 0)
            }
        }
    }

    /**
     * The window change is posted to the UI thread through the activity. If the fragment is
     * detached, activity is null and nothing happens. The action is run as the retry from the fail
     * window, and the message is optional error text.
     */
    private fun changeToFailWindowAsync(action: () -> Unit, message: String? = null) {
        activity?.runOnUiThread {
            changeToFailWindow(action, message)
        }
    }

    /**
     * Despite its name, this switches the dialog to the process window. It is posted to the UI
     * thread and does nothing once the fragment has no activity.
     */
    private fun hideProgressAsync() {
        activity?.runOnUiThread {
            changeToProcessWindow()
        }
    }

    /**
     * Switches to the success window on the UI thread. It is called only after the echoed entity
     * confirms the new name.
     */
    private fun finishAsync() {
        activity?.runOnUiThread {
            changeToSuccessWindow()
        }

    }

    //region Updates
    private fun updateKeyboard(updatedKeyboard: Keyboard) {
        // Any earlier pair of subscriptions, for example from a retry, is cancelled first. This
        // keeps two attempts from reporting into the same dialog.
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        // The new set is assigned before anything subscribes. That way, the callbacks'
        // disposables.dispose() always targets this attempt's pair.
        disposables = subscriptions

        // Success means the keyboards lab emits an item with the same index and the new name. If
        // no such item arrives within 20 seconds of subscribing or of the previous item, timeout
        // raises an error, which shows the fail window.
        val onUpdateEntity = EntityLabs.keyboardsLab
                .updatedItems()
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification ->
                    (notification.value.index == updatedKeyboard.index) and (notification.value.name == updatedKeyboard.name)

                }
                .observeOn(AppSchedulers.mainThread())

        // Either outcome disposes both this subscription and the failure watcher, so only the
        // first result changes the window. The retry action shows the process window and calls
        // this method again with the same keyboard.
        val d1 = onUpdateEntity.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateKeyboard(updatedKeyboard) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        // Only failed replies pass the filter, but any reply restarts the 20-second timer.
        // Example: a success reply at 5 s pushes the timeout to 25 s, unless the success stream
        // has already disposed this subscription.
        val onUpdateResponse = SubscriptionRegistry.keyboardUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        // A failed reply shows the fail window with the reply's localized error text. A timeout or
        // stream error shows it with no message. Both offer the same retry.
        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread {
                        changeToFailWindowAsync(action = { hideProgressAsync(); updateKeyboard(updatedKeyboard) })
                    }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateKeyboard(updatedKeyboard) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        // The command is sent only after both subscriptions exist, so a reply that comes straight
        // back still finds them listening.
        val command = WebSocketCommandBuilder.updateEntity(updatedKeyboard)
        WebSocketManager.instance.send(command)
    }

    /**
     * This follows the keyboard pattern, except that success is judged on the panel settings
     * selectionSubject by name alone. There is no index on PanelSettings to match.
     */
    private fun updatePanelSettings(updatedPanel: PanelSettings) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        // Here timeout sits before the first observeOn, so the 20-second timer starts on the
        // subject itself rather than after the thread hop.
        val onUpdatePanelSettings = EntityLabs.panelSettingsLab
                .selectionSubject
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter { changedPanelSettings -> updatedPanel.name == changedPanelSettings.name }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdatePanelSettings.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updatePanelSettings(updatedPanel) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        val onUpdateResponse = SubscriptionRegistry.panelSettingsUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter { serverReply -> serverReply.failed() }
                .observeOn(AppSchedulers.mainThread())

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updatePanelSettings(updatedPanel) })
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updatePanelSettings(updatedPanel) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        val command = WebSocketCommandBuilder.updateEntity(updatedPanel)
        WebSocketManager.instance.send(command)

    }

    /**
     * This follows the keyboard pattern. The relaysLab echo with the same index and the new name
     * signals success.
     */
    private fun updateRelay(updatedRelay: Relay) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        val onUpdateRelay = EntityLabs.relaysLab
                .updatedItems()
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification -> (notification.value.index == updatedRelay.index) and (notification.value.name == updatedRelay.name) }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdateRelay.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRelay(updatedRelay) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        // The failure watcher for relays listens on SubscriptionRegistry.repeaterUpdates.
        val onUpdateResponse = SubscriptionRegistry.repeaterUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread { changeToFailWindowAsync(action = { hideProgressAsync(); updateRelay(updatedRelay) }) }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRelay(updatedRelay) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        val command = WebSocketCommandBuilder.updateEntity(updatedRelay)
        WebSocketManager.instance.send(command)
    }

    /**
     * This follows the keyboard pattern, matching the repeatersLab echo by index and name.
     */
    private fun updateRepeater(updatedRepeater: Repeater) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        val onUpdateRepeater = EntityLabs.repeatersLab
                .updatedItems()
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification -> (notification.value.index == updatedRepeater.index) and (notification.value.name == updatedRepeater.name) }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdateRepeater.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRepeater(updatedRepeater) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)
        val onUpdateResponse = SubscriptionRegistry.repeaterUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread { changeToFailWindowAsync(action = { hideProgressAsync(); updateRepeater(updatedRepeater) }) }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRepeater(updatedRepeater) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        val command = WebSocketCommandBuilder.updateEntity(updatedRepeater)
        WebSocketManager.instance.send(command)
    }

    /**
     * This follows the keyboard pattern, matching the sensorsLab echo by index and name, with
     * failures read from sensorUpdates.
     */
    private fun updateSensor(updatedSensor: Sensor) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        val onUpdateSensor = EntityLabs.sensorsLab
                .updatedItems()
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification -> (notification.value.index == updatedSensor.index) and (notification.value.name == updatedSensor.name) }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdateSensor.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateSensor(updatedSensor) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        val onUpdateResponse = SubscriptionRegistry.sensorUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread { changeToFailWindowAsync(action = { hideProgressAsync(); updateSensor(updatedSensor) }) }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateSensor(updatedSensor) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        val command = WebSocketCommandBuilder.updateEntity(updatedSensor)
        WebSocketManager.instance.send(command)

    }

    /**
     * The extender carrying the renamed zone is sent, and success is read from that extender's
     * device update subject rather than from a lab.
     */
    private fun updateRalveVioZone(ralveVio: RalveVio, zone: Zone) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        // The filter finds the zone by index inside the echoed extender's zones list and compares
        // its name. Example: renaming zone 2 to "Hall" passes on zones [{1, "A"}, {2, "Hall"}]. A
        // null or missing zone yields a null name, which matches only if the sent name was null.
        val onUpdateSensor = EntityNotifiers.getDeviceUpdateSubject(ralveVio)
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification -> (notification.value.index == ralveVio.index) and (notification.value.zones?.firstOrNull { it.index == zone.index }?.name == zone.name) }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdateSensor.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVioZone(ralveVio, zone) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        // Failed replies for zone renames are read from SubscriptionRegistry.repeaterUpdates, with
        // the same 20-second timeout and retry as the other updates.
        val onUpdateResponse = SubscriptionRegistry.repeaterUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread { changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVioZone(ralveVio, zone) }) }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVioZone(ralveVio, zone) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        // Only the extender is sent. The zone reaches the server inside its zones list.
        val command = WebSocketCommandBuilder.updateEntity(ralveVio)
        WebSocketManager.instance.send(command)

    }

    /**
     * This renames the extender itself. Success is an echo on its device update subject with the
     * same index and the new name.
     */
    private fun updateRalveVio(ralveVio: RalveVio) {
        disposables.dispose()

        val subscriptions = CompositeDisposable()
        disposables = subscriptions

        val onUpdateSensor = EntityNotifiers.getDeviceUpdateSubject(ralveVio)
                .observeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .filter { notification -> (notification.value.index == ralveVio.index) and (notification.value.name == ralveVio.name) }
                .observeOn(AppSchedulers.mainThread())

        val d1 = onUpdateSensor.subscribeBy(
                onError = {
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVio(ralveVio) })
                },
                onNext = {
                    disposables.dispose()
                    finishAsync()
                }
        )

        subscriptions.add(d1)

        val onUpdateResponse = SubscriptionRegistry.repeaterUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { serverReply -> serverReply.failed() }

        val d2 = onUpdateResponse.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread { changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVio(ralveVio) }) }
                },
                onNext = { reply ->
                    disposables.dispose()
                    changeToFailWindowAsync(action = { hideProgressAsync(); updateRalveVio(ralveVio) },
                            message = reply.getLocalizedErrorDescription(requireContext()))
                }
        )

        subscriptions.add(d2)

        val command = WebSocketCommandBuilder.updateEntity(ralveVio)
        WebSocketManager.instance.send(command)

    }

    //endregion

    override fun onDestroyView() {
        // Pending update subscriptions are disposed before the view goes away. Otherwise a late
        // reply could call changeTo...Window or requireContext after the binding is gone.
        disposables.dispose()
        super.onDestroyView()
    }
}
