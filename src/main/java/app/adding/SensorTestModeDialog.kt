/*
 * Shows a dialog for an entity in a test operation mode and lets the user return it to normal
 * mode. The view draws the title, icon and signal from the entity's operationMode. A long-lived
 * subscription redraws the view on each device update with the same index and dismisses the dialog
 * once the mode reads Normal. Either button sends an operationMode change over the web socket; two
 * watchers then race, and a matching device update leads to changeToSuccessWindow while a failed
 * server reply or a timeout leads to changeToFailWindow with a resend action. The dialog must be
 * built through newInstance.
 */
package app.adding

import app.auth.DeviceIcons.alarmIcon
import app.auth.DeviceIcons.sensorAlarmIcon
import app.auth.DeviceIcons.signalIcon
import app.auth.viewBinding
import app.extender.EntityLabs
import app.extender.EntityNotifiers.getDeviceUpdateSubject
import app.extender.EntityNotifiers.getEntityNotifier
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import app.status.AlarmLevel
import app.status.DeviceStatus.TestType
import app.status.DeviceStatus.findTestType
import app.status.DeviceStatusEvaluator
import app.status.DeviceStatusEvaluator.isValidValue
import android.os.Bundle
import android.view.View
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.SensorTestDialogBinding2 as DialogSensorTestModeBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SettingsProvider.Companion.extractCurrentValueSingle
import org.dorbezo.mss.model.SettingsProvider.Companion.updateOfValue
import org.dorbezo.mss.model.WebSocketResponse

class SensorTestModeDialog<T : Entity> : BaseDialogFragment(R.layout.dialog_sensor_test_mode) {
    private val binding by viewBinding(DialogSensorTestModeBinding::bind)
    private lateinit var entity: T
    private lateinit var entityName: String
    /**
     * Kept apart from disposables because resubscribe disposes that composite, and the change
     * watcher must outlive every command attempt.
     */
    private var updateSubscription: Disposable? = null
    /**
     * A var because a disposed CompositeDisposable disposes anything added later, so resubscribe
     * swaps in a fresh one.
     */
    private var disposables = CompositeDisposable()

    /**
     * Only a Sensor whose isSiren is true counts; other entity types never match, even in
     * TestAction.
     */
    private fun isSirenTestAction(testType: TestType) = testType ==
        TestType.TestAction && entity is Sensor && (entity as Sensor).isSiren

    /**
     * Both controls run the same action: they ask the device to leave test mode.
     */
    private fun bindClickListeners() {
        binding.ivDialogSensorTestModeClose.setOnClickListener { onTestButtonClicked(it) }
        binding.btnSensorTestStop.setOnClickListener { onCancelButtonClicked(it) }
    }

    private fun onTestButtonClicked(view: View) {
        stopTestMode()
    }

    private fun onCancelButtonClicked(view: View) {
        stopTestMode()
    }

