/*
 * Shows a Compose dialog that creates a new Reaction or edits an existing one: its name, its time
 * of day, its trigger type and target, and its week days. Each edit replaces the value in
 * reactionState, and MainContent redraws the form from that value. The Save button is enabled only
 * when canSave finds a complete reaction that differs from originalReaction. Saving sends an
 * update command over the WebSocket, then waits on SubscriptionRegistry.reactionUpdates for the
 * reply with the same command id, and switches to the success window or to a fail window that
 * offers a retry. Deleting hands the reaction to DeleteEntityDialogFragment.
 */
package app.bralenor

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.DeviceType
import app.auth.JsonUtil
import app.auth.SessionStore
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet
import commondialogs.CancelButton
import app.adding.DeleteEntityDialogFragment
import app.extender.EntityLabs
import app.login.ui.BaseTextField as baseTextField
import app.net.CommandConfig
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.theme.ThemeColors.colorSilver as DisabledTextColor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Reaction
import java.util.concurrent.TimeUnit

class EditReactionDialog : BaseComposeDialogFragment() {
    companion object {
        /**
         * The dialog keeps the default originalReaction, whose index is 0, so isNewReaction is
         * true and Save gives it a fresh index.
         */
        fun createEmpty() = EditReactionDialog()

        /**
         * The reaction is stored twice: once in the field for immediate use, and once as JSON in
         * the arguments. onCreateView reads the JSON back, so the dialog still works after the
         * system recreates it and the field is back to its default.
         */
        fun createFor(reaction: Reaction): EditReactionDialog {
            val reactionDialog = EditReactionDialog()
            reactionDialog.originalReaction = reaction
            reactionDialog.arguments = Bundle().apply { putString("reaction", JsonUtil.toJson(reaction)) }
            return reactionDialog
        }
    }

    /**
     * This is the baseline that canSave compares against, and its index decides between create and
     * update. Index 0 means the reaction has not been saved yet.
     */
    private var originalReaction: Reaction = Reaction(0, 0, null, null, null, null)

    /**
     * This is Compose state, so every assignment redraws MainContent. All edits go through copy,
     * so originalReaction is never changed.
     */
    private val reactionState = mutableStateOf(Reaction(0, 0, null, null, null, null))

