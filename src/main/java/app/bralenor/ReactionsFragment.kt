/*
 * Shows the panel's reactions as a Compose list, with the time zone row above it and a floating
 * button for adding a reaction, and keeps that list in step with change notifications from
 * EntityLabs. onViewCreated loads a sorted snapshot into the state list and then subscribes, so
 * that later creates, updates and deletes are patched in by reaction index. The state-backed
 * reactions list and panelSettings make the composables recompose whenever a notifier callback
 * changes them. Taps on the time zone row, the add button and a row each run through
 * DeviceStateGuard before a dialog opens.
 */
package app.bralenor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import brivator.FieldViewCompose
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.SessionStore
import app.auth.getActivityFragmentManager
import app.binding2.ActionBinder
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.panel.settings.formatGmtOffset
import app.theme.AppTheme
import app.theme.ThemeColors
import app.ui2.EngineerFragment
import commondialogs.DialogHelper
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.Reaction
import panel.country.EditTimezoneDialogFragment

class ReactionsFragment : EngineerFragment() {
    /**
     * Holds every notifier binding; it is emptied in onDestroyView and disposed in onDestroy, so
     * each view gets fresh bindings while the container lives as long as the fragment.
     */
    private var subscriptions = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * A snapshot-state list, so each add, remove or sort by the notifier callbacks recomposes the
     * LazyColumn and the empty-list text.
     */
    private val reactions = mutableStateListOf<Reaction>()
    /**
     * Delegated to Compose state, so reassigning it in actionOnPanelUpdate redraws the time zone
     * row; when it or its timeZoneName is null, that row is not drawn at all.
     */
    private var panelSettings by mutableStateOf(EntityLabs.getPanelSettings())
    /**
     * Read once per view creation and not observed, so the owner checks below use the session as
     * it was when the view was built.
     */
    private var accountData: AccountPanelData? = null

    private val notifierKind = EntityNotifiers

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing session leaves accountData null, and the owner checks below then run with
        // null.
        val session = SessionStore.getSession(requireContext())
        accountData = session?.accountPanelData