    /**
     * Precondition: getPanelSettings must return non-null, or the !! throws here.
     */
    private fun showEntityState() {
        val entityStatus = DeviceStatusEvaluator.statusOf(entity, EntityLabs.getPanelSettings()!!)
        val testType = findTestType(extractCurrentValueSingle(entity, "operationMode"))
        setStatusText(testType)
        binding.tvSensorTestName.text = entityName
        setIndicatorIcon(testType, entityStatus)
        // For types other than the two signal types and TestAction, the signal view keeps whatever
        // visibility it had.
        when (testType) {
            TestType.TestSignal, TestType.TestSignalGrade2 -> {
                binding.tvSensorTestSignal.text =
                    extractCurrentValueSingle(entity, "signal").toString()
                // The signal value is written even when it is invalid, but it stays hidden unless
                // isValidValue accepts it.
                binding.tvSensorTestSignal.visibility = if (isValidValue(
                        extractCurrentValueSingle(entity, "signal")
                    )
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            TestType.TestAction -> {
                binding.tvSensorTestSignal.visibility = View.GONE
            }
            else -> {}
        }
        binding.tvGrade2Hint.visibility = if (testType == TestType.TestSignalGrade2) View.VISIBLE else View.GONE
    }

    /**
     * The siren check must come before the generic TestAction branch, or a siren would get the
     * alarm icon instead of the green speaker.
     */
    private fun setIndicatorIcon(
        testType: TestType,
        entityStatus: AlarmLevel
    ) {
        binding.ivSensorTestState.setImageResource(
            when (testType) {
                TestType.TestSignal, TestType.TestSignalGrade2 -> signalIcon(
                    extractCurrentValueSingle(entity, "signal"),
                    entityStatus
                )
                else -> when {
                    isSirenTestAction(testType) -> R.drawable.ic_speaker_green
                    testType == TestType.TestAction -> when (entity) {
                        is Sensor -> sensorAlarmIcon(
                            extractCurrentValueSingle(entity, "state"),
                            entityStatus,
                            entity as Sensor
                        )
                        else -> alarmIcon(extractCurrentValueSingle(entity, "state"), entityStatus)
                    }
                    else -> R.drawable.error_icon
                }
            }
        )
    }

    /**
     * An operationMode outside the known test types shows the incorrect-format error as the title.
     */
    private fun setStatusText(testType: TestType) {
        binding.tvDialogSensorTestModeTitle.setText(
            when (testType) {
                TestType.TestSignal, TestType.TestSignalGrade2 -> R.string.feature_operation_mode_active_default_signal
                TestType.TestAction -> R.string.feature_operation_mode_active_default_trigger
                else -> R.string.base_error_incorrect_format
            }
        )
    }

    /**
     * Hands the action to changeToFailWindow together with the optional message; the action passed
     * in is the resend step or NoOpAction.
     */
    private fun runActionOnUi(action: () -> Unit, errorMessage: String?) {
        changeToFailWindow(action, errorMessage)
    }

    private fun runOnUi(action: () -> Unit, errorMessage: String? = null) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.runOnUiThread { runActionOnUi(action, errorMessage) }
    }

    private fun dismissOnUi() {
        changeToProcessWindow()
    }

    private fun finishWithSuccess() {
        activity?.runOnUiThread { dismissOnUi() }
    }

    private fun notifyUpdateOnUi() {
        changeToSuccessWindow()
    }

    private fun showFailure() {
        activity?.runOnUiThread { notifyUpdateOnUi() }
    }

    /**
     * Switches to the process window first, then drops any previous watchers and sends the given
     * entity as a new command.
     */
    private fun applyEntity(entity: T) {
        finishWithSuccess()
        resubscribe(entity)
    }

    /**
     * Builds an entity whose operationMode is TestType.Normal.value and sends it; the field entity
     * is left unchanged here, and only subscribeForChanges replaces it.
     */
    private fun stopTestMode() {
        applyEntity(
            updateOfValue(
                entity,
                TestType.Normal.value,
                "operationMode"
            ) as T
        )
    }

    private fun subscribeToEntityUpdates(entity: T) {
        // Waits until the device reports the same operation mode that was sent
        val entityUpdatesSource = getDeviceUpdateSubject(entity)
            .observeOn(IoSchedulers.io())
            .timeout(20L, TimeUnit.SECONDS)
            .filter { item ->
                with(item.value) {
                    // Example: after Stop is pressed, the sent mode is Normal, so only an update
                    // for this index that also reports Normal passes. The 20-second timeout sits
                    // before this filter, so any item from the subject restarts that timer.
                    index == entity.index &&
                        extractCurrentValueSingle(this, "operationMode") ==
                        extractCurrentValueSingle(
                            entity,
                            "operationMode"
                        )
                }
            }
            .observeOn(mainThread())

        // Disposing the whole composite on either outcome also cancels the server-reply watcher,
        // so only the first of the two watchers to finish changes the window.
        disposables.add(
            entityUpdatesSource.subscribeBy(
                onError = {
                    disposables.dispose()
                    runOnUi(
                        action = {
                            applyEntity(entity)
                        }
                    )
                },
                onNext = {
                    disposables.dispose()
                    showFailure()
                }
            )
        )
    }

    private fun subscribeToServerReply(entity: T) {
        // Only failed replies from the server are of interest here
        val replySource = SubscriptionRegistry
            .getEntityUpdates(entity)
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(mainThread())
            .filter(ServerReplyFilter)
        // A failed reply shows its localized description in the fail window. A timeout, which also
        // fires when only successful replies arrive for 20 seconds, shows the fail window without
        // a message; both pass the same resend action.
        disposables.add(
            replySource.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread {
                        runOnUi(action = {
                            applyEntity(entity)
                        })
                    }
                },
                onNext = {
                    disposables.dispose()
                    runOnUi(
                        action = {
                            applyEntity(entity)
                        },
                        errorMessage = it.getLocalizedErrorDescription(requireContext())
                    )
                }
            )
        )
    }

    private fun subscribeForChanges() {
        val entitySource = getDeviceUpdateSubject(entity)
            .observeOn(IoSchedulers.io())
            .filter { it.value.index == entity.index }
            .observeOn(mainThread())
        // Errors from the update subject end this watcher, and the fail window it opens has
        // nothing to run.
        updateSubscription = entitySource.subscribeBy(
            onError = {
                runOnUi(action = NoOpAction)
            },
            onNext = {
                val newEntity = getEntityNotifier(entity)
                    .get(it.value.index) as? T ?: return@subscribeBy
                entity = newEntity
                // The device has left test mode, so the dialog is no longer needed
                if (extractCurrentValueSingle(entity, "operationMode") ==
                    TestType.Normal.value
                ) {
                    dismiss()
                    return@subscribeBy
                }
                showEntityState()
            }
        )
    }

    /**
     * Both watchers are in place before the command is sent, so a reply arriving right after
     * sending is not missed.
     */
    private fun resubscribe(entity: T) {
        disposables.dispose()
        disposables = CompositeDisposable()
        subscribeToEntityUpdates(entity)
        subscribeToServerReply(entity)
        WebSocketManager.instance.sendCommand(
            WebSocketCommandBuilder.updateEntity(entity)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // updateSubscription is disposed separately because it never joins the composite.
        disposables.dispose()
        updateSubscription?.dispose()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // With cancel disabled, back presses and outside touches do nothing; the dialog closes
        // when the device reports Normal or when the entity is missing.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no entity, so it closes itself.
        if (!::entity.isInitialized) {
            dismiss()
            return
        }
        // The view is drawn once from the given entity before updates start arriving.
        showEntityState()
        bindClickListeners()
        subscribeForChanges()
    }

    private object ServerReplyFilter : Predicate<WebSocketResponse> {
        override fun test(t: WebSocketResponse): Boolean = t.failed()
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    companion object {
        /**
         * Both lateinit fields are set on the instance, not in arguments; showEntityState reads
         * entityName, so it must be set as well.
         */
        fun <T : Entity> newInstance(entity: T, entityName: String): SensorTestModeDialog<T> {
            val dialog = SensorTestModeDialog<T>()
            dialog.entity = entity
            dialog.entityName = entityName
            return dialog
        }
    }
}
