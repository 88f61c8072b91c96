/*
 * Shows a delete prompt for one entity and, once confirmed, removes that entity over the WebSocket
 * connection while watching two reply streams. deleteEntity subscribes to the entity's removed-key
 * notifications and to device removal responses, then sends the remove command. A removed key
 * matching the entity ends both subscriptions. It then updates key fobs tied to a deleted relay
 * and moves to DeviceRemovedFragment. A failed response, a stream error or 20 seconds of silence
 * also ends both subscriptions and shows a fail window, whose retry repeats the whole sequence.
 * onDestroy disposes whatever is still subscribed.
 */
package app.adding

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.status.AlarmLevel
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.ReactionActions
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.SettingsProvider
import org.dorbezo.mss.model.WebSocketResponse

/**
 * Confirms and performs deletion of one entity. Its fields are set only in newInstance; a dialog
 * recreated by the system without them closes itself.
 */
class DeleteEntityDialogFragment<T: Entity> : BaseComposeDialogFragment() {

    private lateinit var entity: T
    private lateinit var entityName: String
    /**
     * Gates triggerPanicOnRelatedFobs, which casts entity to Relay without a check of its own.
     */
    private var relayFlag: Boolean = false

    /**
     * Subscription to removed-key notifications; their arrival for this entity's index is the
     * success signal.
     */
    private var deleteRequestDisposable: Disposable? = null
    /**
     * Subscription to device removal responses; only failed responses and stream errors act on it.
     */
    private var entityRemovedDisposable: Disposable? = null

