/*
 * Shows a dialog where the user picks an integer setting from a NumberPicker and saves it to a
 * device entity over a WebSocket. On Save, the picked value is put into an updated entity, either
 * by a caller-supplied function or by SettingsProvider. saveEntity then replaces the
 * subscriptions, listens both for the device's update notification and for failed entity
 * responses, shows the processing window and sends the command. The first stream to emit or error
 * disposes the shared disposables, which stops the other stream, and switches to the success or
 * fail window; the fail window's retry runs saveEntity again with the same entity.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.NumberPicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.auth.DeviceStateGuard
import app.extender.EntityNotifiers as EntitiesNotifier
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingInfo
import org.dorbezo.mss.model.SettingsProvider
import org.dorbezo.mss.model.WebSocketResponse

class EditNumberPickerDialogFragment<T : Entity> : BaseComposeDialogFragment() {
    /**
     * Set only through newInstance; a dialog recreated by the system has none and closes.
     */
    private lateinit var dialogDataEntity: IntegerSettingsDialogData<T>
    /**
     * Holds the picker's current key; it stays -1 until onViewCreated copies currentValue into it,
     * and the Save button compares it with currentValue.
     */
    private val selectedValue = mutableStateOf(-1)

    companion object {
        // Callers must use this factory rather than the constructor, because getDialogTitle and
        // MainContent read dialogDataEntity without checking it.
        fun <T : Entity> newInstance(dialogDataEntity: IntegerSettingsDialogData<T>): EditNumberPickerDialogFragment<T> =
            EditNumberPickerDialogFragment<T>().also { it.dialogDataEntity = dialogDataEntity }
    }

    override fun getDialogTitle(context: Context) = dialogDataEntity.title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no data, so
        // it closes itself (before it is shown, so the content is never drawn).
        if (!::dialogDataEntity.isInitialized) {
            dismiss()
            return
        }
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Seeding with the stored value keeps Save disabled until the user moves the picker.
        selectedValue.value = dialogDataEntity.currentValue
    }

    @Composable
    override fun MainContent() {
        val elementModifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()

        Column(
            modifier = elementModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // AndroidView runs the factory once, when the view is created, so the picker's range,
            // labels and start value are fixed at that point.
            AndroidView(factory = {
                NumberPicker(it).apply {
                    // NumberPicker shows the label at index (value − minValue), so the item keys
                    // are expected to be consecutive ascending integers in list order; e.g. keys
                    // 0, 1, 2 show the labels of items 0, 1, 2.
                    displayedValues = dialogDataEntity.items
                        .map { item -> (item.second as SettingInfo).localizedName }
                        .toTypedArray()
                    val values = dialogDataEntity.items
                        .map { item -> (item.first as Number).toInt() }
                    // An empty items list makes first() throw NoSuchElementException here.
                    minValue = values.first()
                    maxValue = values.last()
                    value = dialogDataEntity.currentValue
                    // newVal is an item key, not a list index, which is why it can be passed on as
                    // the setting value.
                    setOnValueChangedListener { spinner, oldVal, newVal ->
                        selectedValue.value = newVal
                    }
                }
            })

            Spacer(modifier = Modifier.height(16.dp))

            dialogDataEntity.hint?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.body1
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Save is enabled only while the picked key differs from currentValue, so turning the
            // picker back to the original value disables it again; the click hands
            // computeUpdatedEntity to DeviceStateGuard as the action to run.
            ButtonViolet(text = stringResource(id = R.string.base_button_save),
                enabled = selectedValue.value != dialogDataEntity.currentValue,
                disabled = false,
                onClick = { DeviceStateGuard.guardArmedAndOnline(requireActivity(), invokable = { computeUpdatedEntity() }) })

            Spacer(modifier = Modifier.height(16.dp))

            ButtonSemiTransparent(text = stringResource(id = R.string.base_button_cancel),
                enabled = true,
                onClick = { dismissDialog() })
        }
    }

    /**
     * customUpdateOfValue, when present, takes precedence over the fieldName-based update through
     * SettingsProvider; both receive the original entity and the picked key.
     */
    private fun computeUpdatedEntity() {
        val customUpdateOfValue = dialogDataEntity.customUpdateOfValue
        val updatedEntity = if (customUpdateOfValue != null) {
            customUpdateOfValue.invoke(
                dialogDataEntity.entity,
                selectedValue.value
            )
        } else {
            SettingsProvider.updateOfValue(
                dialogDataEntity.entity,
                selectedValue.value,
                dialogDataEntity.fieldName
            )
        }
        // The unchecked cast is not checked at runtime here, so a result of the wrong type fails
        // later, where T is actually used.
        @Suppress("UNCHECKED_CAST")
        saveEntity(updatedEntity as T)
    }

    /**
     * Pairs each device notification value with the entity that was sent; only a pair that passes
     * the custom predicate (or the one registered for fieldName) counts as success, and any error,
     * including one from withTimeout, leads to the fail window.
     */
    private fun subscribeDeviceUpdate(
        data: IntegerSettingsDialogData<T>,
        entity: T,
    ) {
        // Waits until the device reports the changed setting back
        val updatedFieldValueResult: Observable<Pair<T, T>> =
            EntitiesNotifier.getDeviceUpdateSubject(entity)
                .observeOn(Schedulers.computation())
                .withTimeout()
                .map { Pair(it.value, entity) }
                .filter(
                    data.customEntityPredicateChanges ?: SettingsProvider
                        .getSettingPredicate(data.fieldName)
                )

        // Both callbacks dispose the whole composite, which also ends the subscription from
        // subscribeEntityUpdate, so only one outcome window is shown.
        disposables.add(
            updatedFieldValueResult
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow(onRepeatAction = { changeToProcessingWindow(); saveEntity(entity) }, title = null)
                    },
                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    })
        )
    }

    /**
     * Because of filterFailed, every response that reaches onNext is handled as a failure, and its
     * localized error description becomes the fail window's title.
     */
    private fun subscribeEntityUpdate(entity: T) {
        val entityUpdated: Observable<WebSocketResponse> =
            SubscriptionRegistry.getEntityUpdates(entity)
                .withTimeout()
                .filterFailed()
                .observeOnMain()

        disposables.add(
            entityUpdated.subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.let { activity ->
                        activity.runOnUiThread {
                            changeToFailWindow(onRepeatAction = {
                                changeToProcessingWindow()
                                saveEntity(entity)
                            }, title = null)
                        }
                    }
                },
                onNext = { it ->
                    disposables.dispose()
                    val message = it.getLocalizedErrorDescription(requireContext())
                    changeToFailWindow(onRepeatAction = {
                        changeToProcessingWindow()
                        saveEntity(entity)
                    }, title = message)
                },
            )
        )
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so a fresh one is needed
     * before each attempt, including retries from the fail window.
     */
    private fun saveEntity(entity: T) {
        disposables.dispose()
        disposables = CompositeDisposable()
        // Both listeners are subscribed before the command is sent, so a fast reply is not missed.
        subscribeDeviceUpdate(dialogDataEntity, entity)
        subscribeEntityUpdate(entity)
        changeToProcessingWindow()
        val message =
            WebSocketCommandBuilder.updateEntity(entity)
        WebSocketManager.sendCommand(message)
    }
}