        // The fragment's view is a ComposeView; reactions is the same state list that
        // onViewCreated fills after this returns.
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    MainContent(reactions)
                }
            }
        }
    }

    override fun onDestroy() {
        // dispose, unlike clear, also leaves the container unusable, so it runs only once the
        // fragment itself is finished.
        subscriptions.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clears the subscriptions made in onViewCreated
        subscriptions.clear()
        super.onDestroyView()
    }

    @Composable
    private fun MainContent(reactions: List<Reaction>) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows the zone name followed by its offset as produced by formatGmtOffset.
            panelSettings?.timeZoneName?.let {
                FieldViewCompose(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp),
                    title = stringResource(id = R.string.feature_time_zone_name),
                    logo = null,
                    value = "$it ${formatGmtOffset(it)}",
                    onClick = {
                        DeviceStateGuard.guardFragmentArmedAndOnline(this@ReactionsFragment) {
                            // Despite its name, this opens the time zone editing dialog, not a
                            // reaction editor.
                            openNewReactionScreen()
                        }
                    }
                )
            }
            val context = LocalContext.current

            // When this is false a warning is shown, but the list and the add button below are
            // still rendered.
            val isOwner = AuthorizedUser.isOwner(accountData)
            if (!isOwner) {
                Text(
                    text = stringResource(R.string.feature_reaction_user_not_owner),
                    modifier = Modifier.padding(16.dp),
                    color = ThemeColors.colorAmber,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // BottomEnd alignment puts the floating button in the lower right corner over the
            // list; the empty-list text overrides this with its own Center alignment.
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.BottomEnd
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    // Rows follow the list's current order, which the load and update paths keep
                    // ascending by index.
                    items(reactions) { reaction ->
                        ReactionHolder(reaction)
                    }
                }

                FloatingActionButton(
                    onClick = {
                        if (reactions.size >= 50) {
                            DialogHelper.showInfoDialog(
                                this@ReactionsFragment.getActivityFragmentManager(),
                                context.getString(R.string.feature_reactions_max_limit)
                            )
                        } else {
                            DeviceStateGuard.guardFragmentArmedAndOnline(this@ReactionsFragment) {
                                val dialog = EditReactionDialog.createEmpty()
                                showDialogInActivity(dialog)
                            }
                        }
                    },
                    modifier = Modifier.padding(16.dp),
                    shape = CircleShape,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    content = ReactionsComposables.plusButtonLambda
                )
                // Drawn inside the same Box after the list and the button, so it sits centred over
                // the empty LazyColumn.
                if (reactions.isEmpty()) {
                    Text(
                        text = stringResource(R.string.feature_reaction_template_empty_list),
                        modifier = Modifier
                            .align(Alignment.Center),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }

    @Composable
    private fun ReactionHolder(
        reaction: Reaction
    ) {
        val context = LocalContext.current

        // Arm reactions can only be edited by the panel owner
        val enabled = !reaction.isArmReaction || reaction.isArmReaction && AuthorizedUser.isOwner(accountData)

        // Rows that are not enabled are drawn at half opacity and still take clicks, but the click
        // does nothing.
        Row(
            modifier = Modifier
                .alpha(if (enabled) 1F else 0.5F)
                .wrapContentHeight()
                .fillMaxWidth()
                .background(
                    color = ThemeColors.colorSlate,
                    shape = RoundedCornerShape(5.dp)
                )
                .padding(16.dp)
                .clickable {
                    // Here this is the fragment, since the clickable lambda has no receiver; the
                    // editor gets the tapped reaction.
                    if (enabled) DeviceStateGuard.guardFragmentArmedAndOnline(this) {
                        val dialog = EditReactionDialog.createFor(reaction)
                        showDialogInActivity(dialog)
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ){
                // A null or blank name falls back to the generic title plus the index, so a
                // nameless reaction 4 reads "4 | <title> 4", and a named one reads "4 | name".
                val reactionTitle = reaction.name.let {
                    if (it.isNullOrBlank()) {
                        stringResource(id = R.string.feature_reaction_title) + " " + reaction.index
                    } else {
                        it
                    }
                }
                Text(
                    text = "${reaction.index} | $reactionTitle",
                    style = MaterialTheme.typography.titleMedium
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.feature_reaction_template_trigger_type_title) + ": ",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Without a trigger kind the whole line shows the "none" text, and the
                    // reaction target is not shown either.
                    val triggerType = reaction.triggerKind?.getLocalizedName(context)
                    val reactionInfo = triggerType?.let {
                        "$it | ${reaction.getReactionTargetLocalizedName(context)}"
                    } ?: stringResource(R.string.feature_custom_button_action_state_none)
                    Text(
                        text = reactionInfo,
                        color = ThemeColors.colorPeach,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.feature_reaction_template_days_title) + ": ",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Decided on triggerWeekly but listed from weekDays: an empty or null set
                    // shows "none", exactly 7 entries show the all-week text, and 3 entries show
                    // the short day names joined by ", ".
                    val days = when {
                        reaction.triggerWeekly.isNullOrEmpty() ->
                            stringResource(R.string.feature_entry_exit_time_state_none)
                        reaction.triggerWeekly?.size == 7 ->
                            stringResource(R.string.feature_reaction_template_days_all_week)
                        else ->
                            reaction.weekDays.joinToString(", ") { it.getShortName() }
                    }
                    Text(
                        text = days,
                        color = ThemeColors.colorPeach,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // With no trigger minute the right-hand column is an empty string, so the row keeps
            // its layout.
            Text(
                text = reaction.triggerAtMinuteOfTheDay?.let { formatMinutesSeconds(it) } ?: "",
                color = ThemeColors.colorRose,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Reassigning the state-backed property is what triggers recomposition of the time zone row.
     */
    private fun actionOnPanelUpdate() {
        this.panelSettings = EntityLabs.getPanelSettings()
    }

    private fun actionOnReactionDelete(zoneIndex: Int) {
        // Removes every entry with that index; if none matches, the list stays the same.
        reactions.removeAll { it.index == zoneIndex }
    }

    /**
     * Used for both create and update: remove any entry with the index, re-add a copy of the
     * current one, then re-sort; for indices [1, 3] and an update of 2, this gives [1, 3, 2] and
     * then [1, 2, 3].
     */
    private fun actionOnReactionUpdate(zoneIndex: Int) {
        reactions.removeAll { it.index == zoneIndex }
        // If EntityLabs no longer has this index, the entry simply stays removed.
        EntityLabs.getReaction(zoneIndex)?.copy()?.let { reactions.add(it) }
        // Sorting is skipped for zero or one entries, since there is nothing to order.
        if (reactions.size > 1) {
            reactions.sortWith { o1, o2 -> compareValues(o1.index, o2.index) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared before refilling, because the fragment and its list outlive a destroyed view and
        // onViewCreated runs again for each new view.
        reactions.clear()
        reactions.addAll(EntityLabs.getReactions().sortedWith { o1, o2 -> compareValues(o1.index, o2.index) })
        setHasOptionsMenu(true)
        // Subscribing after the initial load lets later notifications patch that snapshot;
        // onDestroyView clears these bindings again.
        subscribeToUpdates()
    }

    private fun openNewReactionScreen() {
        showDialogInActivity(EditTimezoneDialogFragment())
    }

    private fun subscribeToUpdates() {
        // Reaction changes come from the reactions lab, and time zone changes come from the panel
        // settings notifier.
        val notifier = EntityLabs.reactionsLab
        val panelNotifier = notifierKind.getPanelSettingsNotifier()
        // Adds all bindings to the shared subscriptions container
        subscriptions.addAll(
            ActionBinder.bindCreate(notifier.createdItems(), this::actionOnReactionUpdate),
            ActionBinder.bindUpdate(notifier.updatedItems(), this::actionOnReactionUpdate),
            ActionBinder.bindDelete(notifier.removedKeys(), this::actionOnReactionDelete),
            ActionBinder.bindPanelUpdate(panelNotifier.selectionSubject, this::actionOnPanelUpdate)
        )
    }
}