    companion object {
        fun <T : Entity> newInstance(
            entity: T,
            entityName: String
        ): DeleteEntityDialogFragment<T> {
            val fragment = DeleteEntityDialogFragment<T>()
            fragment.entity = entity
            fragment.entityName = entityName
            // For example a Relay entity sets the flag, while a Reaction leaves it false and skips
            // the key-fob step after deletion.
            if (entity is Relay) {
                fragment.relayFlag = true
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no entity,
        // so it closes itself.
        if (!::entity.isInitialized) dismiss()
    }

    @Composable
    override fun MainContent() {
        val context = requireContext()
        // The icon is always drawn in its Ok alarm state, chosen from the entity's "type" setting
        // and converted to an ImageBitmap for Compose.
        val deviceIcon = DeviceIcons.deviceIconByState(
            context,
            SettingsProvider.extractCurrentValueSingle(entity, "type"),
            AlarmLevel.Ok
        ).toBitmap().asImageBitmap()

        Column {
            Spacer(modifier = Modifier.height(32.dp))

            // With entityName "Kitchen" the prompt reads as the delete button label followed by "
            // Kitchen?".
            Text(
                text = getString(R.string.base_button_delete) + " $entityName?",
                style = MaterialTheme.typography.h6,
            )

            Spacer(modifier = Modifier.height(16.dp))

            Image(
                bitmap = deviceIcon,
                contentDescription = entityName,
                modifier = Modifier.fillMaxWidth(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Confirming first switches the dialog to its processing window, then starts the
        // subscribe-and-send sequence.
        ButtonViolet(
            text = stringResource(R.string.feature_arm_confirmation_state_yes),
            enabled = true,
            disabled = false,
            onClick = {
                closeDialogOnUi()
                deleteEntity(entity)
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        ButtonSemiTransparent(
            text = stringResource(R.string.feature_arm_confirmation_state_no),
            enabled = true,
            disabled = false,
            onClick = { dismissDialog() }
        )

        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * A Reaction gets a fixed title. Other entities look up the DeviceType whose value equals
     * their "type" setting: a match yields the header plus that type's label, and an unknown type
     * falls back to entityName.
     */
    override fun getDialogTitle(context: Context): String {
        if(entity is Reaction) {
            return context.getString(R.string.feature_reaction_template_delete_button)
        }
        val type = DeviceType.values().firstOrNull {
            it.value == SettingsProvider.extractCurrentValueSingle(entity, "type")
        }?.stringValue

        val deviceName = if (type == null) entityName else getString(type)
        return context.getString(R.string.feature_device_delete_extender_header) + " " + deviceName

    }

    private fun closeDialogOnUi() {
        changeToProcessingWindow()
    }

    /**
     * The error path of sendDeleteRequest can arrive on the timeout's scheduler thread, so the
     * window change is posted to the UI thread. With no attached activity nothing is shown.
     */
    private fun showMessageOnUiThread(message: String? = null) {
        activity?.runOnUiThread {
            changeToFailWindow(
                onRepeatAction = {
                    closeDialogOnUi()
                    deleteEntity(entity)
                },
                title = message
            )
        }
    }

    private fun showDeleteSuccess() {
        val context = requireContext()
        val deviceIcon = DeviceIcons.deviceIconByState(
            context,
            SettingsProvider.extractCurrentValueSingle(entity, "type"),
            AlarmLevel.Ok
        )

        val successString = getString(R.string.feature_employee_settings_delete_success)
        // The {{NAME}} placeholder is matched ignoring case, so {{name}} is replaced too.
        val resultString = successString.replace("{{NAME}}", entityName, true)

        val nextFragment = DeviceRemovedFragment.newInstance(deviceIcon, resultString)
        // The dialog is dismissed before the session container is replaced with the removal
        // screen.
        dismissDialog()
        FragmentNavigator.clearAndReplaceFragment(nextFragment, requireActivity().supportFragmentManager, R.id.flSession)
    }

    /**
     * Called on every final outcome so the other stream cannot report again, and so a retry starts
     * with no subscription left over from the last attempt.
     */
    private fun stopSubscriptions() {
        entityRemovedDisposable?.dispose()
        deleteRequestDisposable?.dispose()
    }

    override fun onDestroy() {
        stopSubscriptions()
        super.onDestroy()
    }

    /**
     * Runs only after a confirmed relay deletion, and only when the relay's reaction equals
     * UserControl.
     */
    private fun triggerPanicOnRelatedFobs() {
        val relay = (entity as Relay)
        if(relay.reaction == null || relay.reaction != ReactionActions.UserControl.value) {
            return
        }
        // Keeps fobs not in panic mode (a null isPanicMode is dropped too) whose button 1 or
        // button 3 is OutputTrigger aimed at the relay's outputIndex. For example, with
        // outputIndex 2, a non-panic fob whose key3 triggers output 2 gets one update command.
        EntityLabs
            .getKeyFobs()
            .filter { it.isPanicMode == false }
            .map { it.copy() }
            .filter {
                QuariZo.QuariZoAction.OutputTrigger
                    .let { action ->
                        (it.key3Action == action.value && it.key3TargetIndex == relay.outputIndex) ||
                                (it.key1Action == action.value && it.key1TargetIndex == relay.outputIndex)
                    }
            }
            .forEach {
                val targetIndex = it.index

                // QuariZoPanic devices get button 1 set to SilentPanic, and others get button 3
                // cleared to None. The update carries only the index and that one button.
                val buttonKey = if(it.deviceCode == DeviceType.QuariZoPanic) 1 else 3
                val action = if (it.deviceCode == DeviceType.QuariZoPanic) {
                    QuariZo.QuariZoAction.SilentPanic.value
                } else {
                    QuariZo.QuariZoAction.None.value
                }
                val buttons = listOf(QuariZo.Button(buttonKey, action))
                val entity = QuariZo(targetIndex, buttons = buttons)

                val command = WebSocketCommandBuilder.instance.updateEntity(entity)
                WebSocketManager.instance.send(command)
            }
    }

    private fun deleteEntity(entity: T) {

        // Both listeners are subscribed before the command goes out, so a reply that comes back at
        // once is still observed.
        sendDeleteRequest(entity)
        awaitEntityRemoval()

        val command = WebSocketCommandBuilder.instance.removeEntity(entity)
        WebSocketManager.instance.send(command)
    }

    private fun sendDeleteRequest(entity: T) {
        val notifier = EntityNotifiers.getEntityNotifier(entity)
        // The 20-second timeout sits before the filter, so removal notices for other indices also
        // restart the timer. Only a notice whose value equals entity.index counts as success.
        deleteRequestDisposable = notifier.removedKeys()
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(20L, TimeUnit.SECONDS)
            .filter { notification -> notification.value == entity.index }
            .subscribe(
                {
                    // Stopping first disposes the response listener, so its timeout cannot later
                    // raise a fail window over the success screen.
                    stopSubscriptions()

                    if(relayFlag) {
                        triggerPanicOnRelatedFobs()
                    }

                    showDeleteSuccess()
                },
                {
                    // A timeout or stream error lands here and shows the fail window without a
                    // message.
                    stopSubscriptions()
                    showMessageOnUiThread()
                }
            )
    }

    private fun awaitEntityRemoval() {
        // Each response restarts the 20-second timer. Here observeOn follows timeout, so the
        // callbacks, timeout errors included, run on the main thread.
        entityRemovedDisposable = SubscriptionRegistry.deviceRemoveResponses
            .timeout(20L, TimeUnit.SECONDS)
            .doOnNext(WebSocketResponse.consumerCheckError())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A response that has not failed is ignored; success is left to the
                    // removed-key signal in sendDeleteRequest.
                    if(it.failed()) {
                        stopSubscriptions()
                        showMessageOnUiThread(it.getLocalizedErrorDescription(requireContext()))
                    }
                },
                {
                    // Timeout and transport errors end both subscriptions and show the throwable's
                    // message, which may be null.
                    Log.e("Entity", "error when deleting entity", it)
                    stopSubscriptions()
                    showMessageOnUiThread(it.message)
                }
            )
    }
}