    @Composable
    private fun drawMainContent(reaction: Reaction) {
        val context = LocalContext.current

        Column(modifier = Modifier.wrapContentHeight().fillMaxWidth()) {
            // Input longer than 50 characters is dropped, and the field keeps its previous value.
            baseTextField(
                modifier = Modifier.fillMaxWidth(),
                value = reactionState.value.name ?: "",
                labelText = stringResource(id = R.string.base_name), onValueChange = {
                if (it.length <= 50) {
                    reactionState.value = reactionState.value.copy(name = it)
                }
            })

            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(id = R.string.feature_reaction_template_time) + ":",
                    style = MaterialTheme.typography.bodyLarge
                )
                // The picker opens at the stored time, or at 00:00 when none is set, in 24-hour
                // mode. For example, 605 minutes opens as 10 hours and 5 minutes.
                val timePickerDialog = TimePickerDialog(
                    LocalContext.current,
                    { view, hour, minute -> onTimePicked(view, hour, minute) },
                    (reaction.triggerAtMinuteOfTheDay ?: 0) / 60,
                    (reaction.triggerAtMinuteOfTheDay ?: 0) % 60,
                    true
                )
                TextButton(onClick = {
                    timePickerDialog.show()
                }) {
                    // When no time is set, the none label is shown in the disabled colour, and
                    // canSave keeps Save disabled.
                    Text(
                        reaction.triggerAtMinuteOfTheDay?.let { formatMinutesSeconds(it) }
                            ?: stringResource(id = R.string.feature_custom_button_action_state_none),
                        color = if (reaction.triggerAtMinuteOfTheDay == null) DisabledTextColor
                        else MaterialTheme.colorScheme.secondary,
                        fontSize = 18.sp
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(id = R.string.feature_reaction_template_trigger_type_title) + ":",
                    style = MaterialTheme.typography.bodyLarge
                )
                // Owners are offered every TriggerType, and other users only the output and valve
                // types. The valve types are then removed from both lists, so other users get only
                // OutputOn and OutputOff.
                val origUser = SessionStore.getSession(context)

                // Valve triggers are never offered here
                val allReactions =
                    (if (AuthorizedUser.isOwner(origUser?.accountPanelData)) Reaction.TriggerType.values().toList()
                    else listOf(
                        Reaction.TriggerType.OutputOn,
                        Reaction.TriggerType.OutputOff,
                        Reaction.TriggerType.ValveOpen,
                        Reaction.TriggerType.ValveClose,
                    )) - Reaction.TriggerType.ValveOpen - Reaction.TriggerType.ValveClose
                ButtonWithDropDownChoices(values = allReactions,
                    isSelected = { it.value == reaction.triggerType },
                    getName = { it.getLocalizedName(context) },
                    onChange = {
                        reactionState.value = reaction.copy(triggerType = it.value, triggerTargetIndex = null)
                    })
            }

            // The target row appears only when triggerKind is set. Its branch decides which list
            // is offered and which index field is stored in triggerTargetIndex.
            if (reaction.triggerKind != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        when (reaction.triggerKind) {
                            Reaction.TriggerType.OutputOn, Reaction.TriggerType.OutputOff ->
                                stringResource(id = R.string.feature_reaction_template_relay_title)
                            Reaction.TriggerType.ValveOpen, Reaction.TriggerType.ValveClose ->
                                stringResource(id = R.string.feature_reaction_template_valve_select_item)
                            else ->
                                stringResource(id = R.string.feature_reaction_template_group_title)
                        } + ":",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    when (reaction.triggerKind) {
                        Reaction.TriggerType.OutputOn, Reaction.TriggerType.OutputOff -> {
                            // Relays are matched by and stored as outputIndex.
                            val allRelays = EntityLabs.getRelays().toList()
                            ButtonWithDropDownChoices(values = allRelays,
                                isSelected = { it.outputIndex == reaction.triggerTargetIndex },
                                getName = { it.buildName(context) },
                                onChange = {
                                    reactionState.value = reaction.copy(
                                        triggerTargetIndex = it.outputIndex
                                    )
                                })
                        }
                        Reaction.TriggerType.ValveOpen, Reaction.TriggerType.ValveClose -> {
                            // Only sensors whose deviceType is Valve are offered, and the stored
                            // target is their valveOutputIndex.
                            val allSensors =
                                EntityLabs.getSensors().filter { it.deviceType == DeviceType.Valve }
                            ButtonWithDropDownChoices(values = allSensors,
                                isSelected = { it.valveOutputIndex == reaction.triggerTargetIndex },
                                getName = { it.buildName(context) },
                                onChange = {
                                    reactionState.value = reaction.copy(
                                        triggerTargetIndex = it.valveOutputIndex
                                    )
                                })
                        }
                        else -> {
                            // For every other kind, the target is a group, stored by its index.
                            val allGroups = EntityLabs.groups.toList()
                            ButtonWithDropDownChoices(values = allGroups,
                                isSelected = { it.index == reaction.triggerTargetIndex },
                                getName = { it.buildGroupName(context) },
                                onChange = {
                                    reactionState.value = reaction.copy(
                                        triggerTargetIndex = it.index
                                    )
                                })
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            val allDays = Reaction.WeekDay.values().toList()
            // Day buttons are laid out in rows of at most four. Each button has weight 1, so the
            // buttons in a row share its width.
            for (j in allDays.chunked(4)) {
                Row(
                    modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    for (j in j) {
                        // dayIncluded is read from the reaction passed in, so a tap toggles based
                        // on the state at the last redraw.
                        val dayIncluded = reaction.weekDays.contains(j)
                        TextButton(
                            onClick = {
                                if (dayIncluded) {
                                    // Removing a day filters its value out of triggerWeekly.
                                    // Removing the last day leaves an empty array, which canSave
                                    // rejects.
                                    reactionState.value = reaction.copy(
                                        triggerWeekly = reaction.triggerWeekly?.filter { day ->
                                            day != j.value
                                        }?.toTypedArray()
                                    )
                                } else {
                                    // Adding a day appends its value, or starts a one-element
                                    // array when triggerWeekly is null.
                                    reactionState.value = reaction.copy(
                                        triggerWeekly = reaction.triggerWeekly?.plus(j.value) ?: arrayOf(j.value)
                                    )
                                }
                            },
                            modifier = Modifier.width(72.dp).weight(1f),
                            shape = CircleShape,
                            border = if (dayIncluded) null
                            else BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (dayIncluded) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.surface
                            )
                        ) {
                            Text(
                                j.getShortName(),
                                color = if (dayIncluded) MaterialTheme.colorScheme.surface
                                else MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }

                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Save follows canSave on each redraw, because canSave reads reactionState.
            ButtonViolet(
                text = stringResource(id = R.string.base_button_save),
                enabled = canSave(),
                disabled = false
            ) {
                prepareAndSave()
            }

            // A reaction that was never saved has nothing to delete, so the Delete button is shown
            // only when editing.
            if (!isNewReaction()) {
                Spacer(modifier = Modifier.height(16.dp))
                CancelButton(
                    text = stringResource(id = R.string.base_button_delete),
                    enabled = true,
                    disabled = false
                ) {
                    showDeleteConfirmation()
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }

    }

    /**
     * The picked time is stored as minutes since midnight. For example, 10:05 becomes 10 * 60 + 5
     * = 605.
     */
    private fun onTimePicked(v: TimePicker, hour: Int, minute: Int) {
        reactionState.value = reactionState.value.copy(
            triggerAtMinuteOfTheDay = hour * 60 + minute
        )
    }

    /**
     * The reaction counts as unchanged only when the week-day arrays match by content and equals
     * also reports a match. Beyond being changed, saving needs a time, at least one day, a trigger
     * type and a target.
     */
    private fun canSave() =
        !(reactionState.value.triggerWeekly.contentEquals(originalReaction.triggerWeekly) &&
                reactionState.value.equals(originalReaction)) &&
                reactionState.value.triggerAtMinuteOfTheDay != null &&
                reactionState.value.triggerWeekly?.isNotEmpty() == true &&
                reactionState.value.triggerType != null &&
                reactionState.value.triggerTargetIndex != null


    /**
     * The same index-0 test chooses the dialog title in getDialogTitle.
     */
    private fun isNewReaction() = originalReaction.index == 0

    private fun showDeleteConfirmation() {
        // returnEntityResult runs only if DeviceStateGuard lets the block through.
        DeviceStateGuard.guardFragmentArmedAndOnline(this) {
            returnEntityResult()
        }
    }

    private fun prepareAndSave() {
        val newReaction = if (isNewReaction()) {
            // A new reaction gets one more than the highest existing index. For example, existing
            // indexes 3 and 7 give 8, and no reactions give 1.
            val allReactions = EntityLabs.getReactions().maxByOrNull { it.index }
            val newIndex = (allReactions?.index ?: 0) + 1
            reactionState.value.copy(index = newIndex)
        } else {
            // An existing reaction keeps its index, so the command updates that reaction.
            reactionState.value.copy()
        }
        // The chosen index is not written back to reactionState. A retry resends this same object,
        // so it reuses the index computed here.
        sendReaction(newReaction)
    }

    private fun returnEntityResult() {
        // The current state is passed on, not originalReaction. Its index always equals the
        // original one, because the form never edits the index.
        showDialogFragment(
            DeleteEntityDialogFragment.Companion.newInstance(
                reactionState.value,
                reactionState.value.buildName(requireContext())
            )
        )
        // This dialog closes right away, and DeleteEntityDialogFragment takes over the
        // confirmation.
        dismiss()
    }

    private fun awaitCommandResponse(
        commandId: Long?,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        // sendReaction calls this only with a non-null id.
        commandId ?: run {
            onError(null)
        }
        // The timeout sits before the filter, so any update on the stream restarts the 20-second
        // clock, even one for another command. take(1) ends the wait at the first reply with the
        // same command id. The subscription is kept in disposables, so onPause or onDestroyView
        // stops it.
        disposables.add(
            SubscriptionRegistry.reactionUpdates
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { commandId != null && it.commandId == commandId }
                .take(1)
                .subscribeBy(
                    onError = {
                        onError(null)
                    },
                    onNext = {
                        if (it.failed()) {
                            // The localized error text needs a Context. If the fragment is no
                            // longer attached, the error is reported as null.
                            onError(context?.let { context -> (it.getLocalizedErrorDescription(context)) })
                        } else {
                            onSuccess()
                        }
                    })
        )
    }

    private fun sendReaction(reaction: Reaction) {
        // The processing window is shown before anything is sent, and each retry shows it again.
        changeToProcessingWindow()

        val json = WebSocketCommandBuilder.updateEntity(reaction)
        // The command id is read back from the JSON that was just built, so the reply can be
        // matched to this command.
        val commandId = JsonUtil.fromJsonOrNull(json, CommandConfig::class.java)?.commandId
        commandId?.let {
            // The listener is registered before the command is sent, so a fast reply is not
            // missed.
            awaitCommandResponse(commandId,
                onSuccess = {
                    changeToSuccessWindow()
                }, onError = { responseErrorMessage ->
                    changeToFailWindow({
                        changeToProcessingWindow()
                        // Retry rebuilds the command, so the retry gets the command id from the
                        // new JSON.
                        sendReaction(reaction)
                    }, responseErrorMessage)
                })

            WebSocketManager.sendCommand(json)
        } ?: changeToFailWindow({
            changeToProcessingWindow()
            sendReaction(reaction)
        }, null)
    }

    override fun onPause() {
        // Pausing drops any pending wait, so a reply that arrives while the dialog is paused is
        // not shown.
        disposables.clear()
        super.onPause()
    }

    override fun getDialogTitle(context: Context) = context.getString(
        if (originalReaction.index == 0) R.string.feature_reaction_template_create_title else R.string.feature_reaction_template_update_title
    )

    @Composable
    override fun MainContent() {
        drawMainContent(reactionState.value)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The reaction to edit is kept in the arguments, so a dialog recreated by the system still
        // edits it. The editable state is reseeded from originalReaction whenever the view is
        // created, which discards unsaved edits.
        arguments?.getString("reaction")?.let { json ->
            JsonUtil.fromJsonOrNull(json, Reaction::class.java)?.let { originalReaction = it }
        }
        reactionState.value = originalReaction
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // onPause only clears disposables, while this call disposes of them as the view goes away.
        disposables.dispose()
        super.onDestroyView()
    }
}
