/*
 * Shows a non-cancelable dialog while an entity waits in a test operation mode, then reacts to the
 * device's reply. On view creation it either resets the entity to normal mode at once (autoSubmit)
 * or fills the hint texts from the current mode. In the second case it also wires the close and
 * cancel buttons to that same reset, sends the entity over the WebSocket and subscribes to device
 * updates. An update that passes the filter refreshes the held entity: normal mode switches to the
 * success window, and any other mode opens SensorTestModeDialog and dismisses this one.
 */
package app.adding

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.auth.viewBinding
import app.extender.EntityNotifiers
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.status.DeviceStatus.findTestType
import app.status.DeviceStatus.TestType
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import app.binding.SensorTestDialogBinding as DialogAwaitTestBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SettingsProvider

class AwaitTestDialogFragment<T : Entity> : BaseDialogFragment(R.layout.dialog_await_test) {

    companion object {

        fun <T : Entity> create(entity: T, entityName: String, autoSubmit: Boolean): AwaitTestDialogFragment<T> {
            val fragment = AwaitTestDialogFragment<T>()
            fragment.entity = entity
            fragment.entityName = entityName
            fragment.autoSubmit = autoSubmit
            return fragment
        }
    }

    /**
     * Set only by create(); the update handler later replaces it with the notifier's latest copy,
     * so later resets use fresh values.
     */
    private lateinit var entity: T
    private lateinit var entityName: String
    private var autoSubmit = false
    /**
     * Kept apart from disposables so onDestroyView can dispose the update stream.
     */
    private var subscription: Disposable? = null

    private var disposables = CompositeDisposable()
    private val binding by viewBinding(DialogAwaitTestBinding::bind)

    private fun refreshViews() {
        showEntityName()
        showOperationMode()
    }

    private fun showOperationMode() {
        val operationMode = SettingsProvider.extractCurrentValueSingle(entity, "operationMode")
        binding.tvHint.setText(
            when {
                // The Sensor check comes first, so a siren sensor in TestAction gets the siren
                // hint; a non-siren sensor in TestAction falls through to the trigger hint.
                entity is Sensor && isSirenTestAction(entity as Sensor) -> {
                    R.string.feature_operation_mode_title_siren_await_comment
                }
                operationMode == TestType.TestAction.value -> {
                    R.string.feature_operation_mode_title_trigger_await_comment
                }
                else -> {
                    R.string.feature_operation_mode_title_default_await_comment
                }
            }
        )
        // The second hint shows only for TestSignal and TestSignalGrade2; its text is set even
        // when hidden, Grade2 getting its own wording and every other mode the base text.
        binding.tvHint2.isVisible = operationMode in listOf(
            TestType.TestSignal.value,
            TestType.TestSignalGrade2.value
        )
        binding.tvHint2.setText(
            when (operationMode) {
                TestType.TestSignalGrade2.value -> {
                    R.string.feature_operation_mode_signal_grade2_comment
                }
                else -> {
                    R.string.feature_operation_mode_title_signal_base_comment
                }
            }
        )
    }

    private fun isSirenTestAction(sensor: Sensor): Boolean {
        return findTestType(sensor.operationMode) == TestType.TestAction && sensor.isSiren
    }

    private fun showEntityName() {
        binding.tvSensorTestName.text = entityName
    }

    /**
     * Passes the retry action and optional message to the fail window; the stream's error handler
     * passes an empty action and no message.
     */
    private fun showDialogAction(action: () -> Unit, s: String? = null) {
        this.changeToFailWindow(
            action,
            s
        )
    }

    private fun closeDialog() {
        changeToSuccessWindow()
    }

    private fun onEntityReady(entity: T) {
        bindEntity(entity)
    }

    private fun resetOperationMode() {
        // Sends a copy with Normal mode and dismisses without waiting for any reply.
        val updatedEntity = SettingsProvider.updateOfValue(entity, TestType.Normal.value, "operationMode")
        val cmd = WebSocketCommandBuilder.instance.updateEntity(updatedEntity)
        WebSocketManager.instance.sendCommand(cmd)
        dismiss()
    }

    private fun subscribeToUpdates(entity: T) {
        // The reference is stored so onDestroyView can dispose it.
        this.subscription = EntityNotifiers.getDeviceUpdateSubject(entity)
            .observeOn(Schedulers.io())
            // only updates of this entity that still carry its operation mode
            .filter {
                val anotherEntity = it.value
                val changingMode = SettingsProvider.extractCurrentValueSingle(anotherEntity, "operationMode")
                // Here entity is the parameter bound at subscription time, not the field, so
                // updates are compared against the mode that was sent.
                val currentMode = SettingsProvider.extractCurrentValueSingle(entity, "operationMode")
                it.value.index == entity.index &&
                        changingMode == currentMode
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    showDialogAction(
                        {

                        }
                    )
                },
                onNext = {
                    val anotherEntity = EntityNotifiers
                        .getEntityNotifier(this.entity)
                        .get(it.value.index)
                    if (anotherEntity != null) {
                        // The notifier copy for the same index is cast back to T; if the notifier
                        // has no entry, the update is ignored.
                        @Suppress("UNCHECKED_CAST")
                        this.entity = anotherEntity as T
                        val currentMode = SettingsProvider.extractCurrentValueSingle(this.entity, "operationMode")
                        // Normal mode means the test ended, so the dialog changes to the success
                        // window.
                        val isDefaultMode = currentMode == TestType.Normal.value
                        if (isDefaultMode) {
                            closeDialog()
                        } else {
                            // The new dialog gets the refreshed entity before this one closes.
                            showEntityDialog()
                            dismissDialog()
                        }
                    }
                }
            )
    }


    private fun showEntityDialog() {
        val dialog = SensorTestModeDialog.newInstance(entity, entityName)
        DialogHelper.showDialogFragmentNoStack(
            dialog,
            this.activity?.supportFragmentManager,
            "TestModeEntityDialogFragment"
        )
    }

    /**
     * The stream is subscribed before the command is sent, so an update answering the command is
     * already observed.
     */
    private fun bindEntity(entity: T) {
        disposables.dispose()
        disposables = CompositeDisposable()
        subscribeToUpdates(entity)
        val cmd = WebSocketCommandBuilder.instance.updateEntity(entity)
        WebSocketManager.instance.sendCommand(cmd)
    }

    private fun setupClickListeners() {
        binding.ivDialogSensorTestModeClose.setOnClickListener {
            resetOperationMode()
        }
        binding.btnCancel.setOnClickListener {
            resetOperationMode()
        }
    }

    override fun onDestroyView() {
        disposables.dispose()
        subscription?.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Turning off cancel means back presses and outside taps can't close the dialog; only the
        // close and cancel buttons can, and both reset the mode first.
        isCancelable = false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no entity, so it closes itself.
        if (!::entity.isInitialized) {
            dismiss()
            return
        }
        // With autoSubmit the views and listeners are never set up; the entity goes straight back
        // to normal mode.
        if (autoSubmit) {
            resetOperationMode()
        } else {
            refreshViews()
            setupClickListeners()
            onEntityReady(entity)
        }
    }
}
